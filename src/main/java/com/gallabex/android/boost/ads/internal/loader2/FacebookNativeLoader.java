/*
 * Loads a Facebook NativeAd wrapped in a MultiProvider, using the same two gates as the
 * interstitial loader. RefreshThrottle.shouldRefresh is checked first, then the unit id prefix
 * must match MemoryBoostApplication.sdkKey. After a Umeng request-count event, it loads the ad.
 * The listener fills the provider on success, reports errors by code, marks the throttle on error
 * 1002, and counts loads, clicks and errors in AdStats. getDelay gives this loader a fixed value
 * of 15000.
 */
package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.core.provider.MultiProvider;
import com.gallabex.android.boost.ads.internal.renderer.RefreshThrottle;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * FBC 广告，source.unit_id 为“前缀_后缀” 格式<br>
 * 前缀需与当前包的 fbAppId 一致<br>
 */

public class FacebookNativeLoader extends AdRequest2 {

    public FacebookNativeLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(final Context context, AdRequestListener listener) {
        // A throttled request fails through onRequestFailed without a provider. The later mismatch
        // path uses onAdFailed instead.
        if(!RefreshThrottle.shouldRefresh(context)) {
            listener.onRequestFailed(FacebookNativeLoader.this);
            return;
        }

        String unitId = source.getUnitId();
        if(AdPreferences.getRemoteIsobfState(context) == 1 && StringUtil.isEmpty(unitId)) unitId = "";
        String fbAppId = "_";
        // For "123_456" the prefix is "123", and an empty id keeps "_".
        if(!StringUtil.isEmpty(unitId)) {
            String[] split = unitId.split("_");
            if(split.length > 0) {
                fbAppId = split[0];
            }
        }

        final MultiProvider provider = new MultiProvider(source);
        if(!MemoryBoostApplication.sdkKey.equals(fbAppId)) {
            // unit id 前缀与当前包的 fbAppId 不一致
            listener.onAdFailed(this, provider, "fbAppId 换包不一致");
            return;
        }

        NativeAd nativeAd;
        String req_count_id;
        // Both branches build an identical NativeAd on the application context. isPnMatch() only
        // sets the counter id's 1 or 0 prefix.
        if (isPnMatch()) {
            nativeAd = new NativeAd(MemoryBoostApplication.appCtx, unitId);
            req_count_id = "1_" + MemoryBoostApplication.appCtx.getPn() + "_" + fbAppId;
        } else {
            nativeAd = new NativeAd(MemoryBoostApplication.appCtx, unitId);
            req_count_id = "0_" + MemoryBoostApplication.appCtx.getPn() + "_" + fbAppId;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgAndId", req_count_id);
        MobclickAgent.onEvent(context, "package_fbappid_req_count", params);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onAdFailed(FacebookNativeLoader.this, provider, "" + error.getErrorCode());
                // Error 1002 alone marks the throttle, and this happens after the listener has
                // already been told of the failure.
                if(error.getErrorCode() == 1002) {
                    RefreshThrottle.markRefreshed(context);
                }
                AdStats.logErrorEvent("fb_total_error_count", ""+error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The cast holds because this listener is attached only to a NativeAd.
                provider.setData((NativeAd) ad);
                listener.onAdLoaded(FacebookNativeLoader.this, provider);
                AdStats.logEvent("fb_total_loaded_count");
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdManager.reportClick(provider);
                AdStats.logEvent("fb_total_click_count");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    @Override
    public long getDelay() {
        // 15 * 1000 = 15000, returned for every instance in place of the inherited value.
        return 15 * 1000;
    }

}
