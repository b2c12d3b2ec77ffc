/*
 * Loads one AdMob interstitial per doRequest call. A new InterstitialAd gets the source's unit id,
 * an AdMobInterstitialProvider is created to carry it, and loadAd starts the request. The
 * AdListener routes the outcomes. A successful load stores the InterstitialAd in the provider and
 * notifies the AdRequestListener, and a failure passes the error code as text. Open,
 * leave-application and close are reported to AdManager as impression, click and close.
 */
package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.core.provider.AdMobInterstitialProvider;

/**
 * {@link AdRequest2}的子类<br>
 * 目的是实例化一个具体的AdMob Interstitial 的request对象<br>
 * 重写了
 * {@link AdRequest2#doRequest(Context, AdRequestListener)}<br>
 * 填充一个具体的{@link com.gallabex.android.boost.ads.internal.model.AdProvider}子类，就是显示的广告模型类<br>
 * {@link AdMobInterstitialProvider}
 * <p>
 * 广告ID@{@link AdSource#getUnitId()}
 */
public class AdMobInterstitialLoader extends AdRequest2 {

    public AdMobInterstitialLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(Context context, AdRequestListener listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(source.getUnitId());
        final AdMobInterstitialProvider provider = new AdMobInterstitialProvider(source);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.reportClose(provider);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdManager.reportClick(provider);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The provider holds the InterstitialAd object itself rather than a view, and it
                // is filled before the listener hears of the load.
                provider.setData(interstitialAd);
                listener.onAdLoaded(AdMobInterstitialLoader.this, provider);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailed(AdMobInterstitialLoader.this, provider, "" + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Unlike the banner loader, this loader counts opening the ad as the impression.
                AdManager.reportImpression(provider);
            }
        });
        // A default request with no extra settings is built for each load.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
