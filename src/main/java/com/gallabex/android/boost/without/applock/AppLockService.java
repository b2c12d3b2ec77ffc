/*
 * Polls twice a second, through a Handler on the thread that created the service, for the package
 * in front, and opens PasswordVerifyActivity when a locked package reaches the front. lastPackage
 * makes the prompt fire only when the front app changes. The static passedPackage lets one
 * unlocked app stay open; this service only ever clears it. The locked set is read from
 * preferences again on every check, so edits take effect without a restart.
 */
package com.gallabex.android.boost.without.applock;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.gallabex.android.boost.common.util.AppUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the app in front and asks for the PIN when a locked app comes up.
 */
public class AppLockService extends Service {

    static final String KEY_LOCKED = "applock_packages";
    private static final long CHECK_INTERVAL = 500L;

    /** The locked app the user last unlocked; cleared once another app comes to the front. */
    static String passedPackage;

    private final Handler handler = new Handler();
    private String lastPackage;

    /**
     * The task posts itself again after each check, which keeps the loop running until
     * removeCallbacks.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    static Set<String> getLockedPackages(Context context) {
        String value = (String) AppUtils.getPreference(context, "config", KEY_LOCKED, String.class, "");
        // String.split drops trailing empty strings, so the trailing comma adds nothing. An empty
        // stored value splits into one empty string, which the next line removes, leaving an empty
        // set.
        Set<String> set = new HashSet<String>(Arrays.asList(value.split(",")));
        set.remove("");
        return set;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the callbacks first keeps a repeated start from running two polling loops at
        // once.
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        super.onDestroy();
    }

    private void checkForeground() {
        String top = getForegroundPackage();
        // This app's own screens, the PIN screen included, never trigger a prompt and never update
        // lastPackage.
        if (top == null || top.equals(getPackageName())) {
            return;
        }
        // Moving to any other app revokes the pass, so coming back to the unlocked app later asks
        // for the PIN again.
        if (!top.equals(passedPackage)) {
            passedPackage = null;
        }
        // The prompt is opened once per arrival; lastPackage blocks repeats while the same locked
        // app stays in front.
        if (!top.equals(lastPackage) && passedPackage == null && getLockedPackages(this).contains(top)) {
            Intent intent = new Intent(this, PasswordVerifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PasswordVerifyActivity.EXTRA_LOCKED_PACKAGE, top);
            startActivity(intent);
        }
        lastPackage = top;
    }

    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and up the helper is given a window that starts one minute ago. With no
            // answer, the previous package is assumed, so the check sees no change.
            String top = AppUtils.getLastForegroundPackage(this, System.currentTimeMillis() - 60 * 1000L);
            return top == null ? lastPackage : top;
        }
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        // Below API 22 getRunningTasks(1) gives the top task; an empty answer skips this round.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
