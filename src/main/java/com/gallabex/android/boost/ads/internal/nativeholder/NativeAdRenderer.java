/*
 * Renders a MoPub native ad into a frame inside ad_layout, following the same steps as the Kuklu
 * holder. createView inflates the layout and keeps its container. bindView reports clicks from
 * MoPub's event listener and gives a MoPubTemplateRenderer the cached view binder. It then
 * creates, prepares and renders the ad view, places it in the container and reports an impression
 * to AdManager.
 */
package com.gallabex.android.boost.ads.internal.nativeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.config.AdPositionFilter;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdView2;
import com.gallabex.android.boost.ads.internal.core.renderer.AdViewBinder;
import com.gallabex.android.boost.ads.internal.core.renderer.MoPubTemplateRenderer;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeAd;

/**
 * MoPub 加载的原生广告回调后的对广告的再次处理
 */

public class NativeAdRenderer extends AdView2 {

    private View adView;

    private FrameLayout adContainer;

    public NativeAdRenderer(AdProvider provider, Context context) {
        super(provider, context);
    }

    @Override
    public View createView(ViewGroup parent) {
        adView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
        adContainer = (FrameLayout) adView.findViewById(R.id.ad_container);
        return adView;
    }

    @Override
    public View bindView(Object data) {
        NativeAd nativeAd = (NativeAd) data;
        // MoPub's onImpression is left empty; the impression is reported at the end of bindView
        // instead.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {

            }

            @Override
            public void onClick(View view) {
                AdManager.reportClick(provider);
            }
        });
        MoPubAdRenderer moPubAdRenderer = nativeAd.getMoPubAdRenderer();
        // Only a MoPubTemplateRenderer receives the binder; other renderer types are not changed
        // here.
        if(moPubAdRenderer instanceof MoPubTemplateRenderer){
            ((MoPubTemplateRenderer) moPubAdRenderer).setViewBinder(getTemplate());
        }
        // Create, prepare and render run in that order on one view before it is attached,
        // replacing whatever the container held.
        View view = nativeAd.createAdView(context, adContainer);
        nativeAd.prepare(view);
        nativeAd.renderAdView(view);
        adContainer.removeAllViews();
        adContainer.addView(view);
        AdManager.reportImpression(provider);
        // The returned view is the inflated outer layout, not the ad view itself.
        return adView;
    }

    private AdViewBinder template;
    public AdViewBinder getTemplate() {
        if (template != null) return template;
        // Listed positions get the no-image layout. The result is cached, so the position seen on
        // the first call decides the layout for the life of this renderer.
        if(AdPositionFilter.isPositionListed(provider.getPosition())){
            template = new AdViewBinder.Builder(R.layout.kuklu_native_ads_no_image)
                    .setTitleId(R.id.tv_ad_title)
                    .setTextId(R.id.tv_ad_desc)
                    .setMainImageId(R.id.iv_big_image)
                    .setIconImageId(R.id.iv_little_image)
                    .setPrivacyIconId(R.id.iv_privacy_icon)
                    .setCallToActionId(R.id.btn_ad_download)
                    .build();
            return template;
        }
        template = new AdViewBinder.Builder(R.layout.kuklu_native_ads)
                .setTitleId(R.id.tv_ad_title)
                .setTextId(R.id.tv_ad_desc)
                .setMainImageId(R.id.iv_big_image)
                .setIconImageId(R.id.iv_little_image)
                .setPrivacyIconId(R.id.iv_privacy_icon)
                .setCallToActionId(R.id.btn_ad_download)
                .build();
        return template;
    }
}
