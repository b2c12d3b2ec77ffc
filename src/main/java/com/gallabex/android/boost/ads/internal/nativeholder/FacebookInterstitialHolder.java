/*
 * Shows a Facebook native ad as a full-screen interstitial. createView hands this holder to
 * InterstitialActivity, launches it, then inflates the interstitial layout and caches the ad's
 * child views. bindView fills them from a NativeAd once, sizes the media view, adds the AdChoices
 * badge and registers the clickable area picked by the position's click-zone setting. The
 * impression is counted in createContentView, which returns the root built by createView, so
 * createView must run before both other methods.
 */
package com.gallabex.android.boost.ads.internal.nativeholder;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.internal.act.InterstitialActivity;
import com.gallabex.android.boost.ads.internal.model.AdNativeView;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.util.AdDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookInterstitialHolder extends AdNativeView {

    View rootView;
    FrameLayout adContainer;

    ImageView iconView;
    TextView titleView;
    private TextView subtitleView;
    MediaView mediaView;
    Button callToActionView;
    FrameLayout imageContainer;
    AdChoicesView adChoicesView;

    public FacebookInterstitialHolder(AdProvider provider, Context context) {
        super(provider, context);
    }

    /**
     * Logging and reportImpression happen here, when the content view is requested, not in bindView.
     * This returns rootView, so createView must have run first.
     */
    @Override
    public View createContentView() {
        AdStats.logDuplicate("fb_total_display_count", !provider.hasNoCoolDown());
        AdManager.reportImpression(provider);
        return rootView;
    }

    @Override
    public View createView(ViewGroup parent) {

        // When the parent belongs to an Activity, that Activity replaces the stored context, so
        // the launch and inflation below use it. A null parent keeps the context given to the
        // constructor.
        if (parent != null) {
            Context ctx = parent.getContext();
            if (ctx != null && ctx instanceof Activity) {
                this.context = ctx;
            }
        }

        // display fullscreen ad
        InterstitialActivity.setPendingAd(this);
        InterstitialActivity.launch(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_match_interstitial, parent, false);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));


        FrameLayout container = rootView.findViewById(R.id.ad_container);

        // Inflating with attachToRoot true adds the Facebook layout to the container and returns
        // the container itself. So adContainer is the ad_container FrameLayout, not the inflated
        // layout's own root.
        adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.facebook_intersitial_ads, container, true);

        iconView = adContainer.findViewById(R.id.nativeAdIcon);
        titleView = adContainer.findViewById(R.id.nativeAdTitle);
        subtitleView = adContainer.findViewById(R.id.nativeAdSubTitle);
        mediaView = adContainer.findViewById(R.id.nativeAdMedia);
        callToActionView = adContainer.findViewById(R.id.nativeAdCallToAction);
        imageContainer = adContainer.findViewById(R.id.layout_fb_image);
        return rootView;
    }

    @Override
    public View bindView(Object data) {

        NativeAd nativeAd = (NativeAd) data;
        // The call-to-action tag marks the holder as bound. The first bind stores the ad there,
        // and any later call returns the existing root without refilling views or registering
        // clicks again.
        if (callToActionView.getTag() != null) {
            return rootView;
        }
        // Setting the Text.
        callToActionView.setTag(nativeAd);
        callToActionView.setText(nativeAd.getAdCallToAction());
        callToActionView.setVisibility(View.VISIBLE);

        titleView.setText(nativeAd.getAdTitle());
        subtitleView.setText(nativeAd.getAdSubtitle());

        // Downloading and setting the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);

        //set image based on screen width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;

        // The media view fills the full screen width and a third of the screen height, whatever
        // the cover image's shape. On a 1080x1920 display that gives 1080x640 pixels.
        int adWidth = screenWidth;

        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(adWidth,outMetrics.heightPixels/3);
        mediaView.setLayoutParams(mediaParams);
        mediaView.setNativeAd(nativeAd);

        // create ad choice view
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AdDisplayUtils.dpToPx(context, 24), AdDisplayUtils.dpToPx(context, 24));
            params.gravity = Gravity.BOTTOM | Gravity.START;
            adContainer.addView(adChoicesView, params);
        }


        List<View> clickableViews;
        // Click zone 1, and any value other than 2 or 3, registers the whole container. Zone 2
        // limits clicks to the call-to-action button and the media view, and zone 3 to the button
        // alone.
        int adClickZone = AdPreferences.getAdClickZone(context, provider.getPosition());
        clickableViews = new ArrayList<>();
        if (adClickZone == 1) {
            // Registering the ad element that is available for clicking.
            nativeAd.registerViewForInteraction(adContainer);

        } else if (adClickZone == 2) {
            clickableViews.add(callToActionView);
            clickableViews.add(mediaView);

            nativeAd.registerViewForInteraction(adContainer, clickableViews);

        } else if (adClickZone == 3) {
            clickableViews.add(callToActionView);
            nativeAd.registerViewForInteraction(adContainer, clickableViews);
        } else {
            nativeAd.registerViewForInteraction(adContainer);
        }

        AdStats.logAdReplaceContext(FacebookInterstitialHolder.class, "createHolder", provider.getPosition());


        return rootView;
    }
}
