package com.gallabex.android.boost.without.lock.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.gallabex.android.boost.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Process-wide singleton that holds at most one permission dialog at a time, kept in
 * permissionDialog.
 */
public class OverlayPermission {
    /**
     * volatile is required by the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile OverlayPermission instance = null;
    private Dialog permissionDialog;

    public static OverlayPermission getInstance() {
        if (null == instance) {
            synchronized (OverlayPermission.class) {
                if (null == instance) {
                    instance = new OverlayPermission();
                }
            }
        }
        return instance;
    }

    private void showDefaultDialog(final Context context, final PermissionResultCallback callback) {
        showDialog(context, context.getResources().getString(R.string.permission_float_dialogtip_message), callback);
    }
    /**
     * Any dialog still showing is dismissed first, so this object only ever holds one. The dialog
     * cannot be cancelled, so the user must press a button, and each button reports exactly one
     * result to the callback.
     */
    private void showDialog(final Context context, String msg, final PermissionResultCallback callback) {
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.permission_float_dialogtip_btn_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onResult(true);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.permission_float_dialogtip_btn_notopen),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onResult(false);
                                dialog.dismiss();
                            }
                        })
                .create();

        // Showing a dialog on an Activity that is finishing would fail. Contexts that are not
        // Activities are still shown.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            permissionDialog.show();
        }
    }

    private boolean checkMeizu(Context context) {
        return MeizuPermission.hasPermission(context);
    }

    private boolean checkHuawei(Context context) {
        return HuaweiPermission.hasPermission(context);
    }

    private boolean checkMiui(Context context) {
        return MiuiPermission.hasPermission(context);
    }

    private boolean checkQiku(Context context) {
        return QikuPermission.hasPermission(context);
    }

    /**
     * On MIUI the vendor check is used at every API level. Elsewhere the result is true below M.
     * It is also true if the reflective lookup or call fails, because the default is kept.
     */
    private boolean checkOverlayPermission(Context context) {

        if (RomDetector.isMiui()) {
            return checkMiui(context);
        } else {
            boolean canDrawOverlays = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Settings.canDrawOverlays is looked up by reflection
                try {
                    Class clazz = Settings.class;
                    Method canDrawOverlaysMethod = clazz.getDeclaredMethod("canDrawOverlays",
                            Context.class);

                    canDrawOverlays = (Boolean) canDrawOverlaysMethod.invoke(null, context);
                } catch (Exception ignored) {
                }
            }

            return canDrawOverlays;
        }
    }

    private void openQikuSettings(final Context context) {

        showDefaultDialog(context, new PermissionResultCallback() {
            @Override
            public void onResult(boolean open) {
                if (open) {
                    QikuPermission.openSettings(context);
                }
            }
        });
    }

    private void openMeizuSettings(final Context context) {
        showDefaultDialog(context, new PermissionResultCallback() {
            @Override
            public void onResult(boolean open) {
                if (open) {
                    MeizuPermission.openSettings(context);
                }
            }
        });
    }

    private void openMiuiSettings(final Context context) {
        showDefaultDialog(context, new PermissionResultCallback() {
            @Override
            public void onResult(boolean open) {
                if (open) {
                    MiuiPermission.openSettings(context);
                }
            }
        });
    }

    private void openHuaweiSettings(final Context context) {
        showDefaultDialog(context, new PermissionResultCallback() {
            @Override
            public void onResult(boolean open) {
                if (open) {
                    HuaweiPermission.openSettings(context);
                }
            }
        });
    }

    /**
     * On MIUI the vendor settings are used. On other ROMs below M nothing is shown or opened.
     */
    private void openOverlaySettings(final Context context) {
        if (RomDetector.isMiui()) {
            openMiuiSettings(context);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                showDefaultDialog(context, new PermissionResultCallback() {
                    @Override
                    public void onResult(boolean open) {
                        if (open) {
                            try {
                                Class clazz = Settings.class;
                                Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                                // The package: data URI opens the settings entry for this app.
                                // NEW_TASK is needed because the context may not be an Activity.
                                Intent intent = new Intent(field.get(null).toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Shows the prompt only when the permission check fails.
     */
    public void ensureOverlayPermission(Context context) {
        if (hasOverlayPermission(context)) {
            return;
        }
        requestOverlayPermission(context);
    }


    /**
     * The field is cleared only when a dialog was actually showing.
     */
    public void dismissDialog() {
        if (null != permissionDialog && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Below M, Huawei, MIUI, Meizu and Qiku use their own checks. Other ROMs fall through to
     * checkOverlayPermission, which reports true below M.
     */
    public boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isHuawei()) {
                return checkHuawei(context);

            } else if (RomDetector.isMiui()) {
                return checkMiui(context);

            } else if (RomDetector.isMeizu()) {
                return checkMeizu(context);

            } else if (RomDetector.isQiku()) {
                return checkQiku(context);
            }
        }
        return checkOverlayPermission(context);
    }

    public void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            if (RomDetector.isHuawei()) {
                openHuaweiSettings(context);
            } else if (RomDetector.isMiui()) {
                openMiuiSettings(context);
            } else if (RomDetector.isMeizu()) {
                openMeizuSettings(context);
            } else if (RomDetector.isQiku()) {
                openQikuSettings(context);
            }
        }
        // This runs for every ROM and version, even after a vendor branch. Because showDialog
        // replaces any dialog already showing, at most one prompt stays on screen.
        openOverlaySettings(context);
    }

    private interface PermissionResultCallback {
        void onResult(boolean open);
    }
}
