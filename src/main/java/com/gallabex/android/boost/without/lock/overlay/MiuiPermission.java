package com.gallabex.android.boost.without.lock.overlay;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

/**
 * MIUI's overlay permission: AppOps op 24, set in MIUI's permission editor.
 */
public class MiuiPermission {

    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /** AppOps check of the overlay op; true where it cannot be asked (before KitKat). */
    static boolean checkOverlayOp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
                return (Integer) mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    /** Starts the vendor screen, or the app's details screen when the vendor one is missing. */
    static void openOrDetails(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    public static boolean hasPermission(Context context) {
        return checkOverlayOp(context);
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        openOrDetails(context, intent);
    }
}
