package com.gallabex.android.boost.ads.internal.loader2;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.core.provider.NativeProvider;
import com.gallabex.android.boost.ads.internal.core.renderer.MoPubTemplateRenderer;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

/**
 * MoPub native request; the loaded NativeAd goes to a {@link NativeProvider}, which binds its
 * template per position.
 */
public class MoPubNativeLoader extends AdRequest2 {

    public MoPubNativeLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(Context context, final AdRequestListener listener) {
        final NativeProvider provider = new NativeProvider(source);
        MoPubNative moPubNative = new MoPubNative(context, source.getUnitId(),
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        provider.setData(nativeAd);
                        listener.onAdLoaded(MoPubNativeLoader.this, provider);
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        listener.onAdFailed(MoPubNativeLoader.this, provider, "" + errorCode);
                    }
                });
        moPubNative.registerAdRenderer(new MoPubTemplateRenderer());
        moPubNative.makeRequest();
    }
}
