/*
 * Listens for connectivity changes once register() is called. After a Wi-Fi or mobile-data
 * connection it opens WifiActivity three seconds later, at most once per configured interval. The
 * last-show time in AdPreferences is the shared state: register() sets it to now, so the first
 * screen waits a full interval, and each show resets it. Nothing is shown while the wifi-server
 * preference is off.
 */
package com.gallabex.android.boost.ads.internal.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;

public class WifiReceiver extends BroadcastReceiver {
    private final String tag = getClass().getSimpleName();

    private void showWifiActivity(final Context context, final String ssid) {
        boolean showWifi =isIntervalElapsed(context);
        if (showWifi) {
            // The timestamp is written before the 3 s delay, so another broadcast in that window
            // is already throttled.
            AdPreferences.setWifiLastShowTime(context,System.currentTimeMillis());
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, WifiActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("wifi_name", ssid);
                    context.startActivity(intent);
                }
            }, 3000);

        }
    }

    public static void register(Context context){
        // Setting the last-show time to now means no screen appears until one full interval after
        // registration.
        AdPreferences.setWifiLastShowTime(context,System.currentTimeMillis());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        WifiReceiver wifiReceiver = new WifiReceiver();
        // The receiver is registered dynamically against the given context, so it receives
        // broadcasts only while that registration lasts.
        context.registerReceiver(wifiReceiver, filter);
    }
    public boolean isIntervalElapsed(Context context){
        boolean intervalElapsed = false;
        boolean WifiIsServerOpen = AdPreferences.isWifiServerOpen(context);
        Log.e(tag,"wifi isServerOpen : " + WifiIsServerOpen);
        if (WifiIsServerOpen){
            int WifiIntervaltime =  AdPreferences.getWifiIntervalTime(context);
            Log.e(tag,"WifiIntervaltime : " + WifiIntervaltime);
            long lastShowTime = AdPreferences.getWifiLastShowTime(context);
            // The interval is in seconds and the gap must be strictly greater: with 1800,
            // 1,800,000 ms since the last show is still too early.
            intervalElapsed = (System.currentTimeMillis() - lastShowTime) > WifiIntervaltime * 1000;
        }
        return intervalElapsed;
    }
    @Override
    public void onReceive(final Context context, Intent intent) {
        //拿到手机的ConnectivityManager这个管理者对象
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        Log.e(tag,"CONNECTIVITY_ACTION");
        // Returns null when no network is active, which leads to the final branch.
        networkInfo = cm.getActiveNetworkInfo();
        //当有网络连接的时候
        if (null != networkInfo) {
            if (networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.e(tag, "当前WiFi连接可用 ");
                    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    // The SSID is passed to the activity exactly as the framework reports it.
                    final String SSID = wifiInfo.getSSID();
                    Log.e(tag, "连接到网络 SSID " + SSID);
                    showWifiActivity(context, SSID);
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.e(tag, "当前移动网络连接可用 ");
                    // A mobile connection shows the literal label "mobile network" as its name;
                    // other connection types show nothing.
                    showWifiActivity(context, "mobile network");
                }
            } else {
                Log.e(tag, "当前没有网络连接，请确保你已经打开网络 ");
            }
        } else {
            Log.e(tag, "网络关闭 ");
        }
    }
}
