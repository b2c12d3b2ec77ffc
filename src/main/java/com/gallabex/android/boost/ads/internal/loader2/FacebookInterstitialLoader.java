/*
 * Loads a Facebook interstitial only if two gates pass: RefreshThrottle must allow a refresh, and
 * the unit id prefix before the first underscore must equal MemoryBoostApplication.sdkKey. A
 * closed throttle ends with onRequestFailed and no provider, while a prefix mismatch ends with
 * onAdFailed. When both pass, it logs a Umeng request-count event and then listens to the ad's
 * lifecycle. The listener feeds AdManager and AdStats counters and marks the throttle when error
 * 1002 arrives.
 */
package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.core.provider.FacebookInterstitialProvider;
import com.gallabex.android.boost.ads.internal.renderer.RefreshThrottle;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * FBC 广告，source.unit_id 为“前缀_后缀” 格式<br>
 * 前缀需与当前包的 fbAppId 一致<br>
 */

public class FacebookInterstitialLoader extends AdRequest2 {

    public FacebookInterstitialLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(final Context context, AdRequestListener listener) {
        // This gate runs before any id parsing or analytics, so a throttled request logs no
        // request-count event.
        if(!RefreshThrottle.shouldRefresh(context)) {
            listener.onRequestFailed(FacebookInterstitialLoader.this);
            return;
        }

        String unitId = source.getUnitId();
        if(AdPreferences.getRemoteIsobfState(context) == 1 && StringUtil.isEmpty(unitId)) unitId = "";
        // "_" is kept when the unit id is empty, so the equality check below fails unless sdkKey
        // is itself "_".
        String fbAppId = "_";
        if(!StringUtil.isEmpty(unitId)) {
            String[] split = unitId.split("_");
            if(split.length > 0) {
                fbAppId = split[0];
            }
        }

        final FacebookInterstitialProvider provider = new FacebookInterstitialProvider(source);
        if(!MemoryBoostApplication.sdkKey.equals(fbAppId)) {
            // unit id 前缀与当前包的 fbAppId 不一致
            listener.onAdFailed(this, provider, "fbAppId 换包不一致");
            return;
        }

        InterstitialAd interstitialAd;
        String req_count_id;
        // Both branches create the same InterstitialAd on the application context. Only the
        // counter id's leading 1 or 0 follows isPnMatch().
        if (isPnMatch()) {
            interstitialAd = new InterstitialAd(MemoryBoostApplication.appCtx, unitId);
            req_count_id = "1_" + MemoryBoostApplication.appCtx.getPn() + "_" + fbAppId;
        } else {
            interstitialAd = new InterstitialAd(MemoryBoostApplication.appCtx, unitId);
            req_count_id = "0_" + MemoryBoostApplication.appCtx.getPn() + "_" + fbAppId;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgAndId", req_count_id);
        MobclickAgent.onEvent(context, "package_fbappid_req_count", params);
        // The provider receives this InterstitialAd object, not the Ad passed to onAdLoaded.
        final InterstitialAd loadedAd = interstitialAd;
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onAdFailed(FacebookInterstitialLoader.this, provider, "" + error.getErrorCode());
                // Only error 1002 calls markRefreshed, which feeds the shouldRefresh check at the
                // start of the next doRequest. The listener is told of the failure first in every
                // case.
                if(error.getErrorCode() == 1002) {
                    RefreshThrottle.markRefreshed(context);
                }
                // Every error, including 1002, is counted under its own code.
                AdStats.logErrorEvent("fb_total_error_count", ""+error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                provider.setData(loadedAd);
                listener.onAdLoaded(FacebookInterstitialLoader.this, provider);
                AdStats.logEvent("fb_total_loaded_count");
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdManager.reportClick(provider);
                AdStats.logEvent("fb_total_click_count");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // The flag passed is the inverse of hasNoCoolDown(), so it is true whenever the
                // provider's hasNoCoolDown() returns false.
                AdStats.logDuplicate("fb_total_display_count", !provider.hasNoCoolDown());
                AdManager.reportImpression(provider);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdManager.reportClose(provider);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }
}
