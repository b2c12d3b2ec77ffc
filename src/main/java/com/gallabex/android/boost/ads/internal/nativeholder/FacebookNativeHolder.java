/*
 * Renders a Facebook native ad inside the shared ad_layout container. createView picks the layout
 * without or with a cover image, depending on whether AdPositionFilter lists the provider's
 * position, and caches the child views. bindView needs createView first; it fills the views once,
 * scales the media view to the cover image, places the AdChoices badge and registers the click
 * zone from AdPreferences. Last, it logs the display and reports the impression.
 */
package com.gallabex.android.boost.ads.internal.nativeholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.gallabex.android.boost.ads.external.config.AdPositionFilter;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdView2;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.util.AdDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeHolder extends AdView2 {

    View rootView;
    FrameLayout adContainer;

    ImageView iconView;
    TextView titleView;
    TextView bodyView;
    MediaView mediaView;
    Button callToActionView;
    FrameLayout imageContainer;
    AdChoicesView adChoicesView;

    public FacebookNativeHolder(AdProvider provider, Context context) {
        super(provider, context);
    }

    @Override
    public View createView(ViewGroup parent) {

        // An Activity context taken from the parent replaces the stored context. A null parent
        // keeps the one given to the constructor.
        if (parent != null) {
            Context ctx = parent.getContext();
            if (ctx != null && ctx instanceof Activity) {
                this.context = ctx;
            }
        }

        rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
        FrameLayout container = rootView.findViewById(R.id.ad_container);


        // Listed positions get the no-image layout. Inflating with attachToRoot true returns
        // ad_container itself, so adContainer is that FrameLayout in both branches.
        if (AdPositionFilter.isPositionListed(provider.getPosition())) {
            adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.facebook_native_ads_no_image, container, true);
        }else {
            adContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.facebook_native_ads, container, true);
        }

        iconView = adContainer.findViewById(R.id.nativeAdIcon);
        titleView = adContainer.findViewById(R.id.nativeAdTitle);
        bodyView = adContainer.findViewById(R.id.nativeAdBody);
        mediaView = adContainer.findViewById(R.id.nativeAdMedia);
        callToActionView = adContainer.findViewById(R.id.nativeAdCallToAction);
        imageContainer = adContainer.findViewById(R.id.layout_fb_image);
        return rootView;
    }

    @Override
    public View bindView(Object data) {

        NativeAd nativeAd = (NativeAd) data;
        // The tag guard means only the first bind fills the views, registers clicks and reports
        // the impression. Later calls return the root unchanged.
        if (callToActionView.getTag() != null) {
            return rootView;
        }
        // Setting the Text.
        callToActionView.setTag(nativeAd);
        callToActionView.setText(nativeAd.getAdCallToAction());
        callToActionView.setVisibility(View.VISIBLE);

        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        // An empty or null body hides the view so it takes no space.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
        }

        // Downloading and setting the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);

        // Size the media view from the cover image.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

        //set image based on screen width
        int w = adCoverImage.getWidth();
        int h = adCoverImage.getHeight();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;

        // The width is the screen width minus a 16dp margin, and the height follows the cover's
        // aspect ratio, capped at a third of the screen height. Example: a 1080x1920 screen with a
        // 48px margin gives width 1032. A 1200x628 cover then gives 540 height, under the 640 cap,
        // while a square cover gives 1032 and is cut to 640.
        int margin = AdDisplayUtils.dpToPx(context, 16);
        screenWidth = screenWidth - margin;
        int adWidth = screenWidth;

        // The division is done in double because integer division would truncate, for example
        // 1032/1200 would give 0. A cover width of 0 makes the quotient infinite, which casts to
        // Integer.MAX_VALUE and is then capped to maxH.
        int adHeight = (int) ((double)screenWidth/w * h);
        int maxH = outMetrics.heightPixels/3;
        if (adHeight > maxH) {
            adHeight = maxH;
        }


        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(adWidth,adHeight);
        mediaView.setLayoutParams(mediaParams);
        mediaView.setNativeAd(nativeAd);

        // create ad choice view
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AdDisplayUtils.dpToPx(context, 24), AdDisplayUtils.dpToPx(context, 24));
            params.gravity = Gravity.END;

            if (AdPositionFilter.isPositionListed(provider.getPosition())) {
                adContainer.addView(adChoicesView, params);
            }else {
                imageContainer.addView(adChoicesView, params);
            }

        }


        List<View> clickableViews;
        // Zone 1, and any value other than 2 or 3, makes the whole container clickable. Zone 2
        // allows the button and media view, and zone 3 the button alone.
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

        AdStats.logAdReplaceContext(FacebookNativeHolder.class, "createHolder", provider.getPosition());

        // The impression is reported after click registration, and because of the tag guard only
        // once per holder.
        AdStats.logDuplicate("fb_total_display_count", !provider.hasNoCoolDown());
        AdManager.reportImpression(provider);
        return rootView;
    }
}
