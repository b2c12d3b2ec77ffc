/*
 * Chooses the renderer by the source's format code: format 4 gets a KukluInterstitialRenderer, and
 * every other format gets a KukluNativeAdHolder, both built from this provider and the context.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.nativeholder.KukluInterstitialRenderer;
import com.gallabex.android.boost.ads.internal.nativeholder.KukluNativeAdHolder;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class DynamicProvider extends AdProvider {

    public DynamicProvider(AdSource adSource) {
        super(adSource);
    }

    @Override
    public AdView2 createView(Context context) {

    	if(source.getFormat() == 4){
    		return new KukluInterstitialRenderer(this, context);
    	}else{
    		return new KukluNativeAdHolder(this, context);
    	}
    }
}
