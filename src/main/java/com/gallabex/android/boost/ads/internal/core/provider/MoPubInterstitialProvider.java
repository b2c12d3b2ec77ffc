/*
 * Presents a loaded MoPubInterstitial by calling show in bindView, and neither createView nor
 * bindView returns a view. Unlike the Facebook providers, it does not override isSticky and logs
 * nothing, so it keeps AdProvider's sticky behaviour.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialProvider extends AdProvider {

    public MoPubInterstitialProvider(AdSource source) {
        super(source);
    }

    @Override
    protected AdView2 createView(Context context) {
        return new AdView2(this, context) {

            @Override
            public View createView(ViewGroup parent) {
                return null;
            }

            @Override
            public View bindView(Object view) {
                ((MoPubInterstitial) view).show();
                return null;
            }

        };
    }

}
