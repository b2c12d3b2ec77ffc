/*
 * Downloads the remote config on a worker thread and spreads it over two stores. The "ggcl" array
 * replaces every placement row through the DAO, and each top-level boolean, number or string goes
 * into the AdPreferences remote file. getInstance keeps one fetcher per application context, and
 * each fetchGgclConfig call starts a new thread running run, so two calls can overlap. Nested
 * objects are not copied into preferences, and neither are arrays, including "ggcl" itself.
 */
package com.gallabex.android.boost.ads.internal.parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.db.OrmDBHelper;
import com.gallabex.android.boost.ads.internal.request.HttpFetcher;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Fetches the remote config from R.string.ads_config_url: a JSON object whose "ggcl" array holds
 * the placement rows and whose other keys are AdPreferences remote values. A failed fetch or a
 * body that is not such an object changes nothing.
 */
public class GgclConfigFetcher implements Runnable {

    private static GgclConfigFetcher instance;
    private final Context context;
    private final String appTag;

    private GgclConfigFetcher(Context context, String appTag) {
        this.context = context;
        this.appTag = appTag;
    }

    public static synchronized GgclConfigFetcher getInstance(Context context, String appTag) {
        Context app = context.getApplicationContext();
        // Only a change of application context builds a new fetcher; a call with a different
        // appTag but the same context gets the old instance and its old tag.
        if (instance == null || instance.context != app) {
            instance = new GgclConfigFetcher(app, appTag);
        }
        return instance;
    }

    public void fetchGgclConfig() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // The tag is appended as it stands, with no URL encoding, as the only query parameter.
        String url = context.getString(R.string.ads_config_url) + "?app=" + appTag;
        String body = new HttpFetcher(context, url, null).fetch();
        // With no body, the placement rows and remote values keep their previous contents.
        if (body == null) {
            return;
        }
        try {
            JSONObject config = new JSONObject(body);
            if (config.has("ggcl")) {
                // Rows are replaced before any preference is written. If a later step throws, the
                // new rows stay but no remote value is saved.
                OrmDBHelper.getHelper().getGgclDao().replaceAll(config.getJSONArray("ggcl"));
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    AdPreferences.REMOTE_FILE, Context.MODE_PRIVATE).edit();
            Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = config.get(key);
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Number) {
                    // Every JSON number is stored as a long, so 2.5 is saved as 2;
                    // AppUtils.getConfigValue converts it when another width is asked for.
                    editor.putLong(key, ((Number) value).longValue());
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                }
            }
            // commit blocks until the file is written, and this runs on the worker thread.
            editor.commit();
        } catch (Exception e) {
            // A parse or DAO error is only logged; values already put in the editor are dropped,
            // because commit is never reached.
            e.printStackTrace();
        }
    }
}
