package com.gallabex.android.boost.ads.internal.core.renderer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of one inflated ad layout, looked up by the ids in an AdViewBinder.
 */
class NativeViewHolder {


    /**
     * Shared placeholder with every field null, returned when lookup fails. Because one instance
     * is shared by all callers, it must not be modified.
     */
    static final NativeViewHolder EMPTY = new NativeViewHolder();

    /**
     * The root view of the entire native ad.
     */
    View rootView;

    /**
     * The title {@link TextView} of the native ad.
     */
    TextView titleView;

    /**
     * The text {@link TextView} of the native ad.
     */
    TextView textView;

    /**
     * The call to action {@link TextView} of the native ad.
     */
    TextView callToActionView;

    /**
     * The main {@link ImageView} of the native ad.
     */
    ImageView mainImageView;

    /**
     * The icon {@link ImageView} of the native ad.
     */
    ImageView iconView;

    /**
     * The {@link ImageView} containing the privacy information icon of the native ad.
     */
    ImageView privacyIconView;

    /**
     * Private constructor for creating an empty NativeViewHolder.
     */
    private NativeViewHolder() {
    }

    /**
     * Constructs a NativeViewHolder given a view and AdViewBinder.
     *
     * @param adView     View to construct the holder from.
     * @param viewBinder Used to construct the holder.
     * @return NativeViewHolder
     */
    static NativeViewHolder create(final View adView, final AdViewBinder viewBinder) {
        NativeViewHolder viewHolder = new NativeViewHolder();
        viewHolder.rootView = adView;
        // findViewById is generic, so a view whose type differs from its field fails the cast
        // here, and the partly filled holder is discarded. An id missing from the layout leaves
        // that field null and throws nothing.
        try {
            viewHolder.titleView = adView.findViewById(viewBinder.titleId);
            viewHolder.textView = adView.findViewById(viewBinder.textId);
            viewHolder.callToActionView = adView.findViewById(viewBinder.callToActionId);
            viewHolder.mainImageView = adView.findViewById(viewBinder.mainImageId);
            viewHolder.iconView = adView.findViewById(viewBinder.iconImageId);
            viewHolder.privacyIconView = adView.findViewById(viewBinder.privacyIconId);
            return viewHolder;
        } catch (ClassCastException exception) {
            return EMPTY;
        }
    }
}
