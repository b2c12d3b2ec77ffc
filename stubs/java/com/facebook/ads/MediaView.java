// Stand-in for the Facebook Audience Network SDK: no network; the cover area is a grey box.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Paints grey instead of showing the ad's cover image.
     */
    public void setNativeAd(NativeAd ad) {
        setBackgroundColor(Color.GRAY);
    }
}
