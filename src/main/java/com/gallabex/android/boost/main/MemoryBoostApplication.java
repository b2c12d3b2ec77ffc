/*
 * Sets up process-wide state when the app starts. onCreate stores the singleton and application
 * context in static fields, builds appCtx and sdkKey from remote ad preferences, and in the main
 * process only starts country-dependent ad config fetching. It then initializes Umeng,
 * AppInitializer, the Google Analytics tracker, the Facebook SDK and SdkInitializer, records a
 * first install time if none is stored, and starts two background services. The static getters let
 * other code reach the instance and context, which stay null until onCreate runs.
 */
package com.gallabex.android.boost.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.AppCtx;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gallabex.android.boost.ads.external.config.SdkInitializer;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.parse.GgclConfigFetcher;
import com.gallabex.android.boost.ads.internal.parse.LocationInfoFetcher;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.common.support.FlagMarkerC;
import com.gallabex.android.boost.common.util.AppInitializer;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.support.ProcessInfo;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.receiver.NotifyBackgroundService;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryBoostApplication extends Application {

    public static MemoryBoostApplication instance;

    private boolean trackingEnabled;

    private long lastCheckTime = 0;

    private long pollIntervalMs = 3000;

    private Map<String, List<ProcessInfo>> processGroups;

    private Set ignoredPackages;


    private HashSet whiteList;

    private boolean adEnabled;

    private long lastAdTime;

    public static boolean debugMode;

    public static ArrayList<RunningProcessBean> runningProcesses;

    private static void initAds(final Context context) {
        LocationInfoBean locationInfoBean = new LocationInfoBean(context);
        String country = locationInfoBean.getCountry();
        // For countries that StringUtil.isTargetCountry accepts, location info is fetched first
        // and the GgclConfigFetcher fetch is delayed by 500 ms on a Handler; for any other country
        // the config is fetched at once.
        if (StringUtil.isTargetCountry(country)) {
            LocationInfoFetcher.getInstance(context).fetchLocationInfo();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fetcher gets the context plus the simple name of the application class.
                    GgclConfigFetcher.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).fetchGgclConfig();
                }
            }, 500);
        } else {
            GgclConfigFetcher.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).fetchGgclConfig();
        }

        // The lock activity state is reset to false on every start of the main process, before
        // AppUtils.initLocalState runs.
        AdPreferences.setLockActState(context, false);
        AppUtils.initLocalState(context);
    }

    /**
     * Posts a FlagMarkerC on the default EventBus, reaching every subscriber registered for that
     * event type.
     */
    public static void postRefreshEvent() {
        EventBus.getDefault().post(new FlagMarkerC());
    }

    public static String currentProcessName;

    public static MemoryBoostApplication getInstance() {
        return instance;
    }



    public SharedPreferences getPrefs() {
        // The preferences file is named after the package plus ".preferences" and opened in
        // private mode; it requires onCreate to have set appContext first.
        return getSharedPreferences(getAppContext().getPackageName() + ".preferences", Context.MODE_PRIVATE);
    }

    public Map<String, List<ProcessInfo>> getProcessGroups() {
        return processGroups;
    }

    public HashSet getWhiteList() {
        // The set is created on the first request and reused after that, so this getter never
        // returns null and later additions persist.
        if (whiteList == null) {
            whiteList = new HashSet();
        }

        return whiteList;
    }

    public Set getIgnoredPackages() {
        return ignoredPackages;
    }

    public static AppCtx appCtx;

    public static String sdkKey;

    public static int pendingCount;



    private Tracker tracker;

    public static Context getAppContext() {
        return appContext;
    }

    public static Context appContext;


    private long lastSyncTime = 0L;


    /**
     * Both services are started from the application context on every process start.
     */
    private void startBackgroundServices() {
        startService(new Intent(appContext, MemoryBoostSupportService.class));
        startService(new Intent(appContext, NotifyBackgroundService.class));
    }

    /**
     * A NoClassDefFoundError from the analytics library is caught and printed so that app start
     * continues.
     */
    private void initAnalytics() {
        try {
            MobclickAgent.setScenarioType(MemoryBoostApplication.appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.c(false);
            MobclickAgent.a(true);
            MobclickAgent.b(false);

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }


    public long getLastAdTime() {
        return lastAdTime;
    }

    public void setLastAdTime(long lastAdTime) {
        this.lastAdTime = lastAdTime;
    }

    public static int launchCount;

    public static int activeCount = 0;

    /**
     * 记录App中每个Activity每次展示的时间
     * @param screenName
     */
    public synchronized void trackScreen(String screenName) {
        // A screen view is sent only when getTracker returns a tracker; with GA disabled the call
        // does nothing.
        Tracker tracker = getTracker();
        if(tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    public void onProcessListChanged(List runningAppList) {
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }


    public long getInstallTime() {
        PackageInfo packageInfo;
        long time = 0;
        try {
            // Reads the first install time from PackageManager and returns 0 if the package lookup
            // fails; this is separate from the install time kept in AdPreferences.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            time = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return time;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    /**
     * 获取GA的Tracker
     * @return Tracker
     */
    synchronized public Tracker getTracker() {
        // The tracker is built once under the instance lock, and only if AppUtils.isGaEnabled;
        // otherwise null is returned, and a later call builds it if GA is then enabled. Hits are
        // dispatched locally every 1800 seconds.
        if (tracker == null) {
            if (AppUtils.isGaEnabled()) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                analytics.setLocalDispatchPeriod(1800);
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                tracker.enableExceptionReporting(true);
            }
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance  = this;
        appContext = getApplicationContext();

        // appCtx is built from the remote ad preferences before the rest of setup because the
        // Facebook initialization below uses it.
        appCtx = AppCtx.newInstance(getApplicationContext(), AdPreferences.getRemoteApnoState(getApplicationContext()));

        sdkKey =  AdPreferences.getRemoteApidState(getApplicationContext());

        String processname = AppUtils.getProcessName(appContext);
        // Ad setup runs only in the main process; other processes of the app skip it but still run
        // everything below.
        if (processname.equalsIgnoreCase(AppUtils.getMainProcessName())) {

            initAds(appContext);

        }

        // These static values are reset on every process start.
        debugMode = false;
        runningProcesses = null;
        initAnalytics();

        AppInitializer.initialize(this);

        // Calling getTracker here creates the tracker early when GA is enabled.
        getTracker();

        FacebookSdk.sdkInitialize(appCtx, AdPreferences.getRemoteApidState(appContext));
        AppEventsLogger.activateApp(appCtx);

        SdkInitializer.init(this);

        // MainActivity.onCreate makes the same check; this one runs first because
        // Application.onCreate precedes any activity.
        if (AdPreferences.getInstallTime(appContext) == 0) {
            long installTime = System.currentTimeMillis();
            AdPreferences.setInstallTime(appContext, installTime);
        }

        startBackgroundServices();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

}
