/*
 * Wraps an AdMob express ad view that is already loaded in the shared ad layout. createView
 * inflates the layout and keeps its ad container. bindView needs createView to have run first; it
 * moves the given ad view into that container and reports an impression for the provider.
 */
package com.gallabex.android.boost.ads.internal.nativeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdView2;
import com.gallabex.android.boost.ads.internal.loader.AdManager;

public class AdMobExpressHolder extends AdView2 {

    View rootView;
    FrameLayout adContainer;

    public AdMobExpressHolder(AdProvider provider, Context context) {
        super(provider, context);
    }

    @Override
    public View createView(ViewGroup parent) {

        rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
        adContainer = rootView.findViewById(R.id.ad_container);
        return rootView;
    }

    @Override
    public View bindView(Object data) {

        NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) data;

        // remove nativeExpressAdView from previous or remaining parent
        ViewParent parent = nativeExpressAdView.getParent();
        if (parent != null) {
            FrameLayout frameLayout = (FrameLayout) parent;
            frameLayout.removeAllViews();
        }

        adContainer.removeAllViews();
        adContainer.addView(nativeExpressAdView);
        AdManager.reportImpression(provider);
        return rootView;
    }


}
