/*
 * Process-wide singleton that links a ScreenShotObserver to ScreenShotActivity. startListen
 * creates the observer if needed, sets a listener and starts it. Each reported path opens the
 * activity when the remote screenshot switch is on and the interval has passed. stopListen stops
 * the observer and drops it, so a later startListen builds a new one.
 */
package com.gallabex.android.boost.ads.internal.screenshot;

import android.content.Context;
import android.content.Intent;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.DebugLog;

public class ScreenShotHelper {

    private static final ScreenShotHelper INSTANCE = new ScreenShotHelper();

    private ScreenShotHelper() {
    }

    public static ScreenShotHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Null until startListen and null again after stopListen, which is how both methods tell
     * whether listening is active.
     */
    private ScreenShotObserver screenShotObserver;

    /**
     * NEW_TASK is needed because the stored context may not be an activity. The show time is
     * stored after starting, so the next interval counts from this showing.
     */
    private void showScreenShotActivity(Context context, String path) {
        if (!shouldShowScreenShot(context)) return;
        Intent i = new Intent(context, ScreenShotActivity.class);
        i.putExtra("path", path);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        AdPreferences.setScreenShotLastShowTime(context, System.currentTimeMillis());
    }

    /**
     * Same seconds-versus-milliseconds gate as the phone screen. With an interval of 60, a
     * screenshot 30000 ms after the last showing is skipped, and one after 60001 ms opens the
     * screen.
     */
    private boolean shouldShowScreenShot(Context context) {
        boolean result = false;
        boolean remotScreenShotOpenState = AdPreferences.isRemoteScreenShotOpen(context);
        DebugLog.logError("ScreenShotHelper"," remotScreenShotOpenState : "+remotScreenShotOpenState);
        if (remotScreenShotOpenState) {
            long duration = AdPreferences.getScreenShotInterval(context);
            long lastTime = AdPreferences.getScreenShotLastShowTime(context);
            long current = System.currentTimeMillis();
            if (current - lastTime > duration * 1000) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Calling again reuses the existing observer, replaces its listener with one bound to the new
     * context, and calls start once more.
     */
    public void startListen(final Context context) {
        if (screenShotObserver == null) {
            screenShotObserver = ScreenShotObserver.newInstance(context);
        }
        screenShotObserver.setListener(new ScreenShotObserver.PathListener() {
            @Override
            public void onScreenShot(final String path) {
                DebugLog.logError("ScreenShotHelper", "PATH : " + path);
                showScreenShotActivity(context, path);
            }
        });
        screenShotObserver.start();
        DebugLog.logError("ScreenShotHelper", "startListen");
    }

    /**
     * Does nothing when not listening.
     */
    public void stopListen() {
        if (screenShotObserver != null) {
            screenShotObserver.stop();
            screenShotObserver = null;
            DebugLog.logError("ScreenShotHelper", "stopListen");
        }
    }
}
