/*
 * Shows the network name from the launch intent and a live download-speed readout, with ad slots.
 * onCreate records a starting byte count and time, then posts speedUpdater, which reposts itself
 * every second on the main-thread handler until onDestroy removes it. Slot 22 is shown in onResume
 * and destroyed in onDestroy. Slot 10 is requested in onCreate and, when the wifi-ad preference is
 * on, cached and reloaded at destroy. Each creation sends an analytics event tagged with the
 * country.
 */
package com.gallabex.android.boost.ads.internal.wifi;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.util.Logger;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WifiActivity extends BaseActivity {
    private TextView speedText;
    private final String tag = getClass().getSimpleName();
    private Handler handler;
    private ViewGroup adContainer;
    private long lastTotalBytes = 0;
    private long lastTimeMillis = 0;
    /**
     * Once a second, shows received bytes per second as the byte delta times 1000 divided by the
     * elapsed ms. For example, 512,000 bytes over 1000 ms shows 512,000 B/s formatted. onCreate
     * sets both last values before the first tick.
     */
    private Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            long totalBytes = getRxBytes();
            long currentTimeMillis = System.currentTimeMillis();
            long timespan = currentTimeMillis - lastTimeMillis;
            // A zero gap would divide by zero. Using the current epoch milliseconds as the divisor
            // instead gives a number in the trillions, so that tick shows about 0 B/s.
            if (timespan == 0) {
                timespan = currentTimeMillis;
            }
            // The first run is posted straight after onCreate sets the baselines, so its interval
            // is only a few milliseconds.
            long speed = (totalBytes - lastTotalBytes) * 1000 / timespan;
            speedText.setText(Formatter.formatFileSize(getApplicationContext(), speed) + "/s");
            lastTimeMillis = currentTimeMillis;
            lastTotalBytes = totalBytes;
            handler.postDelayed(this, 1000);
        }
    };

    // Reports 0 when traffic statistics are not supported on the device
    private long getRxBytes() {
        // Support is tested on this app's uid counter, but the value returned is the device-wide
        // total of received bytes.
        if (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return TrafficStats.getTotalRxBytes();
    }
    private void loadWifiAd() {
        boolean isServerOpen = AdPreferences.isWifiAdOpen(getApplicationContext());
        Logger.debug(tag," remote_wifi_ad " + (isServerOpen?"open":"close"));
        if (isServerOpen) {
            // Same pattern as the weather screen: once slot 10 is cached it is destroyed and
            // loaded again.
            AdCacheService.cacheAd(10, getApplicationContext(), new AdManager.CacheCallback() {
                @Override
                public void onCached() {
                    AdCacheService.destroyAd(10);
                    AdCacheService.loadAd(10);
                }
            });
        }
    }
    public void close(View view){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdCacheService.loadAd(22);
        AdCacheService.loadAd(10);
        setContentView(R.layout.activity_wifi);
        Intent intent = getIntent();
        // A missing extra gives null, which TextView shows as empty text.
        String name = intent.getStringExtra("wifi_name");
        TextView textView = (TextView)findViewById(R.id.tv_number);
        textView.setText(name);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);

        speedText = (TextView)findViewById(R.id.tv_body);
        handler = new Handler();
        // The baselines must be set before the first post; otherwise the first delta would count
        // every byte since boot over a span measured from the epoch.
        lastTotalBytes = getRxBytes();
        lastTimeMillis = System.currentTimeMillis();
        handler.post(speedUpdater);
        LocationInfoBean locationInfoBean = new LocationInfoBean(this);
        Map<String, String> map = new HashMap<>();
        map.put("country", locationInfoBean.getCountryOrDefault());
        // The event name includes the runtime class name, e.g.
        // "enter_WifiActivity_activity_count".
        MobclickAgent.onEvent(this,"enter_" + getClass().getSimpleName() + "_activity_count",map);

    }

    @Override
    protected void onDestroy() {
        loadWifiAd();
        AdCacheService.destroyAd(22);
        // Stops the self-reposting runnable, which would otherwise keep firing and updating views
        // after destroy.
        handler.removeCallbacks(speedUpdater);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdCacheService.showAd(22, adContainer);
    }
}
