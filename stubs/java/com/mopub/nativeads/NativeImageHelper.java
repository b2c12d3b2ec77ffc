// Stand-in for the MoPub SDK: no network; an image is shown as a grey box, none hides the view.
package com.mopub.nativeads;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

public class NativeImageHelper {
    public static void loadImageView(String url, ImageView view) {
        if (view == null) return;
        view.setBackgroundColor(Color.GRAY);
        view.setVisibility(url == null ? View.INVISIBLE : View.VISIBLE);
    }
}
