package com.gallabex.android.boost.without.lock.overlay;

import android.content.Context;
import android.content.Intent;

/**
 * Meizu's overlay permission, set in its security app.
 */
public class MeizuPermission {

    public static boolean hasPermission(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", context.getPackageName());
        MiuiPermission.openOrDetails(context, intent);
    }
}
