package com.gallabex.android.boost.ads.external.config;

import android.content.Context;

import com.kuklu.nativeads.j;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.external.prefs.AdStats;
import com.mopub.common.MoPub;
import com.umeng.analytics.MobclickAgent;

/**
 * 预初始化第三方SDK的类。
 */
public class SdkInitializer {
    /** 初始化函数 */
    public static void init(Context context) {
    	// Stored first, so every later step, including AdStats, receives the application context
    	// rather than the caller's context.
    	AppContextHolder.appContext = context.getApplicationContext();
        initAnalytics(AppContextHolder.appContext);
        AdStats.init(AppContextHolder.appContext);

        // Location passed to MoPub is truncated to 4 decimal digits.
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        MoPub.setLocationPrecision(4);
        // Called for effect only; its return value is unused.
        AdPreferences.getAndroidId(AppContextHolder.appContext);
        j.a(context);
    }

    private static void initAnalytics(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.c(false);
        MobclickAgent.a(true);
        MobclickAgent.b(false);
    }
}
