// Stand-in for the Facebook Audience Network SDK: no network; show() reports displayed, then
// dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String unitId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(this, unitId, listener);
    }

    /**
     * Shows no screen, loaded or not; both callbacks fire back to back.
     */
    public void show() {
        StandIn.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }
}
