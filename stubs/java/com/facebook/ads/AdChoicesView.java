// Stand-in for the Facebook Audience Network SDK: no network; the AdChoices mark is a small
// blue box.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        // A plain box with no tap action, unlike the real AdChoices icon.
        setBackgroundColor(Color.rgb(0x42, 0x67, 0xB2));
    }
}
