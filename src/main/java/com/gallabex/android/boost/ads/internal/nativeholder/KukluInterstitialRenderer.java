/*
 * Shows a Kuklu native ad as an interstitial. createView inflates the interstitial layout,
 * registers this renderer as InterstitialActivity's pending ad and launches that activity. It also
 * wraps the same view in a popup whose close button dismisses it. bindView attaches a click
 * reporter to the Kuklu ad object, gives a compatible renderer the cached view binder, and puts
 * the rendered ad into the container. createContentView reports the impression and hands back the
 * inflated view.
 */
package com.gallabex.android.boost.ads.internal.nativeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.kuklu.nativeads.k;
import com.kuklu.nativeads.m;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.act.InterstitialActivity;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.model.AdNativeView;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.ads.internal.core.renderer.AdViewBinder;
import com.gallabex.android.boost.ads.internal.core.renderer.KukluNativeAdRenderer;
import com.gallabex.android.boost.ads.internal.util.AdDisplayUtils;

/**
 * kuklu 加载广告回调后的对广告格式的处理
 * <p>
 * 此显示逻辑有别于[NativeAdRenderer]
 */

public class KukluInterstitialRenderer extends AdNativeView {

    /**
     * Inflated by createView and returned by all three view methods. createContentView and
     * bindView rely on createView having run first; otherwise this field and adContainer are null.
     */
    private View interstitialView;

    private FrameLayout adContainer;

    private PopupWindow popupWindow;

    public KukluInterstitialRenderer(AdProvider provider, Context context) {
        super(provider, context);
    }

    @Override
    public View createContentView() {
        AdManager.reportImpression(provider);
        return interstitialView;
    }

    @Override
    public View createView(ViewGroup parent) {
        interstitialView = LayoutInflater.from(context).inflate(R.layout.activity_interstitial, parent, false);
        // The pending ad is registered before the activity is launched, so it is already set when
        // the launch is requested.
        InterstitialActivity.setPendingAd(this);
        InterstitialActivity.launch(context);

        adContainer = (FrameLayout) interstitialView.findViewById(R.id.ad_container);
        popupWindow = AdDisplayUtils.createPopup(interstitialView, context);
        interstitialView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        return interstitialView;
    }

    @Override
    public View bindView(Object data) {
        m kukluAd = (m) data;
        kukluAd.a(new m.a() {
            @Override
            public void a(View view) {

            }

            @Override
            public void b(View view) {
                AdManager.reportClick(provider);
            }
        });
        k adRenderer = kukluAd.a();
        // The binder is applied only when the ad's renderer is a KukluNativeAdRenderer; otherwise
        // the renderer is left as it is.
        if (adRenderer instanceof KukluNativeAdRenderer){
            ((KukluNativeAdRenderer) adRenderer).setViewBinder(getTemplate());
        }
        View adView = kukluAd.a(context, adContainer);
        kukluAd.b(adView);
        kukluAd.a(adView);
        // Clearing first keeps exactly one ad view in the container when bindView runs again.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        return interstitialView;
    }

    private AdViewBinder template;

    public AdViewBinder getTemplate() {
        // The binder is built on the first call and reused for every later bind.
        if (template != null) return template;

        template = new AdViewBinder.Builder(R.layout.kuklu_interstitial_ads)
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
