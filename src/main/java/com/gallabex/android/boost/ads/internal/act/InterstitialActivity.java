/*
 * Shows one prepared native ad full-screen: callers store the ad with setPendingAd and then call
 * launch, and onCreate reads that static field, so the store must come first. onCreate finishes at
 * once if no ad is pending or the ad yields no view; otherwise it moves the ad view into the
 * layout's container. onDestroy reports through AdManager and clears the field.
 */
package com.gallabex.android.boost.ads.internal.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdNativeView;

public class InterstitialActivity extends Activity implements View.OnClickListener {

	private FrameLayout adContainer;
	/**
	 * Static, so it carries the ad from the caller into the new activity instance and keeps it
	 * until onDestroy clears it.
	 */
	private static AdNativeView pendingAd = null;

	public static void launch(Context context){
		Intent intent = new Intent(context, InterstitialActivity.class);
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(intent);
	}
	
	public static void setPendingAd(AdNativeView ad){
		InterstitialActivity.pendingAd = ad;
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (pendingAd == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_interstitial);

		adContainer = (FrameLayout) findViewById(R.id.ad_container);
		findViewById(R.id.close).setOnClickListener(this);
		
		View adView = pendingAd.createContentView();
		
		if (adView == null){
			finish();
			return;
		}
		
		// A view can have only one parent, so it is detached from its old one first; otherwise
		// addView would throw IllegalStateException.
		ViewParent originParent = adView.getParent(); 
        if (originParent != null && originParent instanceof ViewGroup){
        	((ViewGroup)originParent).removeView(adView);
        }
		adContainer.addView(adView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Reports the close once; the ad is cleared so it is neither shown nor reported again.
		if(pendingAd != null){
			AdManager.reportFailed(pendingAd.provider);
			pendingAd = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			InterstitialActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
