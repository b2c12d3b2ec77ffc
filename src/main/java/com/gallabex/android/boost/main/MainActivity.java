/*
 * Runs the home screen: it wires the dashboard tiles and drawer entries to one click handler,
 * shows storage use with tip badges, and keeps a banner for ad id 1 refreshing. onCreate binds
 * views, preloads ad id 1, records an install time if none is stored, logs an entry event with the
 * country, may show another app's ad and asks for call and SMS permissions. Each onResume
 * refreshes stats and badges, may show a TipsDialog and starts the ad loop that onPause stops,
 * while onDestroy releases ad id 1 and dismisses dialogs. Back must be pressed twice within two
 * seconds to exit.
 */
package com.gallabex.android.boost.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.FrequencyBean;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.otherapp.OtherAppAdManager;
import com.gallabex.android.boost.ads.internal.phone.PhonePermissions;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.ConnectivityUtils;
import com.gallabex.android.boost.common.util.MemoryUtils;
import com.gallabex.android.boost.common.view.WaveView;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.main.myview.TipsDialog;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;
import com.gallabex.android.boost.without.lock.overlay.OverlayPermission;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * 应用主Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 打点LogTag
     */
    private static final String logTag = MainActivity.class.getSimpleName();
    /**
     * 抽屉菜单
     */
    private DrawerLayout drawerLayout;

    /**
     * 广告条容器
     */
    private FrameLayout adContainer;
    /**
     * 滚动条
     */
    private ScrollView scrollView;

    /**
     * 版本号
     */
    private TextView logoText;
    /**
     * 存储占用百分比
     */
    private TextView storageRatioText;
    /**
     * 内存大小
     */
    private TextView storageSizeText;

    /**
     * 清理推荐
     */
    private View cleanTip;
    /**
     * 加速推荐
     */
    private View boostTip;

    /**
     * 反馈
     */
    private RelativeLayout feedbackLayout;
    /**
     * 关于
     */
    private RelativeLayout aboutLayout;
    /**
     * 隐私政策
     */
    private RelativeLayout privacyLayout;
    /**
     * 设置
     */
    private RelativeLayout settingLayout;
    private TextView bottomNullView;

    private LinearLayout topNullView;
    private RelativeLayout appLayout;

    /**
     * Recreated on every updateStorageStats call and used only there, to pick the offsets added to
     * the shown storage percentage.
     */
    private Random random;

    /**
     * 百分比
     */
    private int storagePercent;

    /**
     * 水波纹效果
     */
    private WaveView waveView;

    /**
     * 广告刷新任务
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Shows ad id 1 in the container now, then re-posts itself every 3000 ms; onResume
            // posts it and onPause removes pending posts, so the loop runs only while the screen
            // is in the foreground.
            AdCacheService.showAdInto(1, adContainer);
            // Once finish has been called the task stops re-posting, which ends the chain even
            // without onPause.
            if (!isFinishing()) {
                adContainer.postDelayed(this, 3000);
            }
        }
    };

    /**
     * 初始化View
     */
    private void initViews() {
        // Must run after setContentView, since every lookup returns null before a layout is set;
        // updateStorageStats and onClick then use these fields without null checks.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        findViewById(R.id.iv_left).setOnClickListener(this);

        adContainer = (FrameLayout) this.findViewById(R.id.advertisement);

        storageRatioText = (TextView) findViewById(R.id.tv_storage_ratio);
        appLayout = (RelativeLayout) findViewById(R.id.rl_main_app);
        storageSizeText = (TextView) findViewById(R.id.main_storage_size);
        cleanTip = findViewById(R.id.clean_tip);
        boostTip = findViewById(R.id.boost_tip);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);

        logoText = (TextView) findViewById(R.id.text_logo);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        aboutLayout.setOnClickListener(this);
        privacyLayout = (RelativeLayout) findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(this);

        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(this);

        // Both null views get this listener, but onClick has no case for their ids, so a tap on
        // them is consumed and ignored.
        bottomNullView = (TextView) findViewById(R.id.rl_bottom_null);
        bottomNullView.setOnClickListener(this);
        topNullView = (LinearLayout) findViewById(R.id.rl_top_null);
        topNullView.setOnClickListener(this);
        // The drawer header shows the word Version, two spaces, then the version name.
        logoText.setText("Version  "+AppUtils.getVersionName());
        findViewById(R.id.rl_main_boost).setOnClickListener(this);
        findViewById(R.id.rl_main_clean).setOnClickListener(this);
        findViewById(R.id.rl_main_appmanager).setOnClickListener(this);
        findViewById(R.id.rl_main_applock).setOnClickListener(this);
        findViewById(R.id.ll_main_score).setOnClickListener(this);

        waveView = (WaveView) findViewById(R.id.wave_view);
        // The wave animation is started here, so it runs from creation onward.
        setupWaveView(waveView);
    }

    /**
     * 设置水波纹效果的参数
     * @param view WaveView
     */
    private void setupWaveView(WaveView view) {
        // Sets a white filled wave over 5000 ms with a max radius and speed of 600 and a
        // decelerating interpolator; start is called only after all parameters are set.
        view.setDuration(5000);
        view.setStyle(Paint.Style.FILL_AND_STROKE);
        view.setColor(Color.WHITE);
        view.setMaxRadius(600);
        view.setSpeed(600);
        view.setInterpolator(new LinearOutSlowInInterpolator());
        view.start();
    }

    /**
     * 加速的提示
     */
    private void setBoostTipVisible(boolean isVisible) {
        // findViewById returns null when the layout has no such id, and in that case the badge
        // update is skipped.
        if (boostTip != null) {
            boostTip.setVisibility(isVisible?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 更新存储状况
     */
    private void updateStorageStats() {
        // Shows used over total as formatted sizes, used being total minus free, e.g. 40 GB used
        // of 64 GB.
        storageSizeText.setText(Formatter.formatFileSize(this, MemoryUtils.getTotalStorage() - MemoryUtils.getFreeStorage()) + "/" + Formatter.formatFileSize(this, MemoryUtils.getTotalStorage()));
        // Used percentage truncated to int: with 40 used of 64 total, 4000 / 64 gives 62.
        storagePercent = (int) (((MemoryUtils.getTotalStorage() - MemoryUtils.getFreeStorage()) * 100) / MemoryUtils.getTotalStorage());
        random = new Random();
        // nextInt(n) returns 0 to n-1, so randnum is 1 to 20 and randomReduction is 1 to 10.
        int randnum = random.nextInt((20)) + 1;
        int randomReduction = random.nextInt((10)) + 1;
        // The shown ratio is the real percentage plus randnum; if that sum reaches 98 it shows 98
        // minus randomReduction instead, i.e. 88 to 97. E.g. 62 + 15 shows 77, while 90 + 10 = 100
        // with a reduction of 4 shows 94.
        if ((storagePercent + randnum) >= 98) {
            storageRatioText.setText(String.valueOf(98-randomReduction));
        } else {
            storageRatioText.setText(String.valueOf(storagePercent + randnum));
        }
    }

    /**
     * 清理的角标提示
     * @param isVisible 是否可见
     */
    private void setCleanTipVisible(boolean isVisible) {
        if (cleanTip != null) {
            cleanTip.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Preloads the ad for id 1, the same id that refreshTask shows and onDestroy releases.
     */
    private void loadAds() {
        AdCacheService.preload(1);
    }

    /**
     * 根据情况显示清理/加速提示角标
     */
    private void updateTipVisibility() {
        // Each badge is shown when ConnectivityUtils reports the task as needed and hidden
        // otherwise, so a badge set on an earlier resume is cleared when no longer needed.
        if (ConnectivityUtils.isBoostNeeded(this)) {
            setBoostTipVisible(true);
        } else {
            setBoostTipVisible(false);
        }

        if (ConnectivityUtils.isCleanNeeded(this)) {
            setCleanTipVisible(true);
        } else {
            setCleanTipVisible(false);
        }
    }

    /**
     * 返回键
     */
    private long lastBackPressTime;
    @Override
    public void onBackPressed() {
        // The first press stores the time and shows the quit hint; a press less than 2000 ms later
        // finishes. Since the field starts at 0, the first press never exits; e.g. presses at t=0
        // and t=1500 exit, while t=0 and t=2500 just show the hint again and restart the window.
        long now = new Date().getTime();
        if (now - lastBackPressTime < 2000) {
            finish();
        } else {
            lastBackPressTime = now;
            if (!isFinishing()) {
                Toast.makeText(this,getResources().getString(R.string.quithint),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ClickListener
     * @param v view
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // Every clickable view on this screen shares this switch; ids without a case fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.iv_left:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.rl_main_clean:
            // The score area and the clean tile both open the junk cleaning screen.
            case R.id.ll_main_score:
                intent = new Intent(this,JunkCleanActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_main_boost:
                intent = new Intent(this,PhoneBoostActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_main_applock:
                //手机隐私保护
                if (AppUtils.getBoolean(this,"applock_isfirst",true)){
                    intent = new Intent(this,SetPasswordActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this,PasswordVerifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_main_appmanager:
                // Preloads ad id 12 before the app manager screen opens.
                AdCacheService.preload(12);
                intent = new Intent(this, UserActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_privacy:
                // Opens the privacy URI in whatever app handles ACTION_VIEW; any exception, such
                // as ActivityNotFoundException when nothing can handle it, is swallowed and the
                // tap does nothing.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, AppUtils.getPrivacyUri(this));
                    startActivity(intent);
                    System.gc();
                } catch (Exception e) {
                }
                break;
            case R.id.rl_about:
                intent = new Intent(this,AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_feedback:
                // Builds a mail with an empty subject and body; the later EXTRA_EMAIL put replaces
                // the first one under the same key, so the extra ends up as a one-element String
                // array, the type the platform defines for that extra.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL,
                        "feedback@support.example");
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_CC,
                        new String[] { "feedback@support.example" });
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { "feedback@support.example" });
                email.putExtra(Intent.EXTRA_TEXT, "");
                // The message/rfc822 type limits the chooser to apps that handle mail, and
                // createChooser asks the user to pick one each time.
                email.setType("message/rfc822");
                startActivity(Intent
                        .createChooser(email, getString(R.string.chose_the_software_to_send_email)));
                break;
            case R.id.rl_setting:
                intent = new Intent(this,SettingActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * onCreate
     * @param savedInstanceState 存储的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are bound first because onResume, which follows onCreate, reads them.
        initViews();

        loadAds();

        // 如果是空值，则赋予当前值
        if (AdPreferences.getInstallTime(MainActivity.this) == 0) {
            // The install time is written only while the stored value is 0, so the first recorded
            // time is kept; MemoryBoostApplication.onCreate makes the same check and runs before
            // any activity.
            AdPreferences.setInstallTime(MainActivity.this, System.currentTimeMillis());
        }

        // 不同国家入口打开处理
        LocationInfoBean bean = new LocationInfoBean(this);
        // One analytics event is logged per creation, tagged with the country from
        // LocationInfoBean or its default.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("country", bean.getCountryOrDefault());
        MobclickAgent.onEvent(this, "entry_main_activity_count", properties);

        OtherAppAdManager manager = OtherAppAdManager.getInstance(this);
        // The manager instance is fetched either way, but the other-app ad is loaded and shown
        // only when shouldShow allows it.
        if (OtherAppAdManager.shouldShow(this)) {
            manager.load(this);
            manager.show();
        }

        // Both permission requests run on every creation of this screen.
        PhonePermissions.requestCallPermissions(this);
        PhonePermissions.requestSmsPermissions(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases ad id 1, which onCreate preloaded and refreshTask shows.
        AdCacheService.release(1);

        OverlayPermission.getInstance().dismissDialog();

        // promoDialog exists only if onResume created it, hence the null check; only a dialog that
        // is showing is dismissed.
        if (promoDialog != null && promoDialog.isShowing()) {
            promoDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing refreshTask stops the 3000 ms ad loop while the screen is in the background;
        // onResume posts it again.
        if (adContainer != null) {
            if (refreshTask != null) {
                adContainer.removeCallbacks(refreshTask);
            }
        }

        // This page end pairs with the onPageStart in onResume under the same tag.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(logTag);
    }

    /**
     * Created lazily in onResume only when the switch mode is 2 and the user lock state is false,
     * then reused on later resumes.
     */
    private TipsDialog promoDialog;
    @Override
    protected void onResume() {
        super.onResume();
        // All resume work is guarded by a main-looper check, where lifecycle callbacks are
        // delivered; off that thread the whole update is skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateStorageStats();
            if (scrollView != null) {
                // The scroll position is reset to the top on every resume.
                scrollView.setScrollY(0);
            }
            // 根据情况显示 & 弹出提示窗口
            if (!isFinishing()) {
                // The first qualifying resume creates the dialog; later resumes reuse it and call
                // showIfNeeded again only when it is not already showing and the same conditions
                // hold.
                if (null == promoDialog) {
                    if (AdConfigHelper.getBoostChargeSwitchMode(getApplicationContext()) == 2
                            && !AdPreferences.loadUserLockState(getApplicationContext())) {
                        promoDialog = new TipsDialog(this, R.style.dialog);
                        promoDialog.showIfNeeded();
                    }
                } else {
                    if (!promoDialog.isShowing()) {
                        if (AdConfigHelper.getBoostChargeSwitchMode(getApplicationContext()) == 2
                                && !AdPreferences.loadUserLockState(getApplicationContext())) {
                            promoDialog.showIfNeeded();
                        }
                    }
                }
            }
            // The remote lock and unlock states are parsed into FrequencyBean. While the dialog is
            // showing, a showCount of 1 in either one asks for overlay permission outright, and a
            // count of 2 asks only when the user lock state is true; e.g. lock 2, unlock 0 and
            // lock state false asks nothing.
            String remoteLS = AdPreferences.getRemoteLockState(MainActivity.this);
            FrequencyBean lockBean = new FrequencyBean(remoteLS);
            String remoteUS = AdPreferences.getRemoteUnlockState(MainActivity.this);
            FrequencyBean unlockBean = new FrequencyBean(remoteUS);
            if (null != promoDialog) {
                if (promoDialog.isShowing()) {
                    if (1 == lockBean.showCount || 1 == unlockBean.showCount) {
                        OverlayPermission.getInstance().ensureOverlayPermission(this);
                    } else if (2 == lockBean.showCount || 2 == unlockBean.showCount) {
                        if (AdPreferences.loadUserLockState(this)) {
                            OverlayPermission.getInstance().ensureOverlayPermission(this);
                        }
                    }
                }
            }
            // Badges and the ad loop restart on each resume; post runs the first refresh without
            // delay, and the task then reschedules itself.
            updateTipVisibility();
            if (adContainer != null) {
                if (refreshTask != null) {
                    adContainer.post(refreshTask);
                }
            }
            MobclickAgent.onResume(this);
            MobclickAgent.onPageStart(logTag);
        }
    }


}
