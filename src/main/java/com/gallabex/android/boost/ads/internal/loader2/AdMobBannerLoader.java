/*
 * Loads one AdMob banner per doRequest call. It builds an AdView with the source's unit id and the
 * chosen AdSize, wraps it in an AdMobBannerProvider, and starts the load. Results arrive only
 * through the AdView's AdListener. On success or failure the listener hands the provider to the
 * AdRequestListener, and it sends close and leave-application events to AdManager. Only adSize is
 * kept between calls, so each request gets a fresh view and provider.
 */
package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.core.provider.AdMobBannerProvider;

/**
 * {@link AdRequest2}的子类<br>
 * 目的是实例化一个具体的AdMob Banner 的request对象<br>
 * 重写了
 * {@link AdRequest2#doRequest(Context, AdRequestListener)}<br>
 * 填充一个具体的{@link com.gallabex.android.boost.ads.internal.model.AdProvider}子类，就是显示的广告模型类<br>
 * {@link AdMobBannerProvider}
 * <p>
 * 广告ID@{@link AdSource#getUnitId()}<br>
 * 广告ID在此设置给{@link com.google.android.gms.ads.AdView}
 */
public class AdMobBannerLoader extends AdRequest2 {

    /**
     * The size given to every AdView this loader builds. Only the constructors set it.
     */
    private AdSize adSize = null;

    public AdMobBannerLoader(AdSource source) {
        super(source);
        // Without an explicit size, the loader asks for AdSize.MEDIUM_RECTANGLE.
        adSize = AdSize.MEDIUM_RECTANGLE;
    }

    public AdMobBannerLoader(AdSource source, AdSize adSize) {
        super(source);
        this.adSize = adSize;
    }

    @Override
    public void doRequest(Context context, final AdRequestListener listener) {
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdUnitId(source.getUnitId());
        adView.setAdSize(adSize);
        final AdMobBannerProvider provider = new AdMobBannerProvider(source);
        // The provider is created before the listener, so every callback works on the same object
        // that the AdRequestListener later receives.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.reportClose(provider);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The integer error code becomes text by concatenation, so 3 becomes "3".
                listener.onAdFailed(AdMobBannerLoader.this, provider, "" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app is the event counted as a click for this banner.
                AdManager.reportClick(provider);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                provider.setData(adView);
                listener.onAdLoaded(AdMobBannerLoader.this, provider);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
