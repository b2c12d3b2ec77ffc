/*
 * Always renders through an AdMobExpressHolder, whatever the source's platform or format, and
 * builds a new holder on each createView call.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.nativeholder.AdMobExpressHolder;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class NativeHolderProvider extends AdProvider {

    public NativeHolderProvider(AdSource adSource) {
        super(adSource);
    }

    @Override
    public AdView2 createView(Context context) {
		return new AdMobExpressHolder(this, context);
    }
}
