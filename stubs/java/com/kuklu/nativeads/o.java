// Stand-in for the Kuklu ads SDK (obfuscated names kept as called): no network; a(url, view) shows
// an image as a grey box, none hides the view.
package com.kuklu.nativeads;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

public class o {
    public static void a(String url, ImageView view) {
        if (view == null) return;
        view.setBackgroundColor(Color.GRAY);
        view.setVisibility(url == null ? View.INVISIBLE : View.VISIBLE);
    }
}
