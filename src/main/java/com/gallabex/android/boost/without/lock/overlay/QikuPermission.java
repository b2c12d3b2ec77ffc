package com.gallabex.android.boost.without.lock.overlay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 360 (Qiku) ROMs' overlay permission, set in their settings app.
 */
public class QikuPermission {

    public static boolean hasPermission(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$OverlaySettingsActivity"));
        MiuiPermission.openOrDetails(context, intent);
    }
}
