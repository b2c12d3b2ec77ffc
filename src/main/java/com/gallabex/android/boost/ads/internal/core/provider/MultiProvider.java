/*
 * Selects a holder by the provider's position rather than its platform: positions 10, 11, 12 and
 * 14 get a FacebookInterstitialHolder, position 1 gets a MainChargeNativeHolder, and any other
 * position gets a FacebookNativeHolder. It turns sticky under the same one-hour rule as the
 * Facebook providers.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;

import com.gallabex.android.boost.ads.internal.nativeholder.FacebookInterstitialHolder;
import com.gallabex.android.boost.ads.internal.nativeholder.FacebookNativeHolder;
import com.gallabex.android.boost.ads.internal.nativeholder.MainChargeNativeHolder;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class MultiProvider extends AdProvider {

    public MultiProvider(AdSource adSource) {
        super(adSource);
    }

    @Override
    public AdView2 createView(Context context) {
        // Position 13 is not listed, so it falls through to the native holder.
        if (position == 10 || position == 11
                || position == 12 || position == 14) {
            return new FacebookInterstitialHolder(this, context);
        } else if (position == 1){
            return new MainChargeNativeHolder(this, context);
        } else {
            return new FacebookNativeHolder(this, context);
        }
    }

    @Override
    public boolean isSticky() {
        return showTime != 0 && System.currentTimeMillis() - showTime > 1000 * 60 * 60;
    }

}
