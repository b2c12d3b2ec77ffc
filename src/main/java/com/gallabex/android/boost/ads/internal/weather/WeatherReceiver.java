/*
 * Handles the alarm broadcast that WeatherService schedules. When "containsPkg" is true it only
 * restarts WeatherService. Otherwise it opens WeatherActivity with cached weather, or with freshly
 * fetched weather when the cache is empty, and then restarts the service, which sets the next
 * alarm.
 */
package com.gallabex.android.boost.ads.internal.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallabex.android.boost.ads.internal.parse.WeatherFetcher;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.StringUtil;

public class WeatherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as false, so the weather screen is the default path.
        boolean containsPkg = intent.getBooleanExtra("containsPkg", false);
        if (containsPkg) {
            context.startService(new Intent(context, WeatherService.class));
        }else {
            String cacheWeather = AppUtils.getCachedWeather(context);
            if (StringUtil.isEmpty(cacheWeather)) {
                // The activity and the service start only inside this callback, so if the fetch
                // never calls back, no screen opens and no new alarm is set.
                WeatherFetcher.INSTANCE.fetchWeather(new WeatherFetcher.WeatherCallback() {
                    @Override
                    public void onWeatherLoaded(String weatherInfo) {
                        Intent activityIntent = new Intent(context, WeatherActivity.class);
                        activityIntent.putExtra("WeatherData", weatherInfo);
                        // NEW_TASK is needed because a receiver context is not an activity.
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(activityIntent);
                        context.startService(new Intent(context, WeatherService.class));

                    }
                });
            } else {
                Intent activityIntent = new Intent(context, WeatherActivity.class);
                activityIntent.putExtra("WeatherData", cacheWeather);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
                context.startService(new Intent(context, WeatherService.class));
            }
        }
    }
}
