/*
 * Full-screen activity that PhoneReceiver opens when a call ends, showing the number from the
 * "number" extra next to ad content. onCreate preloads ad ids 20 and 10, and onResume puts id 20
 * into the layout's ad container. onDestroy releases 20 and, when the remote phone-ad switch is
 * on, shows id 10; once that is cached, it releases and preloads 10 again. The icon button leaves
 * for the dialer and closes this screen.
 */
package com.gallabex.android.boost.ads.internal.phone;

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

public class PhoneActivity extends AppCompatActivity {
    private String tag = getClass().getSimpleName();

    /**
     * Opens the call-button screen in a new task, then finishes so this screen does not stay
     * behind it.
     */
    private void startDialer() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL_BUTTON);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private ViewGroup adContainer;

    /**
     * Called from onDestroy, so it uses the application context rather than the activity that is
     * going away. The callback releases id 10 and preloads it, leaving a fresh copy cached for the
     * next call.
     */
    private void preloadPhoneAd() {
        boolean isPhoneAdOpen = AdPreferences.isRemotePhoneAdOpen(getApplicationContext());
        Log.e(tag, " remote_phone_ad " + (isPhoneAdOpen ? "open" : "close"));
        if (isPhoneAdOpen) {
            AdCacheService.showAd(10, getApplicationContext(), new AdManager.CacheCallback() {
                @Override
                public void onCached() {
                    AdCacheService.release(10);
                    AdCacheService.preload(10);
                }
            });
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the screen.
     */
    public void close(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids are preloaded before the layout is set: 20 is the one shown here, and 10 is the
        // one used on exit.
        AdCacheService.preload(20);
        AdCacheService.preload(10);
        setContentView(R.layout.activity_phone);
        String number = getIntent().getStringExtra("number");
        ((TextView) findViewById(R.id.tv_number)).setText(TextUtils.isEmpty(number) ? "" : number);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        findViewById(R.id.iv_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialer();
            }
        });
        // The event name is built from the runtime class name, for example
        // "enter_PhoneActivity_activity_count", and is tagged with the country from
        // LocationInfoBean.
        LocationInfoBean locationInfoBean = new LocationInfoBean(this);
        HashMap<String, String> property = new HashMap<>();
        property.put("country", locationInfoBean.getCountryOrDefault());
        MobclickAgent.onEvent(this, "enter_" + getClass().getSimpleName() + "_activity_count", property);
    }

    @Override
    protected void onDestroy() {
        // Runs before release(20) and super.onDestroy, while the application context is still
        // reachable through this activity.
        preloadPhoneAd();
        AdCacheService.release(20);
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume so the container is filled each time the screen comes back to the
        // front. adContainer is always set first, because onCreate runs before onResume.
        AdCacheService.showAdInto(20, adContainer);
    }
}
