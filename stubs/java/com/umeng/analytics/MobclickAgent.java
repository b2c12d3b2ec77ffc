// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): only the members the app calls; records nothing.
// a/b/c(boolean) are the SDK's obfuscated setters.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static void setScenarioType(Context context, EScenarioType type) {}

    public static void onEvent(Context context, String eventId, Map<String, String> map) {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void onPageStart(String page) {}

    public static void onPageEnd(String page) {}

    public static void a(boolean on) {}

    public static void b(boolean on) {}

    public static void c(boolean on) {}
}
