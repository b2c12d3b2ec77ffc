/*
 * Converts between pixels and density-independent pixels, rounding half up, and builds full-screen
 * popups for ad views.
 */
package com.gallabex.android.boost.ads.internal.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class AdDisplayUtils {

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before truncating rounds to nearest for positive values; for example, 101 px
        // at density 2.0 gives 50.5 + 0.5, which is 51 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A full-screen, focusable popup holding the view; the caller shows and dismisses it. */
    public static PopupWindow createPopup(View view, Context context) {
        return new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }
}
