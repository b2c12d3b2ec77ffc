/*
 * Builds package-name sets from scratch on each call: the default ignore set, which holds only
 * this app's prefix, and the system set read from PackageManager.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageUtil {

    /**
     * Packages ignored before the user chooses any: this app. A new set on every call.
     */
    public static Set<String> getDefaultPackages() {
        Set<String> set = new HashSet<String>();
        set.add(AppUtils.getPackagePrefix());
        return set;
    }

    /**
     * Installed packages flagged as system apps.
     */
    public static Set<String> getSystemPackages(Context context) {
        Set<String> set = new HashSet<String>();
        try {
            List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo info : apps) {
                // FLAG_SYSTEM marks apps on the system image, including ones the user has updated.
                // If PackageManager throws, the set gathered so far is returned, which may be
                // empty.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    set.add(info.packageName);
                }
            }
        } catch (Exception e) {
        }
        return set;
    }
}
