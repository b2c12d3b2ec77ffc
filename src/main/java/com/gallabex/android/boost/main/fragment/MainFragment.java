/*
 * Builds the home screen: onCreateView inflates the layout, routes each tile's clicks to onClick,
 * starts the looping icon animators, records the install time and a country-tagged analytics
 * event, starts other-app ads when enabled and requests call and SMS permissions. Each onResume
 * runs only on the main thread. It refreshes the memory figures, scrolls to the top, may show the
 * charging tip dialog and check overlay permission, updates the boost and clean badges, and starts
 * the ad loop posted on the ad container. onPause removes that loop, onDestroyView cancels the
 * animators kept in iconAnimators, and onDestroy calls AdCacheService.release for id 1 and
 * dismisses dialogs.
 */
package com.gallabex.android.boost.main.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.FrequencyBean;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.phone.PhonePermissions;
import com.gallabex.android.boost.ads.internal.otherapp.OtherAppAdManager;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.ConnectivityUtils;
import com.gallabex.android.boost.common.util.MemoryUtils;
import com.gallabex.android.boost.common.view.WaveView;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.myview.TipsDialog;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;
import com.gallabex.android.boost.without.lock.overlay.OverlayPermission;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts as the click listener for every tile registered in initViews; onClick picks the target
 * screen by view id.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Replaced by a new Random on every updateStorageInfo call.
     */
    private Random random;
    private ScrollView scrollView;
    private View cleanTip;
    private View boostTip;

    private FrameLayout advertisementLayout; // 广告容器
    private TextView storageSizeText; //空间大小
    private TextView storageRatioText; //空间占比
    /**
     * Used-memory share in whole percent (0 to 100), computed in updateStorageInfo and only read
     * there to build the ratio text.
     */
    private int storagePercent;
    private RelativeLayout mainAppLayout;

    /**
     * Created at most once per fragment instance, in onResume, and reused on later resumes;
     * onDestroy dismisses it if it is still showing.
     */
    private TipsDialog promptDialog;
    private WaveView waveView;
    // The looping icon animators of the current view; onDestroyView cancels them.
    private final List<Animator> iconAnimators = new ArrayList<Animator>();

    /**
     * 内存使用情况 内存总大小;空间使用比率
     */
    private void updateStorageInfo() {
        // Shows used over total memory, each formatted by Formatter, for example "1.50 GB/3.00
        // GB".
        storageSizeText.setText(Formatter.formatFileSize(getActivity(), MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory())
                + "/"
                + Formatter.formatFileSize(getActivity(), MemoryUtils.getTotalMemory()));

        // Multiplying by 100L before dividing keeps the percentage in long integer arithmetic: 1.5
        // GB used of 3 GB gives 50.
        storagePercent = (int) ((MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory()) * 100L / MemoryUtils.getTotalMemory());

        random = new Random();
        // randomValue falls in 1..20 and randomReduction in 1..10.
        int randomValue = random.nextInt(20) + 1;
        int randomReduction = random.nextInt(10) + 1;
        // The ratio text is the real percentage plus randomValue, unless that reaches 98. With 60%
        // and randomValue 15 it shows 75. With 85% and randomValue 15 the sum is 100, so it shows
        // 98 minus randomReduction, e.g. 95 for 3, which keeps the text within 88..97.
        if (storagePercent + randomValue >= 98) {
            storageRatioText.setText(String.valueOf(98 - randomReduction));
        } else {
            storageRatioText.setText(String.valueOf(storagePercent + randomValue));
        }
    }

    /**
     * Looks up the views that onResume and the ad loop later use, so it must run in onCreateView
     * before any resume.
     */
    private void initViews(View root) {
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        root.findViewById(R.id.iv_left).setOnClickListener(this);
        advertisementLayout = (FrameLayout) root.findViewById(R.id.advertisement); // 广告

        storageRatioText = (TextView) root.findViewById(R.id.tv_storage_ratio);
        mainAppLayout = (RelativeLayout) root.findViewById(R.id.rl_main_app);
        storageSizeText = (TextView) root.findViewById(R.id.main_storage_size);
        cleanTip = root.findViewById(R.id.clean_tip);
        boostTip = root.findViewById(R.id.boost_tip);
        // The arrow bounce repeats until onDestroyView. It is started once per created view.
        startBounce((ImageView) root.findViewById(R.id.img_up_toast));

        root.findViewById(R.id.rl_main_boost).setOnClickListener(this);
        root.findViewById(R.id.rl_main_clean).setOnClickListener(this);
        root.findViewById(R.id.rl_main_appmanager).setOnClickListener(this);
        root.findViewById(R.id.rl_main_applock).setOnClickListener(this);
        root.findViewById(R.id.junk_click_layout).setOnClickListener(this);

        waveView = (WaveView) root.findViewById(R.id.wave_view);

        ImageView mainBg = (ImageView) root.findViewById(R.id.clean_main_img);
        ImageView mainImg = (ImageView) root.findViewById(R.id.clean_main_scan);
        // Both animators are added to iconAnimators, so a new set is started for every created
        // view and cancelled in onDestroyView.
        startRotation(mainBg);
        startShake(mainImg);
    }

    /**
     * Both animators drive the same ROTATION property for 10 s per turn.
     */
    private void startRotation(ImageView btn) {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator sunAnimator = ObjectAnimator.ofFloat(btn, View.ROTATION,
                new float[] {
                        0f, 360f
                });
        sunAnimator.setDuration(10000);
        sunAnimator.setInterpolator(new LinearInterpolator());
        sunAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator moonAnimator = ObjectAnimator.ofFloat(btn, View.ROTATION,
                new float[] {
                        0f, -360f
                });
        moonAnimator.setDuration(10000);
        moonAnimator.setInterpolator(new LinearInterpolator());
        moonAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animSet.playTogether(sunAnimator, moonAnimator);
        // Registered before starting, so onDestroyView's cancel loop reaches it.
        iconAnimators.add(animSet);
        animSet.start();
    }

    private void setBoostTipVisible(boolean isNew) {
        // Null-checked because the tip view may be absent from the layout.
        if (boostTip != null) {
            boostTip.setVisibility(isNew ? View.VISIBLE : View.GONE);
        }
    }

    private void preloadAd() {
        // Uses id 1, the same id that adRefreshRunnable shows and onDestroy releases.
        AdCacheService.preload(1);
    }

    private void startBounce(ImageView img) {
        // Over the first 70% of each cycle the arrow alternates between -10 and +10 pixels every
        // 0.1 of the cycle (300 ms of 3 s). It then stays at 0 for the last 0.9 s.
        PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                        Keyframe.ofFloat(0f, -10f),
                        Keyframe.ofFloat(.1f, 10f),
                        Keyframe.ofFloat(.2f, -10f),
                        Keyframe.ofFloat(.3f, 10f),
                        Keyframe.ofFloat(.4f, -10f),
                        Keyframe.ofFloat(.5f, 10f),
                        Keyframe.ofFloat(.6f, -10f),
                        Keyframe.ofFloat(.7f, 0f),
                        Keyframe.ofFloat(.8f, 0f),
                        Keyframe.ofFloat(1f, 0f)
                        );
        ObjectAnimator iconAnimator =
                ObjectAnimator.ofPropertyValuesHolder(img, pvhY);

        // One cycle takes 3000 ms. The linear interpolator keeps keyframe timing exactly as
        // listed.
        iconAnimator.setDuration(3000);
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimators.add(iconAnimator);
        iconAnimator.start();
    }

    private void setCleanTipVisible(boolean isNew) {
        if (cleanTip != null) {
            cleanTip.setVisibility(isNew ? View.VISIBLE :View.GONE);
        }
    }

    /**
     * Re-evaluates both badges on every resume, so each one follows the current ConnectivityUtils
     * answer and is never left from an earlier state.
     */
    private void refreshTipVisibility() {
        if (ConnectivityUtils.shouldShowBoostTip(getActivity())) {
            setBoostTipVisible(true);
        } else {
            setBoostTipVisible(false);
        }

        if (ConnectivityUtils.shouldShowCleanTip(getActivity())) {
            setCleanTipVisible(true);
        } else {
            setCleanTipVisible(false);
        }
    }

    private void startShake(ImageView img) {
        // Horizontal shake with the same ±10 pixel, 300 ms pattern as startBounce.
        PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, -10f),
                        Keyframe.ofFloat(.1f, 10f),
                        Keyframe.ofFloat(.2f, -10f),
                        Keyframe.ofFloat(.3f, 10f),
                        Keyframe.ofFloat(.4f, -10f),
                        Keyframe.ofFloat(.5f, 10f),
                        Keyframe.ofFloat(.6f, -10f),
                        Keyframe.ofFloat(.7f, 0f),
                        Keyframe.ofFloat(.8f, 0f),
                        Keyframe.ofFloat(1f, 0f)
                        );
        // Vertical ±5 pixel motion on uneven keyframes. Both axes reach 0 by fraction 0.8, so the
        // icon rests for the last 600 ms of each 3 s cycle.
        PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                        Keyframe.ofFloat(0f, -5f),
                        Keyframe.ofFloat(.1f, 5f),
                        Keyframe.ofFloat(.2f, -5f),
                        Keyframe.ofFloat(.5f, 5f),
                        Keyframe.ofFloat(.8f, 0f),
                        Keyframe.ofFloat(1f, 0f));

        ObjectAnimator iconAnimator =
                ObjectAnimator.ofPropertyValuesHolder(img, pvhX, pvhY);

        iconAnimator.setDuration(3000);
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimators.add(iconAnimator);
        iconAnimator.start();
    }

    // 每 3 秒刷新一次广告
    private Runnable adRefreshRunnable = new Runnable() {
        // Each run fills the ad container for id 1, then re-posts itself on that container's
        // queue. The loop continues until onPause removes the callback or the activity is
        // finishing.
        @Override
        public void run() {
            AdCacheService.showAdInto(1, advertisementLayout);
            // Not re-posting once the activity is finishing ends the loop even without onPause.
            if (!getActivity().isFinishing()) {
                advertisementLayout.postDelayed(this, 3000L);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches by the clicked view id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.rl_main_boost:
                Intent boost = new Intent(getActivity(), PhoneBoostActivity.class);
                startActivity(boost);
                break;

            case R.id.rl_main_clean:
            // The clean tile and the junk layout both open the same junk cleaning screen.
            case R.id.junk_click_layout: // 垃圾清理
                Intent clean = new Intent(getActivity(), JunkCleanActivity.class);
                startActivity(clean);
                break;

            case R.id.rl_main_applock:
                // The flag defaults to true, so the password setup screen opens until
                // "applock_isfirst" is stored as false. After that, the verification screen opens.
                if (AppUtils.getBoolean(getActivity(), "applock_isfirst", true)) {
                    startActivity(new Intent(getActivity(), SetPasswordActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PasswordVerifyActivity.class));
                }
                break;

            case R.id.rl_main_appmanager:
                // Preloads ad id 12 just before opening the app manager screen.
                AdCacheService.preload(12);
                Intent appManager = new Intent(getActivity(), UserActivity.class);
                startActivity(appManager);
                break;
            default:
                break;
        }
    }

    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_function, null);

        initViews(rootView);
        // Runs before onResume's first showAdInto for the same id 1.
        preloadAd();

        long installTime = AdPreferences
                .getInstallTime(getActivity());

        // A stored 0 means no install time yet. The first view creation saves the current time,
        // and later creations keep that value.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            AdPreferences.setInstallTime(getActivity(), installTime);
        }
        LocationInfoBean locationInfoBean = new LocationInfoBean(getActivity());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", locationInfoBean.getCountryOrDefault());
        // Sends one country-tagged analytics event per view creation.
        MobclickAgent.onEvent(getActivity(), "entry_main_activity_count", map);
        
        Context context = getActivity();
        OtherAppAdManager otherAppAdManager = OtherAppAdManager.getInstance(context);
        
        // The instance is always fetched, but init and start run only when other-app ads are
        // enabled.
        if( OtherAppAdManager.isEnabled(context)) {
            otherAppAdManager.init(context);
            otherAppAdManager.start();
        }
        
        // Call and SMS permission requests run on every view creation.
        PhonePermissions.requestCallPermissions(getActivity());
        PhonePermissions.requestSmsPermissions(getActivity());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every icon animator repeats forever, so each one is cancelled here. Clearing the list
        // lets the next created view start with an empty list.
        for (Animator animator : iconAnimators) {
            animator.cancel();
        }
        iconAnimators.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with preload(1) and the showAdInto(1, ...) loop.
        AdCacheService.release(1);
        OverlayPermission.getInstance().dismissDialog();

        // Dismissed only when showing; promptDialog stays null if onResume never created it.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the callback stops the 3 s ad loop while the page is paused; onResume posts it
        // again.
        if (advertisementLayout != null && adRefreshRunnable != null) {
            advertisementLayout.removeCallbacks(adRefreshRunnable);
        }
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Off the main thread the whole refresh, including the ad loop and analytics resume, is
        // skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) { //在主线程
            updateStorageInfo();
            if (scrollView != null) scrollView.setScrollY(0); // 回到顶部
            if(!getActivity().isFinishing()){
                // The dialog is created lazily, only when the charge switch mode is 2 and the user
                // lock state is off.
                if (promptDialog == null) {
                    if (AdConfigHelper.getBoostChargeSwitchMode(FacebookSdk.getApplicationContext()) == 2
                            && !AdPreferences.loadUserLockState(FacebookSdk.getApplicationContext())) { // 充电加锁， 开关的数据
                        promptDialog = new TipsDialog(getActivity(), R.style.dialog);
                        promptDialog.showIfNeeded(); // 加速充电
                    }
                } else {
                    // With a dialog already created, it is shown again only if it is hidden and
                    // the same two conditions still hold.
                    if(!promptDialog.isShowing() && AdConfigHelper.getBoostChargeSwitchMode(FacebookSdk.getApplicationContext()) == 2
                            && !AdPreferences.loadUserLockState(FacebookSdk.getApplicationContext())){
                        promptDialog.showIfNeeded(); // Charging boost
                    }
                }
            }

            // Both stored remote states are parsed into FrequencyBean. When the dialog is showing,
            // a showCount of 1 in either one always checks overlay permission, and a showCount of
            // 2 checks it only if the user lock state is on.
            String state = AdPreferences.getRemoteLockState(getActivity());
            FrequencyBean entityLock = new FrequencyBean(state);
            String stateUnLock = AdPreferences.getRemoteUnlockState(getActivity());
            FrequencyBean entityUnlock = new FrequencyBean(stateUnLock);
            if(promptDialog != null && promptDialog.isShowing()){
                if (entityLock.showCount == 1
                        || entityUnlock.showCount == 1) {
                    OverlayPermission.getInstance().ensureOverlayPermission(getActivity());
                } else if (entityLock.showCount == 2
                        || entityUnlock.showCount == 2) {
                    // 如果是开启，则判断权限
                    if (AdPreferences.loadUserLockState(getActivity())) {
                        OverlayPermission.getInstance().ensureOverlayPermission(getActivity());
                    }
                }
            }

            refreshTipVisibility();
            if (advertisementLayout != null && adRefreshRunnable != null) {
                // post rather than postDelayed, so the first ad shows right after resume and later
                // ones follow every 3 s.
                advertisementLayout.post(adRefreshRunnable); // 发出广告
            }
            MobclickAgent.onResume(getActivity());
            MobclickAgent.onPageStart(TAG);
        }
    }

}
