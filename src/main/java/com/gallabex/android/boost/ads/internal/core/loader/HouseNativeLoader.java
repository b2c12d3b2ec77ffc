package com.gallabex.android.boost.ads.internal.core.loader;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.core.provider.DynamicProvider;
import com.gallabex.android.boost.ads.internal.core.renderer.KukluNativeAdRenderer;
import com.gallabex.android.boost.ads.internal.model.AdRequest2;
import com.gallabex.android.boost.ads.internal.model.AdRequestListener;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.kuklu.nativeads.m;
import com.kuklu.nativeads.t;

/**
 * House (Kuklu) ad for the unit id: a native ad drawn by KukluNativeAdRenderer, shown inline or
 * full screen by {@link DynamicProvider} according to the source's format.
 */
public class HouseNativeLoader extends AdRequest2 {

    public HouseNativeLoader(AdSource source) {
        super(source);
    }

    @Override
    public void doRequest(Context context, AdRequestListener listener) {
        DynamicProvider provider = new DynamicProvider(source);
        provider.setData(new m(new KukluNativeAdRenderer(), new t(source.getUnitId())));
        listener.onAdLoaded(this, provider);
    }
}
