/*
 * Process-wide singleton that keeps the app's ongoing notification bar, id 10002, up to date. A
 * registered receiver records battery temperature, level, voltage and charging state, tracks a
 * countdown value and handles the close button. Most of these events queue message 1 on the
 * handler, which rebuilds the notification half a second later if the bar is still enabled in
 * settings. Each button in the remote view opens SplashActivity with the target screen as an
 * extra, and the close button broadcasts an action that turns the setting off. release clears the
 * instance so the next getInstance builds a fresh manager.
 */
package com.gallabex.android.boost.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.main.SettingActivity;
import com.gallabex.android.boost.main.SplashActivity;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;


public class NotificationBarManager {
    /**
     * Holds the manager built for the first service passed to getInstance, until release sets it
     * back to null.
     */
    private static NotificationBarManager instance = null;

    /**
     * Created by the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the manager, which is the main thread when the service's onCreate builds it.
     */
    class RefreshHandler extends Handler {
        final NotificationBarManager owner;

        RefreshHandler(NotificationBarManager owner){
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one sent. The setting is checked again when the message is
            // handled, so a redraw queued before the user turned the bar off does nothing.
            switch (msg.what) {
                case 1:
                    if (AdConfigHelper.isNotificationBarEnabled(MemoryBoostApplication.appContext)) {
                        owner.refreshNotification();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final BroadcastReceiver statusReceiver = new StatusReceiver(this);
    class StatusReceiver extends BroadcastReceiver {
        final NotificationBarManager owner;

        StatusReceiver(NotificationBarManager owner){
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only actions matched by the filter in the constructor arrive here, and the string
            // switch dispatches on them.
            switch (intent.getAction()) {
                case Intent.ACTION_BATTERY_CHANGED :
                    /* Get battery temperature */
                    owner.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    MemoryBoostApplication.pendingCount = owner.temperature;
                    // The raw extra is in tenths of a degree, and dividing by 10 until the value
                    // is at most 100 also copes with larger units: 315 becomes 31, and 3150
                    // becomes 315, then 31. Zero or negative values skip the loop, and
                    // pendingCount keeps the unscaled reading.
                    if (owner.temperature > 0) {
                        while (owner.temperature > 100) {
                            owner.temperature /= 10;
                        }
                    }

                    /* Get current battery level */
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Integer percent from level and scale; for example, level 45 of scale 50
                    // gives 90, and missing extras give 100 of 100, which is 100.
                    owner.batteryLevel = level * 100 / scale;

                    /* Get battery voltage */
                    int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    // Scales the reading to volts by its size: 3900 becomes 3.9, 390 becomes 3.9,
                    // and a value under 10, such as 4, stays 4.0.
                    if (voltage < 1000) {
                        if (voltage < 10) {
                            owner.voltage =  voltage / 1.0;
                        } else {
                            owner.voltage = voltage / 100.0;
                        }
                    } else {
                        owner.voltage = voltage / 1000.0;
                    }

                    /* Get charging state */
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // A full battery also counts as charging, and every other status, including
                    // unknown, clears it.
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_CHARGING :
                            owner.charging = true;
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL :
                            owner.charging = true;
                            break;
                        default :
                            owner.charging = false;
                    }

                    /* Get plugged state if it is charging */
                    if (owner.charging) {
                        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                        switch (chargePlug) {
                            case BatteryManager.BATTERY_PLUGGED_AC :
                                owner.plugged = true;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB :
                                owner.plugged = false;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS :
                                owner.plugged = false;
                                break;
                            default :
                                owner.plugged = false;
                        }
                    }
                    // Each update queues its own message, so several quick broadcasts rebuild the
                    // bar several times.
                    owner.handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case "stop_trickle_action" :
                    // Resets the countdown to its starting value of 15.
                    owner.trickleCountdown = 15;
                    owner.handler.sendEmptyMessageDelayed(1, 500);
                    break;
                case "update_countdown_action" :
                    // Takes the countdown from countdown_extra, or 0 when that extra is absent.
                    owner.trickleCountdown = intent.getIntExtra("countdown_extra", 0);
                    owner.handler.sendEmptyMessageDelayed(1,500);
                    break;
                case "com.gallabex.android.boost.ACTION_CLOSE_NOTIFY" :
                    // Turns the bar off in settings, so later queued redraws skip it, and logs a
                    // close event with the user's country.
                    SettingActivity.setNotificationEnabled(context, false);
                    LocationInfoBean locationInfo = new LocationInfoBean(context);
                    HashMap paramMap = new HashMap<String, String>();
                    paramMap.put("country", locationInfo.getCountryOrDefault());
                    MobclickAgent.onEvent(context, "notifybar_close_notification_count", paramMap);
                    break;
                case "com.notifications.intent.action.ButtonClick" :
                default:
                    break;
            }
        }
    }

    private Handler handler = new RefreshHandler(this);
    private MemoryBoostSupportService service;
    private MemoryBoostApplication app;

    private int batteryLevel;
    private int temperature;
    private int trickleCountdown = 15;
    private double voltage = 3.9;
    private boolean charging = false;
    private boolean plugged = false;
    /**
     * Never reassigned, so every rebuild passes the same when value of 0 to the builder.
     */
    private long notificationWhen = 0L;

    /**
     * The receiver is registered and the first redraw queued only on API 11 and above; below that
     * the manager never receives battery or close events.
     */
    private NotificationBarManager(MemoryBoostSupportService service) {
        this.service = service;
        app = (MemoryBoostApplication)service.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.notifications.intent.action.ButtonClick");
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        filter.addAction("com.gallabex.android.boost.ACTION_CLOSE_NOTIFY");
        if (Build.VERSION.SDK_INT >= 11) {
            this.service.registerReceiver(statusReceiver, filter);
            if (AdConfigHelper.isNotificationBarEnabled(this.service)) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    /**
     * Later calls return the existing manager and ignore their argument, so the manager stays tied
     * to the first service until release.
     */
    public static NotificationBarManager getInstance(MemoryBoostSupportService service) {
        if (instance != null) {
            return instance;
        } else {
            instance = new NotificationBarManager(service);
            return instance;
        }
    }

    /**
     * FLAG_ONE_SHOT allows each close PendingIntent to be sent only once.
     */
    private void setClosePendingIntent(RemoteViews remoteViews, int layoutId, int requestCode) {
        Intent intent = new Intent("com.gallabex.android.boost.ACTION_CLOSE_NOTIFY");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, requestCode,
                intent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews.setOnClickPendingIntent(layoutId, pendingIntent);
    }

    /**
     * Every button opens SplashActivity, not activityClz itself, and passes the target's simple
     * class name in the "to" extra with "from" set to toolbar. Distinct request codes keep the
     * PendingIntents apart, because intents that differ only in extras would otherwise share one.
     * FLAG_UPDATE_CURRENT refreshes the extras on each rebuild.
     */
    private void setActivityPendingIntent(RemoteViews remoteViews, Class<?> activityClz,
                                          int layoutId, int requestCode) {
        Intent intent = new Intent(service, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from", "toolbar");
        intent.putExtra("to", activityClz.getSimpleName());
        PendingIntent pendingIntent = PendingIntent.getActivity(service, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(layoutId, pendingIntent);
    }

    /**
     * Rebuilds the whole remote view each time and posts it under id 10002, replacing any
     * notification already shown with that id.
     */
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(this.notificationWhen);
        RemoteViews notificationRemoteView = new RemoteViews(service.getPackageName(),
                R.layout.notification_bar);

        notificationRemoteView.setImageViewResource(R.id.imageView, R.drawable.logo);
        notificationRemoteView.setTextViewText(R.id.optimize_text, service.getResources().getString(R.string.junk_clean));

        setActivityPendingIntent(notificationRemoteView, MainActivitySlide.class, R.id.liner_main, 1);
        setActivityPendingIntent(notificationRemoteView, PhoneBoostActivity.class, R.id.liner_memory_speed, 2);
        setActivityPendingIntent(notificationRemoteView, UserActivity.class, R.id.liner_app_manage, 3);
        setActivityPendingIntent(notificationRemoteView, JunkCleanActivity.class, R.id.liner_rubbish_clean, 5);

        // The app-lock button leads to password setup until applock_isfirst is stored as false,
        // and to password verification after that.
        boolean first = AppUtils.getConfigBoolean(service, "applock_isfirst", true);
        setActivityPendingIntent(notificationRemoteView, first ?
                SetPasswordActivity.class : PasswordVerifyActivity.class, R.id.liner_app_lock, 4);

        setClosePendingIntent(notificationRemoteView, R.id.notification_close, 10000);
        builder.setContent(notificationRemoteView);
        builder.setSmallIcon(R.drawable.logo);
        Notification notification = builder.build();
        // Overwrites the flags the builder set, leaving only FLAG_ONGOING_EVENT.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(10002, notification);
    }

    public void cancelNotification() {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(10002);
    }

    public void setNotificationEnabled(boolean enabled) {
        if (!enabled) {
            cancelNotification();
        } else {
            // A redraw is queued (after 500 ms) only above API 10, and refreshNotification draws
            // only above API 14, so enabling shows nothing on older versions.
            if (Build.VERSION.SDK_INT > 10) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    public void refreshNotification() {
        if (Build.VERSION.SDK_INT > 14) {
            try {
                showNotification();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops queued redraws so none reposts the bar after this. Unregistering throws if the
     * receiver was never registered (below API 11); that is ignored.
     */
    public void release() {
        // Cleared first so the next getInstance builds a new manager, which registers its receiver
        // again.
        instance = null;
        handler.removeMessages(1);
        cancelNotification();
        try {
            service.unregisterReceiver(statusReceiver);
        } catch (Exception ignored) {
        }
    }
}
