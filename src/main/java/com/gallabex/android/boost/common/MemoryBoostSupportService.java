/*
 * Long-running support service that, when created, logs a creation event carrying the country and
 * MemoryBoostApplication.activeCount. It starts the ad cache and weather services when their
 * preferences allow, then sets up the screen-state monitor, the notification bar, the app lock
 * context, and the screenshot and Wi-Fi listeners. ToggleHolder events from EventBus switch the
 * notification bar on or off. Each start command redraws the bar after a second when it is
 * enabled, restores the app lock, and asks not to be restarted if killed. onDestroy leaves the
 * foreground, then releases the monitor and bar and stops the screenshot listener.
 */
package com.gallabex.android.boost.common;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.screenshot.ScreenShotHelper;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.ads.internal.weather.WeatherService;
import com.gallabex.android.boost.common.support.ToggleHolder;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.without.applock.AppLockManager;
import com.gallabex.android.boost.without.lock.ScreenStateMonitor;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoryBoostSupportService extends Service {
    private static final String TAG = MemoryBoostSupportService.class.getSimpleName();
    private LocationInfoBean locationInfo;
    private long adInterval;

    private NotificationBarManager notificationBar;

    private ScreenStateMonitor lockManager;

    /**
     * Goes foreground with a null notification only below API 18; on newer versions it does
     * nothing. Any exception is swallowed so that onCreate carries on.
     */
    private void startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT < 18) {
                int notifyId = 9527518;
                startForeground(notifyId, null);
            }
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Relies on notificationBar, which onCreate assigns, so it must not be called before the
     * service is created.
     */
    public void setNotificationVisible(boolean enabled) {
        notificationBar.setNotificationEnabled(enabled);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationInfo = new LocationInfoBean(this);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("country", locationInfo.getCountryOrDefault());
        // BootReceiver sets activeCount just before starting this service: 3 for the support-start
        // action and 2 for any other.
        paramMap.put("flag", MemoryBoostApplication.activeCount + "");
        MobclickAgent.onEvent(this, "create_support_service_count", paramMap);
        if (AdPreferences.getRemoteCacheState(this) == 1) {
            Intent i = new Intent(this, AdCacheService.class);
            startService(i);
        }
        if (AdPreferences.isWeatherServiceEnabled(this)) {
            Intent h = new Intent(this, WeatherService.class);
            startService(h);
        }
        lockManager = ScreenStateMonitor.getInstance(this);
        notificationBar = NotificationBarManager.getInstance(this);
        AppLockManager.getInstance().setContext(getApplicationContext());
        String lastSplashInterShowDay = (String) AppUtils.getConfigValue(this, "config",
                "splash_int_show_day", String.class, "");
        String today = AppUtils.getToday();
        int todaySplashInterShowCount = (int) AppUtils.getConfigValue(this, "config",
                "splash_int_show_count", Integer.class, 0);
        boolean newUserFlag = (boolean) AppUtils.getConfigValue(this, "config",
                "is_new_user", Boolean.class, true);
        // The interval starts at 10 seconds, and a positive stored value in seconds replaces it;
        // for example, a stored 5 becomes 5000 ms.
        adInterval = 10000;
        long reqInterval = AdPreferences.getAdReqInterval(this, 5);
        if (reqInterval > 0) {
            adInterval = reqInterval * 1000;
        }
        long serviceStartTime = (long) AppUtils.getConfigValue(this, "config",
                "service_int_loaded_time", Long.class, 0);
        if (System.currentTimeMillis() - serviceStartTime >= adInterval &&
                (todaySplashInterShowCount < 3 || StringUtil.isEmpty(lastSplashInterShowDay) ||
                        !lastSplashInterShowDay.equals(today))) {
            if (!newUserFlag) {
            }
        }
        startForegroundCompat();
        // Guarded so that registering again cannot make EventBus throw for a duplicate subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onResume(this);

        ScreenShotHelper.getInstance().startListen(getApplicationContext());
        com.gallabex.android.boost.ads.internal.wifi.WifiReceiver.register(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // true also removes the notification posted with startForeground.
        stopForeground(true);
        if (lockManager != null) {
            lockManager.release();
        }

        if (notificationBar != null) {
            notificationBar.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ScreenShotHelper.getInstance().stopListen();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ToggleHolder toggleHolder) {
        try {
            notificationBar.setNotificationEnabled(toggleHolder.getEnabled());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Hiding then showing cancels notification 10002 and queues a redraw 500 ms later, so the
        // bar is rebuilt about 1.5 s after the start command. The Handler is bound to the main
        // thread, where onStartCommand runs.
        if (AdConfigHelper.isNotificationBarEnabled(this)) {
            Handler cHandler = new Handler();
            cHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         setNotificationVisible(false);
                                         setNotificationVisible(true);
                                     }
                                 },
                    1000);
        }

        AppLockManager.getInstance().restoreLockIfEnabled();
        // The system does not recreate the service after killing it unless a new start request
        // arrives.
        return Service.START_NOT_STICKY;
    }
}
