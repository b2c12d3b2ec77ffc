/*
 * Turns the app lock on and off by keeping the "is_applock_open" flag in AppUtils storage in step
 * with whether AppLockService is running. enable and disable write the flag first and then start
 * or stop the service only when its running state differs. restoreLockIfEnabled uses the context
 * stored by setContext, so setContext must be called first. That method restarts the service when
 * the flag says the lock is on but the service is not found among running services.
 */
package com.gallabex.android.boost.without.applock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.gallabex.android.boost.common.util.AppUtils;

import java.util.List;

/**
 * app lock manager
 */
public class AppLockManager {

    private static AppLockManager instance;
    private Context context;

    private AppLockManager() {

    }

    /**
     * The method is already synchronized, so the inner null check and class lock only repeat what
     * the method lock guarantees; the instance is created once, on first call.
     */
    public static synchronized AppLockManager getInstance() {

        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stored for restoreLockIfEnabled, which takes no context argument; until this is set, that
     * method passes a null context onward.
     */
    public void setContext(Context context) {

        this.context = context;
    }

    /**
     * Looks for a running service whose component class name equals serviceName exactly. Only the
     * first 100 entries the system reports are checked, so a service beyond that count is reported
     * as not running.
     */
    public boolean isServiceRunning(Context context, String serviceName) {

        boolean isRunning = false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceName.equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * Only acts when the flag is true and the service is missing. enable then rewrites the same
     * flag and starts the service.
     */
    public void restoreLockIfEnabled() {

        if (AppUtils.getBoolean(context, "is_applock_open", false) == true) {

            if (!isServiceRunning(context, AppLockService.class.getName())) {
                enable(context);
            }
        }
    }

    public void enable(Context context) {

        AppUtils.setBoolean(context, "is_applock_open", true);

        if (!isServiceRunning(context, AppLockService.class.getName())) {
            context.startService(new Intent(context, AppLockService.class));
        }
    }

    public void disable(Context context) {

        AppUtils.setBoolean(context, "is_applock_open", false);

        if (isServiceRunning(context, AppLockService.class.getName())) {
            context.stopService(new Intent(context, AppLockService.class));
        }
    }

}
