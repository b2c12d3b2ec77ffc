package com.gallabex.android.boost.without.lock.overlay;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the vendor ROMs that have their own overlay permission screens. Stock Android is none.
 */
public class RomDetector {

    private static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean manufacturerIs(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei");
    }

    public static boolean isMeizu() {
        return manufacturerIs("meizu");
    }

    public static boolean isQiku() {
        return manufacturerIs("qiku") || manufacturerIs("360");
    }
}
