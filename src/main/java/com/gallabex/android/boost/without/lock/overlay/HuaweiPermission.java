package com.gallabex.android.boost.without.lock.overlay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Huawei's overlay permission, set in its system manager.
 */
public class HuaweiPermission {

    public static boolean hasPermission(Context context) {
        return MiuiPermission.checkOverlayOp(context);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        MiuiPermission.openOrDetails(context, intent);
    }
}
