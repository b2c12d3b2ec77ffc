/*
 * Loads a Facebook 320x50 banner, but first checks that the unit id's prefix equals
 * MemoryBoostApplication.sdkKey. The prefix is the text before the first underscore. On a mismatch
 * it reports failure to the listener at once and loads nothing. On a match it logs a Umeng
 * request-count event keyed by the match flag, package and prefix. It then attaches an AdListener
 * that fills a FacebookBannerProvider on load, reports errors by code and reports clicks to
 * AdManager.
 */
package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.core.provider.FacebookBannerProvider;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * FBC 广告，source.unit_id 为“前缀_后缀” 格式<br>
 * 前缀需与当前包的 fbAppId 一致<br>
 */

public class FacebookBannerLoader extends AdRequest2 {

    public FacebookBannerLoader(AdSource source) {
        super(source);
    }


    @Override
    public void doRequest(Context context, AdRequestListener listener) {
        String unitId = source.getUnitId();
        if(AdPreferences.getRemoteIsobfState(context) == 1 && StringUtil.isEmpty(unitId)) unitId = "";
        String fbAppId = "_";
        // The prefix is split[0], so for "123_456" it is "123". An id with no underscore is used
        // whole. An id made only of underscores splits to an empty array and leaves "_".
        if(!StringUtil.isEmpty(unitId)) {
            String[] split = unitId.split("_");
            if(split.length > 0) {
                fbAppId = split[0];
            }
        }

        final FacebookBannerProvider provider = new FacebookBannerProvider(source);
        // The provider is built before this check, so even the mismatch failure hands the listener
        // a provider.
        if(!MemoryBoostApplication.sdkKey.equals(fbAppId)) {
            // unit id 前缀与当前包的 fbAppId 不一致
            listener.onAdFailed(this, provider, "fbAppId 换包不一致");
            return;
        }

        AdView adView;
        String req_count_id;
        // Both branches build the same AdView on the application context. They differ only in the
        // counter id's leading flag: for example, "1_" + package + "_123" when isPnMatch() is
        // true, and "0_" otherwise.
        if (isPnMatch()) {
            adView = new AdView(MemoryBoostApplication.appCtx, unitId, AdSize.BANNER_320_50);
            req_count_id = "1_" + MemoryBoostApplication.appCtx.getPn() + "_" + fbAppId;
        } else {
            adView = new AdView(MemoryBoostApplication.appCtx, unitId, AdSize.BANNER_320_50);
            req_count_id = "0_" + MemoryBoostApplication.appCtx.getPn() + "_" + fbAppId;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgAndId", req_count_id);
        MobclickAgent.onEvent(context, "package_fbappid_req_count", params);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onAdFailed(FacebookBannerLoader.this, provider, "" + error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                provider.setData(ad);
                listener.onAdLoaded(FacebookBannerLoader.this, provider);
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdManager.reportClick(provider);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

}
