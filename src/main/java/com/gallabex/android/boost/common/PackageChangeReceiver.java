/*
 * Keeps the local service's package-label map current. A removal drops the package's entry, and an
 * install adds the package name with its application label, or an empty label if the lookup fails.
 * Nothing happens until the service reference is set and the label cache has loaded.
 */
package com.gallabex.android.boost.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageChangeReceiver extends BroadcastReceiver {

    public MemoryBoostLocalService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (service != null) {
            if (service.cacheLoaded) {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    // The data string has the form package:<name>, so the part after the colon is
                    // the package name.
                    service.packageLabels.remove(intent.getDataString().split(":")[1]);
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    String pkgName = intent.getDataString().split(":")[1];
                    PackageManager packageManager = context.getPackageManager();
                    String appName = "";
                    try {
                        appName = packageManager.getApplicationLabel(
                                packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA))
                                .toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    service.packageLabels.put(pkgName, appName);
                }
            }
        }
    }
}
