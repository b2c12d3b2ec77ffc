/*
 * Gathers the package sets a boost skips: a fixed base of core system names plus this app, the
 * whitelist from PackageWhitelist, and every installed system package from PackageUtil.
 * FileScanner.isWhitelisted checks the first two.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;

import com.gallabex.android.boost.common.support.PackageWhitelist;

import java.util.HashSet;
import java.util.Set;

/**
 * Package sets a boost never kills. Each call returns a new set.
 */
public class PackageLists {

    /**
     * Core system processes and this app.
     */
    public static Set<String> getBaseList() {
        Set<String> set = new HashSet<String>();
        set.add("android");
        set.add("system");
        set.add("system_server");
        set.add("com.android.phone");
        set.add("com.android.systemui");
        set.add("com.android.settings");
        set.add(AppUtils.getPackagePrefix());
        return set;
    }

    public static Set<String> getWhiteList() {
        return PackageWhitelist.getWhitelist();
    }

    public static Set<String> getProtectedList(Context context) {
        return PackageUtil.getSystemPackages(context);
    }
}
