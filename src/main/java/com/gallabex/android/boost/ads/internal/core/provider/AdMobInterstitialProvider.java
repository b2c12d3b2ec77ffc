/*
 * Presents a loaded AdMob InterstitialAd. Its AdView2 builds no view of its own: bindView calls
 * show on the object it is given and returns null, because the interstitial is displayed
 * full-screen and not placed in the caller's layout.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class AdMobInterstitialProvider extends AdProvider {

	public AdMobInterstitialProvider(AdSource source) {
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
				
				return null;
			}
			
		};
	}

}
