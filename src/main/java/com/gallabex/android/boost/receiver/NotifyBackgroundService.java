/*
 * Keeps one wakeup alarm set REMIND_INTERVAL ahead in elapsed real time, so neither deep sleep nor
 * wall-clock changes move it. Each start of the service re-arms it from that moment, and
 * destroying the service removes it.
 */
package com.gallabex.android.boost.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Schedules the next clean reminder: AlarmReceiver fires after REMIND_INTERVAL and starts this
 * service again, which sets the next alarm.
 */
public class NotifyBackgroundService extends Service {
    public static final long REMIND_INTERVAL = 8 * AlarmManager.INTERVAL_HOUR;

    private PendingIntent reminderIntent() {
        // Request code 0, no extras and flags 0 produce a matching PendingIntent on every call.
        // This is what lets onDestroy cancel the alarm that onStartCommand set.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // set() replaces the pending alarm with the same PendingIntent, so one reminder is pending.
        aMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + REMIND_INTERVAL, reminderIntent());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        aMgr.cancel(reminderIntent());
        super.onDestroy();
    }
}
