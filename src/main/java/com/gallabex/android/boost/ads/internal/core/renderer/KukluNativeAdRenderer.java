package com.gallabex.android.boost.ads.internal.core.renderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kuklu.common.g;
import com.kuklu.nativeads.k;
import com.kuklu.nativeads.o;
import com.kuklu.nativeads.p;
import com.kuklu.nativeads.t;

import java.util.WeakHashMap;

/**
 * Same holder caching and AdViewBinder handling as MoPubTemplateRenderer, applied to ads of type t.
 * setViewBinder must be called before inflating or binding.
 */
public class KukluNativeAdRenderer implements k<t> {

    /**
     * Weak keys let a holder go once its view is no longer referenced elsewhere.
     */
    final WeakHashMap<View, NativeViewHolder> viewHolders = new WeakHashMap<>();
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

    private void bindAdViews(final NativeViewHolder holder, final t nativeAd) {
        p.a(holder.titleView, nativeAd.j());
        p.a(holder.textView, nativeAd.k());
        p.a(holder.callToActionView, nativeAd.n());
        o.a(nativeAd.l(), holder.mainImageView);
        o.a(nativeAd.m(), holder.iconView);
        p.a(holder.privacyIconView, nativeAd.p(), nativeAd.o());
    }

    @Override
    public View a(final Context context, final ViewGroup parent) {
        // The inflated view is not attached to parent; the caller adds it.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void a(View view, t nativeAd) {
        // Construct the NativeViewHolder
        NativeViewHolder holder = viewHolders.get(view);
        // The holder is built only on the first bind of a view and reused for recycled views.
        if (holder == null) {
            holder = NativeViewHolder.create(view, viewBinder);
            viewHolders.put(view, holder);
        }
        // Apply the changes to the NativeViewHolder
        bindAdViews(holder, nativeAd);
        // Render the Extras
        p.a(holder.rootView, viewBinder.extras, nativeAd.q());
        // Show the holder ad view
        setHolderVisibility(holder, View.VISIBLE);
    }

    public void setViewBinder(final AdViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public boolean a(com.kuklu.nativeads.d nativeAd) {
        g.a(nativeAd);
        // Only ads of type t are accepted, which the binding method's parameter type relies on.
        return nativeAd instanceof t;
    }
}
