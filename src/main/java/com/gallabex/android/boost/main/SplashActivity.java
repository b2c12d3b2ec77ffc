/*
 * Runs the startup screen: it parses the from and to extras, starts two background services,
 * preloads two ad ids and then routes to a target activity. After setup, a Handler polls every 200
 * ms while the keyguard is locked; once unlocked, waitForAdThenNavigate waits one second and, when
 * no from extra was given, tries to show an ad before moving on, while a 60-second cap forces
 * navigation if the device stays locked. navigateToTarget picks the next screen from the from and
 * to pair, logs a Umeng event for most routes and finishes this screen. A saved-state marker makes
 * a recreated splash navigate at once.
 */
package com.gallabex.android.boost.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.CacheCallback;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.QuickFinishActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.without.apkclean.AppCleanFinishActivity;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;
import com.gallabex.android.boost.without.lock.SecurityUtil;
import com.gallabex.android.boost.without.unlock.UnLockFinishActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash界面.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Assigned in initServicesAndAds during onCreate; onResume shows ad 32 into it, which depends
     * on onCreate having run first.
     */
    private ViewGroup bannerContainer;
    private LinearLayout privacyLayout;

    /**
     * Taken from the latest intent in onNewIntent. from chooses the route family in
     * navigateToTarget and, when null, lets waitForAdThenNavigate try an ad; to names the target
     * activity by its simple class name.
     */
    private String from;
    private String to;

    private LocationInfoBean locationInfo;

    /**
     * Set just before polling begins; the handler measures its 60-second cap from it, and a value
     * of zero disables the cap.
     */
    private long startTime;

    private int retryCount = 0;

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);
        TextView versionInfo = (TextView) findViewById(R.id.app_version);
        versionInfo.setText(AppUtils.getVersionName());

        locationInfo = new LocationInfoBean(this);

        Map<String, String> data = new HashMap<String, String>();
        data.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(this, "entry_startup_activity_count", data);

        // Reuses the onNewIntent parser for the launch intent so from and to are set before
        // anything reads them; the platform itself only calls onNewIntent for later intents.
        onNewIntent(getIntent());

        // A recreated instance finds the marker written by onSaveInstanceState and navigates
        // straight away; every navigateToTarget branch finishes this screen, though the setup
        // below still runs.
        if (savedInstanceState != null) {
            String marker = savedInstanceState.getString("k78jb3u76en");
            if (!TextUtils.isEmpty(marker) && marker.equals("jgiu3bgfrtdfg")) {
                navigateToTarget();
            }
        }

        privacyLayout = (LinearLayout) findViewById(R.id.ll_private_policy_confirm);

        // The privacy confirmation row is always hidden on this path.
        privacyLayout.setVisibility(View.GONE);
        initServicesAndAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the keyguard poll and the pending navigation, so neither outlives this screen.
        handler.removeCallbacksAndMessages(null);
        // Frees the same two ad ids preloaded in initServicesAndAds.
        AdCacheService.release(10);
        AdCacheService.release(32);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, which the desktop routes read for the size
        // extra.
        setIntent(intent);
        from = intent.getStringExtra("from");
        to = intent.getStringExtra("to");
        // A toolbar launch stores the current time through AdPreferences.setUnlockTime.
        if ("toolbar".equals(from)) {
            AdPreferences.setUnlockTime(getApplicationContext(), System.currentTimeMillis());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the new-user flag once per instance: the first pause writes is_new_user=false to
        // the config preferences, and resetting the field stops repeat writes.
        if (isNewUser) {
            AppUtils.putPreference(this, "config", "is_new_user", false);
            isNewUser = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows ad 32 in the banner container each time the screen returns to the front.
        AdCacheService.showAdInto(32, bannerContainer);
        MemoryBoostApplication.instance.trackScreen(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a fixed key and value pair that onCreate checks to recognise a recreated
        // instance.
        outState.putString("k78jb3u76en", "jgiu3bgfrtdfg");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Polls while the keyguard is locked; gives up and navigates after 60 seconds.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long currentTime = System.currentTimeMillis();
            if (startTime != 0 && currentTime - startTime > 60 * 1000) {
                handler.removeCallbacksAndMessages(null);
                navigateToTarget();
                return;
            }
            if (SecurityUtil.isKeyguardLocked(getApplicationContext())) {
                // Still locked: poll again in 200 ms, which allows about 60000 / 200 = 300 polls
                // before the cap applies.
                handler.sendEmptyMessageDelayed(1, 200);
            } else {
                // Drops any queued polls before handing off, so the wait-and-navigate step is
                // scheduled only once.
                handler.removeCallbacksAndMessages(null);
                waitForAdThenNavigate();
            }
        }
    };

    private boolean isNewUser = true;

    private void initServicesAndAds() {
        // Called once from onCreate; sets the application's activeCount to 1 and starts both
        // services before any ad work.
        MemoryBoostApplication.activeCount = 1;
        startService(new Intent(this, MemoryBoostSupportService.class));
        startService(new Intent(this, MemoryBoostLocalService.class));

        // Preloads the ids that onResume and waitForAdThenNavigate show and that onDestroy
        // releases.
        AdCacheService.preload(10);
        AdCacheService.preload(32);
        bannerContainer = (ViewGroup) findViewById(R.id.adbanner_container);

        if (AdConfigHelper.shouldCreateShortcut(this)) {
            AppUtils.createShortcut(this);
        }
        // startTime is set immediately before the first message so the timeout counts from here;
        // sendEmptyMessage queues the first poll for the main thread rather than running it
        // inline.
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessage(200);
    }

    /**
     * Schedules one check a second later and does nothing if the screen is already finishing. With
     * a from extra it navigates directly; with none it asks AdCacheService to show ad 10,
     * navigating at once when showAd returns false and otherwise leaving navigation to the
     * callback's onCached.
     */
    private void waitForAdThenNavigate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (from != null) {
                        navigateToTarget();
                    } else {
                        CacheCallback callback = new CacheCallback() {
                            @Override
                            public void onCached() {
                                navigateToTarget();
                            }
                        };
                        boolean showed = AdCacheService.showAd(10, getApplicationContext(), callback);
                        
                        if (!showed) {
                            navigateToTarget();
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Routes on from first and then on to, comparing to with simple class names. Every branch
     * starts one activity and finishes this screen. Toolbar and lock routes pass their own from
     * value, and only the phone boost and junk clean routes add isFromStart, true for toolbar and
     * false for lock. An unrecognised to falls back to a plain MainActivitySlide with no event.
     */
    private void navigateToTarget() {

        if ("toolbar".equals(from)) {
            if (MainActivitySlide.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_main_count", data);
                Intent home = new Intent(this, MainActivitySlide.class);
                // NEW_TASK with CLEAR_TASK wipes the existing task before MainActivitySlide
                // starts, unlike the other routes, whose SINGLE_TOP reuses an instance already on
                // top.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.putExtra("from", "toolbar");
                startActivity(home);
                finish();
            } else if (PhoneBoostActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_memory_count", data);
                Intent simpleResult = new Intent(this, PhoneBoostActivity.class);
                simpleResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                simpleResult.putExtra("from", "toolbar");
                simpleResult.putExtra("isFromStart", true);
                startActivity(simpleResult);
                finish();
            } else if (JunkCleanActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_rubbish_count", data);
                Intent cachesResult = new Intent(this, JunkCleanActivity.class);
                cachesResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cachesResult.putExtra("from", "toolbar");
                cachesResult.putExtra("isFromStart", true);
                startActivity(cachesResult);
                finish();
            } else if (UserActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_appmanager_count", data);
                Intent cachesResult = new Intent(this, UserActivity.class);
                cachesResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cachesResult.putExtra("from", "toolbar");
                startActivity(cachesResult);
                finish();
            } else if (SetPasswordActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_applock_count", data);
                Intent anlocktab = new Intent(this, SetPasswordActivity.class);
                anlocktab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                anlocktab.putExtra("from", "toolbar");
                startActivity(anlocktab);
                finish();
            } else if (PasswordVerifyActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_applock_count", data);
                Intent anlocktab = new Intent(this, PasswordVerifyActivity.class);
                anlocktab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                anlocktab.putExtra("from", "toolbar");
                startActivity(anlocktab);
                finish();
            } else if (MainActivitySlide.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_tb_auto_count", data);
                Intent autoManagers = new Intent(this, MainActivitySlide.class);
                autoManagers.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                autoManagers.putExtra("from", "toolbar");
                startActivity(autoManagers);
                finish();
            } else {
                // Unknown toolbar target: opens the main screen with no flags, extras or event.
                Intent home = new Intent(this, MainActivitySlide.class);
                startActivity(home);
                finish();
            }
        } else if ("lock".equals(from)) {
            if (PhoneBoostActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_key_memory_count", data);
                Intent simpleResult = new Intent(this, PhoneBoostActivity.class);
                simpleResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                simpleResult.putExtra("from", "lock");
                simpleResult.putExtra("isFromStart", false);
                startActivity(simpleResult);
                finish();
            } else if (JunkCleanActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_key_rubbish_count", data);
                Intent cachesResult = new Intent(this, JunkCleanActivity.class);
                cachesResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cachesResult.putExtra("from", "lock");
                cachesResult.putExtra("isFromStart", false);
                startActivity(cachesResult);
                finish();
            } else if (UserActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_key_appmanager_count", data);
                Intent cachesResult = new Intent(this, UserActivity.class);
                cachesResult.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cachesResult.putExtra("from", "lock");
                startActivity(cachesResult);
                finish();
            } else if (SetPasswordActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_key_applock_count", data);
                Intent anlocktab = new Intent(this, SetPasswordActivity.class);
                anlocktab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                anlocktab.putExtra("from", "lock");
                startActivity(anlocktab);
                finish();
            } else if (PasswordVerifyActivity.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_key_applock_count", data);
                Intent anlocktab = new Intent(this, PasswordVerifyActivity.class);
                anlocktab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                anlocktab.putExtra("from", "lock");
                startActivity(anlocktab);
                finish();
            } else if (MainActivitySlide.class.getSimpleName().equals(to)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "entry_startup_activity_key_auto_count", data);
                Intent home = new Intent(this, MainActivitySlide.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                home.putExtra("from", "lock");
                startActivity(home);
                finish();
            } else {
                // Unknown lock target: same plain fallback to the main screen.
                Intent home = new Intent(this, MainActivitySlide.class);
                startActivity(home);
                finish();
            }
        } else if ("desktop".equals(from)) {
            // Desktop routes log no event and pass an AD_POSITION extra with isFromStart=true; the
            // unlock-finish and quick-finish screens forward the size extra from the current
            // intent, which is null if the caller sent none.
            if (UnLockFinishActivity.class.getSimpleName().equals(to)) {
                Intent deskTop = new Intent(this, UnLockFinishActivity.class);
                deskTop.putExtra("from", "deskop");
                deskTop.putExtra("isFromStart", true);
                deskTop.putExtra("size", getIntent().getStringExtra("size"));
                deskTop.putExtra("AD_POSITION", 9);
                startActivity(deskTop);
                finish();
            } else if (AppCleanFinishActivity.class.getSimpleName().equals(to)) {
                Intent appclean = new Intent(this, AppCleanFinishActivity.class);
                appclean.putExtra("from", "deskop");
                appclean.putExtra("isFromStart", true);
                appclean.putExtra("AD_POSITION", 8);
                startActivity(appclean);
                finish();
            } else if (QuickFinishActivity.class.getSimpleName().equals(to)) {
                Intent quickFinish = new Intent(this, QuickFinishActivity.class);
                quickFinish.putExtra("from", "deskop");
                quickFinish.putExtra("size", getIntent().getStringExtra("size"));
                quickFinish.putExtra("isFromStart", true);
                startActivity(quickFinish);
                finish();
            } else {
                Intent home = new Intent(this, MainActivitySlide.class);
                startActivity(home);
                finish();
            }

        } else if ("".equals(from)) {
            // An empty from opens the main screen without logging.
            Intent home = new Intent(this, MainActivitySlide.class);
            startActivity(home);
            finish();
        } else {
            // A null from, meaning no extra at all, or any unrecognised value ends here and logs
            // the appicon event before opening the main screen.
            Map<String, String> data = new HashMap<String, String>();
            data.put("country", locationInfo.getCountryOrDefault());
            MobclickAgent.onEvent(this, "entry_startup_activity_appicon_count", data);
            Intent main = new Intent(this, MainActivitySlide.class);
            startActivity(main);
            finish();
        }
    }

}
