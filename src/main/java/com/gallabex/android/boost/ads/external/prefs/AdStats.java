package com.gallabex.android.boost.ads.external.prefs;

import android.content.Context;
import android.content.pm.AppCtx;
import android.util.Log;

import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.model.AdProvider;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Static analytics facade. init must run before any log call, because every event reads
 * locationInfo and appContext.
 */
public class AdStats {

    public static Context appContext;
    private static LocationInfoBean locationInfo;
    private static final String tag = AdStats.class.getSimpleName();

    public static void init(Context context) {
        appContext = context;
        locationInfo = new LocationInfoBean(appContext);
    }

    /**
     * 针对某一个广告位开始加载
     *
     * @param sceneid
     * @param partner
     * @param formatid
     */
    public static void logLoadCount(int sceneid, int partner, int formatid) {
        // Example: logLoadCount(1, 3, 4) sends "main_admob_int_load_count". Ids with no case
        // become "unknown", so different unmatched ids share one event name.
        logEvent(getSceneName(sceneid) + "_" + getNetworkName(partner) + "_" + getFormatName(formatid) + "_load_count");
    }

    /**
     * 针对某一个广告位开始显示
     *
     * @param sceneid
     * @param partner
     * @param formatid
     */
    public static void logShowCount(int sceneid, int partner, int formatid, long showTime) {
        // A nonzero showTime marks the show as a repeat. Zero sends no duplicate attribute.
        logDuplicate(getSceneName(sceneid) + "_" + getNetworkName(partner) + "_" + getFormatName(formatid) + "_show_count", showTime != 0);
    }


    /**
     * 针对某一个广告失败发出的事件
     * 输出显示的界面，loader名称，广告格式等
     *
     * @param sceneid
     * @param partner
     * @param formatid
     * @param error
     */
    public static void logErrorCount(int sceneid, int partner, int formatid, String error) {
        logErrorEvent(getSceneName(sceneid) + "_" + getNetworkName(partner) + "_" + getFormatName(formatid) + "_error_count", error);
    }


    /**
     * 针对某一个广告位发出的事件
     * 输出显示的界面，loder名称，广告格式等
     *
     * @param sceneid
     * @param partner
     * @param formatid
     */
    public static void logDismissCount(int sceneid, int partner, int formatid) {
        // This only writes to the local log. No analytics event is sent for dismissals.
        String scene = getSceneName(sceneid);
        String pt = getNetworkName(partner);
        String fm = getFormatName(formatid);

        String event = scene + "_" + pt + "_" + fm + "_dismiss_count";

        Log.e(tag, event);
    }


    /**
     * 针对某一个广告位发出的事件
     * 当点击广告的时候发送
     *
     * @param sceneid
     * @param partner
     * @param formatid
     */
    public static void logClickCount(int sceneid, int partner, int formatid) {
        logEvent(getSceneName(sceneid) + "_" + getNetworkName(partner) + "_" + getFormatName(formatid) + "_click_count");
    }



    /**
     * 总广告加载分析
     */
    public static void logTotalLoaded(AdProvider provider) {
        // Sends two events: one keyed by network here, and one keyed by scene through logAdEvent.
        // Example: partner 2 at position 10 yields "fb_total_loaded_count" and
        // "splash_total_loaded_count".
        String network = getNetworkName(provider.getSource().getPlatform());
        String event = network + "_total_loaded_count";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountryOrDefault());
        map.put("position", getSceneName(provider.getPosition()));
        MobclickAgent.onEvent(appContext, event, map);
        logAdEvent(provider, "_total_loaded_count");
    }

    /**
     * 总广告点击分析
     */
    public static void logTotalClick(AdProvider provider) {
        String network = getNetworkName(provider.getSource().getPlatform());
        String event = network + "_total_click_count";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountryOrDefault());
        map.put("position", getSceneName(provider.getPosition()));
        MobclickAgent.onEvent(appContext, event, map);
        logAdEvent(provider, "_total_click_count");
    }

    /**
     * 总广告展示分析
     */
    public static void logTotalDisplay(AdProvider provider) {
        String network = getNetworkName(provider.getSource().getPlatform());
        String event = network + "_total_display_count";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountryOrDefault());
        // The duplicate attribute is added only when the provider has a cool-down. Otherwise the
        // key is absent rather than set to "false".
        if (!provider.hasNoCoolDown()) {
            map.put("duplicate", "" + true);
        }
        map.put("position", getSceneName(provider.getPosition()));
        MobclickAgent.onEvent(appContext, event, map);
        logAdEvent(provider, "_total_display_count");
    }



    /**
     * 总广告失败分析
     */
    public static void logTotalError(AdProvider provider, String error) {
        String network = getNetworkName(provider.getSource().getPlatform());
        String event = network + "_total_error_count";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountryOrDefault());
        map.put("ErrorCode", error);
        map.put("position", getSceneName(provider.getPosition()));
        MobclickAgent.onEvent(appContext, event, map);
        logAdEvent(provider, "_total_error_count");
    }

    /**
     * 按广告位记录带来源的事件
     */
    private static void logAdEvent(AdProvider provider, String suffix) {
        // Scene-prefixed counterpart of the network-level total events. The network name moves
        // into the "source" attribute.
        String event = getSceneName(provider.getPosition()) + suffix;
        Log.e(tag, event);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountryOrDefault());
        map.put("source", getNetworkName(provider.getSource().getPlatform()));
        MobclickAgent.onEvent(appContext, event, map);
    }

    /**
     * 记录广告替换Context的信息
     */
    public static void logAdReplaceContext(Class<?> c, String method, int position) {
        // Reads MemoryBoostApplication.appCtx instead of appContext and never touches
        // locationInfo, so this method does not depend on init.
        AppCtx appCtx = MemoryBoostApplication.appCtx;
        String executePkg = appCtx.getPackageName();
        if (StringUtil.isEmpty(executePkg)) {
            executePkg = appCtx.getPackageName();
        } else {
            // A non-empty package name is reported as read back from a new AppCtx built for that
            // name. An empty one is reported unchanged.
            AppCtx ctx = AppCtx.newInstance(appCtx, executePkg);
            executePkg = ctx.getPackageName();
        }
        String event = "ad_replace_context_info";
        String pos = getSceneName(position);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Class_Method", c.getSimpleName() + "_" + method);
        map.put("AdPosition", pos);
        map.put("packageName", executePkg);
        MobclickAgent.onEvent(appCtx, event, map);
    }


    /**
     * 广告位记录
     *
     * @param event 事件词其
     */
    public static void logEvent(String event) {

        // Logged at error level every time, independent of the DebugLog flag.
        Log.e(tag, event);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(appContext, event, map);
    }

    /**
     * 广告位出错记录
     *
     * @param event 事件词其
     * @param error 错误事件
     */
    public static void logErrorEvent(String event, String error) {

        Log.e(tag, event + " --- e:" + error);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("adError", error);
        map.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(appContext, event, map);
    }

    public static void logDuplicate(String event, boolean duplicate) {

        // The "duplicate" key is present only when true, so readers must treat its absence as
        // false.
        Log.e(tag, event + " --- [duplicate]:" + duplicate);

        HashMap<String, String> map = new HashMap<String, String>();
        if (duplicate) {
            map.put("duplicate", "" + duplicate);
        }
        map.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(appContext, event, map);
    }

    public static String getSceneName(int id) {
        // Ids without a case, such as 2, 5 or 15, map to "unknown". Ids 28 to 33 are the same
        // animation scenes listed in AdPositionFilter.
        String name = "unknown";
        switch (id) {
        case 1:
            name = "main";
            break;

        case 3:
            name = "pb";
            break;

        case 4:
            name = "jc";
            break;

        case 6:
            name = "quick";
            break;

        case 7:
            name = "lock";
            break;

        case 8:
            name = "appclean";
            break;

        case 9:
            name = "unlock";
            break;

        case 10:
            name = "splash";
            break;

        case 11:
            name = "finish";
            break;

        case 12:
            name = "appmanager";
            break;
        case 13:
            name = "applock";
            break;
        case 14:
            name = "finishback";
            break;
        case 20:
            name = "phone";
            break;
        case 21:
            name = "sms";
            break;
        case 22:
            name = "wifi";
            break;
        case 23:
            name = "weather";
            break;
        case 24:
            name = "weather_close";
            break;
        case 28:
            name = "clean_anim";
            break;

        case 29:
            name = "clean_result_anim";
            break;

        case 30:
            name = "boost_anim";
            break;

        case 31:
            name = "boost_result_anim";
            break;

        case 32:
            name = "splash_bottom";
            break;

        case 33:
            name = "boost_anim2";
            break;

        case 40:
            name = "video";
            break;

        case 41:
            name = "video_int";
            break;

        case 42:
            name = "camera";
            break;

        case 43:
            name = "camera_int";
            break;

        case 44:
            name = "screenshot";
            break;

        case 45:
            name = "screenshot_int";
            break;

        case 46:
            name = "charge";
            break;

        case 47:
            name = "charge_int";
            break;

        case 2003:
            name = "other_enter";
            break;

        case 2004:
            name = "other_exit";
            break;

        }
        return name;
    }

    public static String getNetworkName(int id) {
        // These ids match the partner cases in AdUnitIdResolver. Ids 0, 12 and 13 have names here
        // but resolve to no unit id there.
        String name = "unknown";
        switch (id) {
        case 0:
            name = "none";
            break;
        case 1:
            name = "ziyou";
            break;
        case 2:
            name = "fb";
            break;
        case 3:
            name = "admob";
            break;
        case 8:
            name = "fb2";
            break;
        case 9:
            name = "admob2";
            break;
        case 11:
            name = "adx";
            break;
        case 12:
            name = "fb3";
            break;
        case 13:
            name = "adx2";
            break;
        case 14:
            name = "mopub";
            break;


        }
        return name;
    }



    public static String getFormatName(int id) {
        // Only 1 to 4 are named. Style 4 is also the value that picks the other MoPub unit id in
        // AdUnitIdResolver.
        String name = "unknown";
        switch (id) {
        case 1:
            name = "banner";
            break;
        case 2:
            name = "bigbanner";
            break;
        case 3:
            name = "native";
            break;
        case 4:
            name = "int";
            break;

        }
        return name;
    }

}
