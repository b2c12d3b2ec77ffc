// Stand-in for Facebook's core SDK (com.facebook.FacebookSdk): only the members the app calls; no network.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context, String appId) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        // Null before sdkInitialize; the real SDK throws.
        return applicationContext;
    }
}
