// Stand-in for the Google Mobile Ads SDK: no network; a banner is a framed text showing its unit
// id and size, filled on the main thread (code 3, no fill, for an empty unit id).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final TextView text;
    private String unitId;
    private AdSize size;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.LTGRAY);
        text.setTextColor(Color.BLACK);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is never read.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // A missing id gives code 3 and a missing size just unsized text; the real AdView
                // throws IllegalStateException when either is unset.
                if (unitId == null || unitId.length() == 0) {
                    listener.onAdFailedToLoad(3);
                    return;
                }
                text.setText("AdMob ad " + unitId + (size == null ? "" : " " + size.width + "x" + size.height));
                listener.onAdLoaded();
            }
        });
    }
}
