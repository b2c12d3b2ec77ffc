// Stand-in for the Google Mobile Ads SDK: no network; loads on the main thread (code 3 for an
// empty unit id) and show() reports opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String unitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // A missing id gives code 3; the real class throws IllegalStateException.
                if (unitId == null || unitId.length() == 0) {
                    listener.onAdFailedToLoad(3);
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Fires even when nothing loaded; the real show() then shows nothing.
     */
    public void show() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
