/*
 * Builds a fresh list on every call of the package names whose processes a clean leaves running:
 * this app's prefix from AppUtils plus four fixed platform package names.
 */
package com.gallabex.android.boost.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JunkConfig {

    /**
     * Packages whose processes are kept: this app and the Google services others rely on.
     */
    public static Collection<String> getKeepPackages() {
        List<String> list = new ArrayList<String>();
        list.add(AppUtils.getPackagePrefix());
        list.add("com.google.android.gms");
        list.add("com.google.android.gsf");
        list.add("com.google.process.gapps");
        list.add("com.android.vending");
        return list;
    }
}
