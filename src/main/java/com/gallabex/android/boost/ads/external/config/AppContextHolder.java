package com.gallabex.android.boost.ads.external.config;

import android.content.Context;

/**
 * 存储Application的Context对象。
 */
public class AppContextHolder {
    /**
     * Null until SdkInitializer.init runs, so reads before that get null.
     */
    public static Context appContext = null;
}
