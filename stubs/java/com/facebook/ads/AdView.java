// Stand-in for the Facebook Audience Network SDK: no network; a banner is a framed text showing
// its unit id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final String unitId;
    private AdListener listener;

    /**
     * The size is ignored, so the banner is only as tall as its text.
     */
    public AdView(Context context, String unitId, AdSize size) {
        super(context);
        this.unitId = unitId;
        TextView text = new TextView(context);
        text.setText("FB ad " + unitId);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.LTGRAY);
        text.setTextColor(Color.BLACK);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(this, unitId, listener);
    }
}
