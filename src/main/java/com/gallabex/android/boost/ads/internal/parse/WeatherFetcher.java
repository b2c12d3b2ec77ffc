/*
 * Fetches the weather for the cached country on a worker thread and caches a valid answer under
 * weather_info in preference_file_config. It then posts that answer to the callback on the main
 * thread. The country comes from LocationInfoBean, so a location fetched earlier decides the
 * query; otherwise its default country is used. The enum singleton holds no state, and each call
 * starts its own thread named WeatherFetcher.
 */
package com.gallabex.android.boost.ads.internal.parse;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.config.AppContextHolder;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.request.HttpFetcher;

import org.json.JSONObject;

/**
 * Fetches the weather from the server in the weather_url setting on a worker thread, stores the
 * answer where AppUtils.getCachedWeather reads it and hands it to the callback on the main thread.
 * A failed fetch keeps the old cache and never calls back.
 */
public enum WeatherFetcher {
    INSTANCE;

    public interface WeatherCallback {
        void onWeatherLoaded(String weatherInfo);
    }

    private static final String PREFS = "preference_file_config";
    private static final String KEY_WEATHER = "weather_info";

    public void fetchWeather(final WeatherCallback callback) {
        final Context context = AppContextHolder.appContext;
        // With no application context in AppContextHolder, nothing is fetched and the callback
        // never runs.
        if (context == null) {
            return;
        }
        // Uri.encode escapes the country, so a value containing spaces or ampersands stays one
        // query parameter.
        final String url = context.getString(R.string.weather_url) + "?country="
                + Uri.encode(new LocationInfoBean(context).getCountryOrDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = new HttpFetcher(context, url, null).fetch();
                if (!isWeather(body)) {
                    return;
                }
                // The cache is written before the callback is posted, so a callback that reads
                // AppUtils.getCachedWeather already sees the new text.
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(KEY_WEATHER, body).commit();
                if (callback != null) {
                    // Posting to the main looper lets the callback touch views; a null callback
                    // still refreshes the cache.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWeatherLoaded(body);
                        }
                    });
                }
            }
        }, "WeatherFetcher").start();
    }

    private static boolean isWeather(String body) {
        try {
            // A body counts as weather only when it is a JSON object with a non-empty "data"
            // value. optString gives an empty string for a missing key, and text that is not JSON
            // throws into the false branch.
            return body != null && !TextUtils.isEmpty(new JSONObject(body).optString("data"));
        } catch (Exception e) {
            return false;
        }
    }
}
