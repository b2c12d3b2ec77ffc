/*
 * Shows weather parsed from a JSON string carried in the launching intent, over a randomly chosen
 * background, together with ad slots. onCreate requests slots 23 and 24, binds the views, then
 * sends the launch intent through onNewIntent, so the first launch and later intents share one
 * parsing path. onResume shows slot 23 in the ad container. onDestroy destroys slot 23 and, when
 * the weather-ad preference is on, caches slot 24 and then loads it again. Each creation also
 * sends an analytics event tagged with the device country.
 */
package com.gallabex.android.boost.ads.internal.weather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {

    private TextView humidityText;
    private TextView tempText;
    private TextView windText;
    private TextView mainText;
    private ViewGroup adContainer;
    private String tag = WeatherActivity.class.getSimpleName();
    private String weatherData;
    /**
     * Reads the "WeatherData" extra, an object whose "data" member is parsed again as JSON, so it
     * may be a nested object or a JSON string. A missing temp shows "0", missing humidity or wind
     * shows "----", and a missing main shows "Mist". An empty extra or a missing "data" leaves
     * every view unchanged. Malformed JSON throws, and onNewIntent catches it.
     */
    private void updateWeather(Intent intent) throws JSONException {
        weatherData = intent.getStringExtra("WeatherData");
        if (!TextUtils.isEmpty(weatherData)) {
            JSONObject weatherJson = new JSONObject(weatherData);
            if (weatherJson.has("data")) {
                String dataStr = weatherJson.optString("data");
                if (!TextUtils.isEmpty(dataStr)) {
                    JSONObject dataJson = new JSONObject(dataStr);
                    if (dataJson.has("temp")) {
                    // optInt coerces numeric strings and truncates decimals, so 21.7 shows "21"; a
                    // non-numeric value falls back to 0.
                    int temp = dataJson.optInt("temp", 0);
                    tempText.setText(temp + "");
                } else {
                    tempText.setText("0");
                }
                if (dataJson.has("humidity")) {
                    int humidity = dataJson.optInt("humidity", 0);
                    humidityText.setText(humidity + "");
                } else {
                    humidityText.setText("----");
                }
                if (dataJson.has("windspeed")) {
                    int windspeed = dataJson.optInt("windspeed", 0);
                    windText.setText(windspeed + "");
                }else {
                    windText.setText("----");
                }
                if (dataJson.has("main")) {
                    // An explicit empty string passes has() and optString, so the isEmpty check
                    // maps it to "Mist" as well.
                    String main = dataJson.optString("main", "Mist");
                    if (!TextUtils.isEmpty(main)) {
                        mainText.setText(main);
                    } else {
                        mainText.setText("Mist");
                    }
                }else {
                    mainText.setText("Mist");
                }
                }
            }
        }
    }
    public void close(View view) {
        finish();
    }
    /**
     * nextInt(10) yields 0 to 9; 0 has no case and keeps the bg_0 default, so each of the ten
     * drawables has an equal chance.
     */
    public int pickRandomBackground() {
        Random random = new Random();
        int num = random.nextInt(10);
        int resId = R.drawable.bg_0;
        switch (num) {
            case 1:
                resId = R.drawable.bg_1;
                break;
            case 2:
                resId = R.drawable.bg_2;
                break;
            case 3:
                resId = R.drawable.bg_3;
                break;
            case 4:
                resId = R.drawable.bg_4;
                break;
            case 5:
                resId = R.drawable.bg_5;
                break;
            case 6:
                resId = R.drawable.bg_6;
                break;
            case 7:
                resId = R.drawable.bg_7;
                break;
            case 8:
                resId = R.drawable.bg_8;
                break;
            case 9:
                resId = R.drawable.bg_9;
                break;
        }
        return resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 23 is shown in onResume and slot 24 is cached in onDestroy; both loads are
        // requested here first.
        AdCacheService.loadAd(23);
        AdCacheService.loadAd(24);
        setContentView(R.layout.activity_weather);
        findViewById(R.id.root).setBackgroundResource(pickRandomBackground());
        tempText = (TextView) findViewById(R.id.tv_temp);
        mainText = (TextView) findViewById(R.id.tv_main);
        humidityText = (TextView) findViewById(R.id.tv_humidity);
        windText = (TextView) findViewById(R.id.main_wind);
        adContainer = (ViewGroup)findViewById(R.id.ad_container);
        // The text views must already be bound here, because updateWeather writes into them.
        onNewIntent(getIntent());
        LocationInfoBean locationInfoBean = new LocationInfoBean(this);
        Map<String, String> map = new HashMap<>();
        map.put("country", locationInfoBean.getCountryOrDefault());
        MobclickAgent.onEvent(this,"entry_weather_activity_count",map);
    }
    private void loadWeatherAd() {
        final boolean isOpen = AdPreferences.isWeatherAdOpen(getApplicationContext());
        Log.e(tag," remote_weather_ad " + (isOpen?"open":"close"));
        if (isOpen) {
            AdCacheService.cacheAd(24, getApplicationContext(), new AdManager.CacheCallback() {
                @Override
                public void onCached() {
                    // After slot 24 reports it is cached, it is destroyed and a new load is
                    // started.
                    AdCacheService.destroyAd(24);
                    AdCacheService.loadAd(24);
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and passes the application context rather than this
        // finishing activity.
        loadWeatherAd();
        AdCacheService.destroyAd(23);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            updateWeather(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AdCacheService.showAd(23, adContainer);
    }
}
