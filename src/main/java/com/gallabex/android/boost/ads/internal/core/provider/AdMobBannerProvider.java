/*
 * Renders an AdMob banner through an anonymous AdView2. createView inflates ad_layout and keeps
 * its root and container, and bindView later moves the loaded AdView into that container and
 * reports an impression through AdManager. bindView uses the fields createView sets, so createView
 * must run first.
 */
package com.gallabex.android.boost.ads.internal.core.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdSource;
import com.gallabex.android.boost.ads.internal.model.AdView2;

public class AdMobBannerProvider extends AdProvider {

	public AdMobBannerProvider(AdSource source) {
		super(source);
	}

	@Override
	protected AdView2 createView(Context context) {
		return new AdView2(this, context) {
			View rootView;
			FrameLayout adContainer;

			@Override
			public View createView(ViewGroup parent) {
				rootView = LayoutInflater.from(context).inflate(
						R.layout.ad_layout, parent, false);

				adContainer = (FrameLayout) rootView
						.findViewById(R.id.ad_container);

				return rootView;
			}

			@Override
			public View bindView(Object view) {

				AdView adView = (AdView) view;
				// The loaded AdView may still sit in an earlier container; that parent is emptied
				// so the view can be added here. The cast requires that parent to be a
				// FrameLayout.
				ViewParent originParent = adView.getParent();
				if (originParent != null) {
					((FrameLayout) originParent).removeAllViews();
				}
				// Clears any earlier banner so the container holds only this one.
				adContainer.removeAllViews();
				adContainer.addView(adView);
				AdManager.reportImpression(provider);

				return rootView;
			}

		};
	}

}
