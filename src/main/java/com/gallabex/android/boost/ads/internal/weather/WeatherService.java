/*
 * Drives a periodic weather loop through a one-shot alarm. On each start, when the weather-server
 * preference is on, it starts a fetch with no callback and sets a wakeup alarm for the configured
 * interval ahead. That alarm broadcasts to WeatherReceiver, which starts this service again.
 * onDestroy cancels the pending alarm, and binding returns an empty binder.
 */
package com.gallabex.android.boost.ads.internal.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.otherapp.OtherAppAdManager;
import com.gallabex.android.boost.ads.internal.parse.WeatherFetcher;

public class WeatherService extends Service{
    /**
     * Declares no methods; it only gives clients something to bind to.
     */
    public class LocalBinder extends Binder {
    }

    private final IBinder binder = new LocalBinder();
    private static final String TAG = WeatherService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Extras are not part of intent matching, so this plain intent with request code 0 matches
        // the alarm set in onStartCommand, and cancel removes it.
        Intent intent = new Intent(this, WeatherReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        aMgr.cancel(pendingIntent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // With the preference off no alarm is set, so the loop stops until the service is started
        // again.
        if (!AdPreferences.isWeatherServerOpen(getApplicationContext())) {
            result = super.onStartCommand(intent, flags, startId);
        } else {
            WeatherFetcher.INSTANCE.fetchWeather(null);
            AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The interval preference is in seconds on the elapsed-realtime clock, which keeps
            // counting during sleep; 3600 fires one hour from now. Multiplying by 1000L keeps the
            // product long.
            final long updateTime = (SystemClock.elapsedRealtime()
                    + AdPreferences.getWeatherIntervalTime(getApplicationContext()) * 1000L);

            Intent i = new Intent(this, WeatherReceiver.class);
            String pkgName = OtherAppAdManager.getTargetPackage(getApplicationContext());
            // WeatherReceiver reads this flag when the alarm fires, to choose between only
            // restarting the service and also showing the weather screen.
            boolean hasManufactoryAds = OtherAppAdManager.containsPackage(getApplicationContext(), pkgName);
            i.putExtra("containsPkg", hasManufactoryAds);

            // UPDATE_CURRENT puts this run's containsPkg into a PendingIntent that still exists.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // set() fires once; the next alarm exists only because this service is started again.
            aMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, updateTime, pendingIntent);
            result = super.onStartCommand(intent, flags, startId);
        }
        return result;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
