// Stand-in for the MoPub SDK: no network; a loaded native ad drawn by its renderer; a tap on the
// prepared view reports a click.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final MoPubAdRenderer renderer;
    private final BaseNativeAd ad;
    private MoPubNativeEventListener listener;

    NativeAd(Context context, MoPubAdRenderer renderer, BaseNativeAd ad) {
        this.renderer = renderer;
        this.ad = ad;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    /**
     * Only hooks taps; onImpression never fires, though the real SDK reports it once the view is
     * seen.
     */
    public void prepare(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
            }
        });
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, ad);
    }
}
