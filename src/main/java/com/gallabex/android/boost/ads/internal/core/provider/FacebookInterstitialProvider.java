/*
 * Presents a loaded Facebook InterstitialAd. bindView calls show, logs the position through
 * AdStats and returns null, since there is no view to place; createView likewise returns null.
 * isSticky uses the same one-hour rule as the banner provider.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.InterstitialAd;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class FacebookInterstitialProvider extends AdProvider {

    public FacebookInterstitialProvider(AdSource source) {
        super(source);
    }

    @Override
    public AdView2 createView(Context context) {

        return new AdView2(this, context) {

            @Override
            public View createView(ViewGroup parent) {
                return null;
            }

            @Override
            public View bindView(Object view) {

                ((InterstitialAd) view).show();
                AdStats.logAdReplaceContext(FacebookInterstitialProvider.class, "createHolder", FacebookInterstitialProvider.this.position);

                return null;
            }

        };
    }

    @Override
    public boolean isSticky() {
        // A zero showTime always gives false; a show 61 minutes ago gives true, and one 59 minutes
        // ago gives false.
        return showTime != 0 && System.currentTimeMillis() - showTime > 1000 * 60 * 60;
    }

}
