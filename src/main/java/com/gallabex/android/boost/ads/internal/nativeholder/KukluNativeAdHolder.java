/*
 * Renders a Kuklu native ad into a frame inside ad_layout. createView inflates the layout and
 * keeps its container. bindView casts the data to the Kuklu ad type and attaches a listener whose
 * b callback reports a click. It gives a KukluNativeAdRenderer the cached view binder, puts the
 * produced view in the container and reports an impression. getTemplate picks the no-image layout
 * or the full layout, depending on whether AdPositionFilter lists the provider's position.
 */
package com.gallabex.android.boost.ads.internal.nativeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kuklu.nativeads.k;
import com.kuklu.nativeads.m;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.config.AdPositionFilter;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.model.AdView2;
import com.gallabex.android.boost.ads.internal.core.renderer.AdViewBinder;
import com.gallabex.android.boost.ads.internal.core.renderer.KukluNativeAdRenderer;

/**
 * kuklu 加载的原生广告回调后的对广告的再次处理
 */

public class KukluNativeAdHolder extends AdView2 {

    private View adView;

    /**
     * Set by createView. bindView needs createView to have run first, or this is null.
     */
    private FrameLayout adContainer;

    public KukluNativeAdHolder(AdProvider provider, Context context) {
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
        m cloudNativeAd = (m) data;
        cloudNativeAd.a(new m.a() {
            @Override
            public void a(View view) {

            }

            @Override
            public void b(View view) {
                AdManager.reportClick(provider);
            }
        });
        k adRenderer = cloudNativeAd.a();
        // This local shadows the adView field, but the method still returns the field, which is
        // the inflated outer layout.
        View adView;
        if (adRenderer instanceof KukluNativeAdRenderer){
            ((KukluNativeAdRenderer) adRenderer).setViewBinder(getTemplate());
        }

        // re-render
        adView = cloudNativeAd.a(context, adContainer);
        cloudNativeAd.b(adView);
        cloudNativeAd.a(adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // An impression is reported on each bindView call, right after the view is attached.
        AdManager.reportImpression(provider);
        return this.adView;
    }

    private AdViewBinder template;

    public AdViewBinder getTemplate() {
        if (template != null) return template;
        // The choice is made once: the first call caches the template, so a later change of
        // position has no effect on it.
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
