/*
 * Renders every source through a NativeAdRenderer, creating a new one with this provider and the
 * context each time createView is called.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.nativeholder.NativeAdRenderer;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class NativeProvider extends AdProvider {

    public NativeProvider(AdSource source) {
        super(source);
    }

    @Override
    protected AdView2 createView(Context context) {
        return new NativeAdRenderer(this, context);
    }

}
