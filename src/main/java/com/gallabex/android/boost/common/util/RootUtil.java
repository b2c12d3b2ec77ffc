/*
 * Calls PackageManager's hidden freeStorageAndNotify through reflection, since it is not part of
 * the public SDK. Any error, such as a missing method or a denied permission, is swallowed.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class RootUtil {

    /**
     * Asks the system to free all app caches (the hidden freeStorageAndNotify with the largest
     * request); ignored where the platform refuses.
     */
    public static void cleanSystemCache(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            // A null observer asks for no completion callback, so nothing here waits for the trim
            // to finish.
            method.invoke(pm, Long.MAX_VALUE, null);
        } catch (Throwable e) {
        }
    }
}
