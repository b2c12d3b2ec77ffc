package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.core.provider.MoPubInterstitialProvider;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * MoPub interstitial request; the loaded interstitial goes to a
 * {@link MoPubInterstitialProvider}, which shows it.
 */
public class MoPubInterstitialLoader extends AdRequest2 {

    public MoPubInterstitialLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(Context context, final AdRequestListener listener) {
        final MoPubInterstitialProvider provider = new MoPubInterstitialProvider(source);
        MoPubInterstitial interstitial = new MoPubInterstitial(context, source.getUnitId());
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                provider.setData(interstitial);
                listener.onAdLoaded(MoPubInterstitialLoader.this, provider);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                listener.onAdFailed(MoPubInterstitialLoader.this, provider, "" + errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                AdManager.reportImpression(provider);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                AdManager.reportClick(provider);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                AdManager.reportClose(provider);
            }
        });
        interstitial.load();
    }
}
