// Stand-in for the MoPub SDK: no network; load() answers on the main thread (NO_FILL for an
// empty unit id) and show() reports shown, then dismissed.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialAdListener listener;

    /**
     * Any Context works here; the real class needs an Activity.
     */
    public MoPubInterstitial(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (unitId == null || unitId.length() == 0) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                } else {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    /**
     * Always true, firing both callbacks even when nothing loaded; the real show() returns false
     * until loaded.
     */
    public boolean show() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }
}
