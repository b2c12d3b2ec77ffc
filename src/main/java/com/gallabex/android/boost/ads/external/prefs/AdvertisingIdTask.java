package com.gallabex.android.boost.ads.external.prefs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 获取Android的AdvertisingId。
 */
public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    Context context;

    public AdvertisingIdTask(Context ctx) {
        context = ctx;
    }

    /**
     * Runs the Play services lookup off the main thread. Any exception or error is swallowed, and
     * the initial value is returned.
     */
    @Override
    protected String doInBackground(Void... params) {
        String id = "";
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return id;
    }

}
