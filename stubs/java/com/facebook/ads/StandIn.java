// Stand-in for the Facebook Audience Network SDK: no network; answers loads on the main thread,
// failing with code 1001 (no fill) when the unit id is empty.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class StandIn {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void load(final Ad ad, final String unitId, final AdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // Any non-empty id fills, even one the real network would reject.
                if (unitId == null || unitId.length() == 0) {
                    listener.onError(ad, new AdError(1001));
                } else {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }
}
