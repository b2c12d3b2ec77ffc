/*
 * Renders a Facebook banner the same way as the AdMob banner provider. createView inflates
 * ad_layout and stores its root and container; bindView then moves the loaded AdView in, logs the
 * placement through AdStats and reports an impression through AdManager. isSticky turns true once
 * more than an hour has passed since showTime was set.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class FacebookBannerProvider extends AdProvider {

    public FacebookBannerProvider(AdSource source) {
        super(source);
    }

    @Override
    protected AdView2 createView(Context context) {
        return new AdView2(this, context) {
            View rootView;
            FrameLayout adContainer;

            @Override
            public View createView(ViewGroup parent) {
                rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);

                adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);

                return rootView;
            }

            @Override
            public View bindView(Object view) {

                AdView adView = (AdView) view;
                // Detaches the banner from any earlier container first, so addView does not fail
                // on a view that already has a parent.
                ViewParent originParent = adView.getParent();
                if (originParent != null) {
                    ((FrameLayout) originParent).removeAllViews();
                }
                adContainer.removeAllViews();
                adContainer.addView(adView);
                // Logs this provider's position under the fixed label "createHolder".
                AdStats.logAdReplaceContext(FacebookBannerProvider.class, "createHolder", FacebookBannerProvider.this.position);
                AdManager.reportImpression(provider);

                return rootView;
            }

        };
    }

    @Override
    public boolean isSticky() {
        // A showTime of 0 always gives false. Otherwise it is true past 3,600,000 ms; for example,
        // a check 3,600,001 ms after showing returns true.
        return showTime != 0 && System.currentTimeMillis() - showTime > 1000 * 60 * 60;
    }

}
