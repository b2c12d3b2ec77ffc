/*
 * Fetches the geo-IP answer on a worker thread and caches the raw JSON text under "location_info"
 * in the remote preferences file. The old text stays whenever the answer is missing, unparsable or
 * has no "country" key. getInstance keeps one instance per application context, and each
 * fetchLocationInfo call starts a new thread.
 */
package com.gallabex.android.boost.ads.internal.parse;

import android.content.Context;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.request.HttpFetcher;

import org.json.JSONObject;

/**
 * Fetches the geo-IP answer from R.string.ads_location_url and stores its text where
 * LocationInfoBean reads it, only when it is a JSON object with a "country".
 */
public class LocationInfoFetcher implements Runnable {

    private static LocationInfoFetcher instance;
    private final Context context;

    private LocationInfoFetcher(Context context) {
        this.context = context;
    }

    public static synchronized LocationInfoFetcher getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocationInfoFetcher(app);
        }
        return instance;
    }

    public void fetchLocationInfo() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        String body = new HttpFetcher(context, context.getString(R.string.ads_location_url), null).fetch();
        try {
            // The body is parsed only to test for the country key; the text is stored unchanged,
            // so readers parse it again. A body that is not a JSON object throws into the catch
            // and is not stored.
            if (body != null && new JSONObject(body).has("country")) {
                context.getSharedPreferences(AdPreferences.REMOTE_FILE, Context.MODE_PRIVATE)
                        .edit().putString("location_info", body).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
