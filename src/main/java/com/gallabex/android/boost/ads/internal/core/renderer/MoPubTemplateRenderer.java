package com.gallabex.android.boost.ads.internal.core.renderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.Preconditions;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.WeakHashMap;

/**
 * MoPub renderer that inflates the layout named by the AdViewBinder and fills it from a
 * StaticNativeAd. setViewBinder must be called before createAdView or renderAdView, because both
 * read viewBinder.
 */
public class MoPubTemplateRenderer implements MoPubAdRenderer {

    /**
     * Holders are cached per ad view, so the id lookups run once per inflated view. Weak keys drop
     * a holder once its view is no longer referenced.
     */
    private final WeakHashMap<View, NativeViewHolder> viewHolders;

    private AdViewBinder viewBinder;


    /**
     * Sets visibility of a holder root view. Does nothing if root view is null.
     *
     * @param holder     Holder whose root view to alter.
     * @param visibility One of {@link View#VISIBLE}, {@link View#INVISIBLE}, or
     *                   {@link View#GONE}.
     */
    private void setHolderVisibility(final NativeViewHolder holder, final int visibility) {
        if (holder.rootView != null) {
            holder.rootView.setVisibility(visibility);
        }
    }

    public MoPubTemplateRenderer() {
        viewHolders = new WeakHashMap<View, NativeViewHolder>();
    }

    private void bindAdViews(final NativeViewHolder holder, final StaticNativeAd nativeAd) {
        NativeRendererHelper.addTextView(holder.titleView, nativeAd.getTitle());

        NativeRendererHelper.addTextView(holder.textView, nativeAd.getText());

        NativeRendererHelper.addTextView(holder.callToActionView, nativeAd.getCallToAction());

        NativeImageHelper.loadImageView(nativeAd.getMainImageUrl(), holder.mainImageView);

        NativeImageHelper.loadImageView(nativeAd.getIconImageUrl(), holder.iconView);

        NativeRendererHelper.addPrivacyInformationIcon(holder.privacyIconView, nativeAd.getPrivacyInformationIconImageUrl(),
                nativeAd.getPrivacyInformationIconClickThroughUrl());

    }

    /**
     * A recycled view reuses its cached holder, which is built only on the first bind. If the
     * layout's widgets did not match the holder's field types, the cached holder is the shared
     * EMPTY instance.
     */
    public void bindStaticAd(final View view, final StaticNativeAd nativeAd) {
        // Construct the NativeViewHolder
        NativeViewHolder holder = viewHolders.get(view);
        if (holder == null) {
            holder = NativeViewHolder.create(view, viewBinder);
            viewHolders.put(view, holder);
        }
        // Apply the changes to the NativeViewHolder
        bindAdViews(holder, nativeAd);
        // Render the Extras
        NativeRendererHelper.updateExtras(holder.rootView, viewBinder.extras, nativeAd.getExtras());
        // Show the holder ad view
        setHolderVisibility(holder, View.VISIBLE);
    }

    public void setViewBinder(final AdViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view itself.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }


    @Override
    public void renderAdView(final View view, final BaseNativeAd ad) {
        // This cast throws ClassCastException for any other ad type. supports reports which ads it
        // accepts.
        final StaticNativeAd nativeAd = (StaticNativeAd) ad;
        bindStaticAd(view, nativeAd);
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        // Only StaticNativeAd instances are rendered. A null ad fails the precondition check
        // instead of returning false.
        return nativeAd instanceof StaticNativeAd;
    }
}
