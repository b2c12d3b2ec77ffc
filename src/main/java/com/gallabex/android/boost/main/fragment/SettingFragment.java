/*
 * Builds the settings page. onCreateView inflates the layout and keeps the host activity and view
 * in static fields; initViews draws each on/off switch from stored preferences and shows or hides
 * each switch row by its remote mode value. onClick flips a switch's field and image and stores
 * the new state, with per-switch side effects such as adding or removing the shortcut, an overlay
 * permission check or an analytics event. It also opens the rating, feedback, about and privacy
 * pages. The static setNotificationEnabled changes the notification-bar setting from anywhere: it
 * redraws the switch while the page is alive, posts a ToggleHolder on the default EventBus and
 * saves the value.
 */
package com.gallabex.android.boost.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.common.support.ToggleHolder;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.AboutActivity;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.without.lock.overlay.OverlayPermission;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens to clicks on the rows and switch images set up in initViews.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Static so setNotificationEnabled can reach the last created view. onDestroy clears both,
     * which stops that method from touching the view.
     */
    private static MainActivitySlide activity;
    private static View rootView;
    private RelativeLayout markLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout privacyLayout;
    private TextView versionText;

    private ImageView chargingSwitch;
    private ImageView notificationSwitch;
    private ImageView shortcutSwitch;
    private ImageView appCleanSwitch;
    private ImageView unlockSwitch;

    /**
     * Switch states loaded from preferences in initViews; each click negates one and persists the
     * result.
     */
    private boolean chargingEnabled = false;
    private boolean notificationEnabled = true;
    private boolean defaultFlag = false;
    private boolean unlockEnabled = false;
    private boolean shortcutEnabled = false;

    /**
     * Set in onCreateView before initViews, which reads it for the entry analytics event.
     */
    private LocationInfoBean locationInfoBean;

    /**
     * The event post and preference write run on every call; the switch image changes only while a
     * host activity is set and not finishing.
     */
    public static final void setNotificationEnabled(Context context, boolean enabled) {
        if (activity != null && !activity.isFinishing()) {
            final ImageView switchImg = (ImageView)rootView.findViewById(R.id.img_notification_off_on);
            if (enabled) {
                switchImg.setImageResource(R.drawable.switch_on);
            } else {
                switchImg.setImageResource(R.drawable.switch_off);
            }
        }

        // Posts a new holder on every call, so subscribers see each change, even repeated values.
        final ToggleHolder holder = new ToggleHolder();
        holder.setEnabled(enabled);
        EventBus.getDefault().post(holder);

        AdPreferences.setUserNotifyBarState(context, enabled);
    }

    private void initViews(View root) {
        root.findViewById(R.id.ll_title).setOnClickListener(this);

        markLayout = (RelativeLayout) root.findViewById(R.id.rl_mark);
        markLayout.setOnClickListener(this);

        feedbackLayout = (RelativeLayout) root.findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);

        aboutLayout = (RelativeLayout) root.findViewById(R.id.rl_about);
        aboutLayout.setOnClickListener(this);

        privacyLayout = (RelativeLayout) root.findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(this);

        chargingSwitch = (ImageView) root.findViewById(R.id.img_off_on);
        chargingSwitch.setOnClickListener(this);

        unlockSwitch = (ImageView) root.findViewById(R.id.img_unlock_off_on);
        unlockSwitch.setOnClickListener(this);

        appCleanSwitch = (ImageView) root.findViewById(R.id.f1_appclean_img_off_on);
        appCleanSwitch.setOnClickListener(this);

        versionText = (TextView) root.findViewById(R.id.tv_version);
        versionText.setText(AppUtils.getVersionName());

        // Every switch image mirrors its stored value: switch_on for true, switch_off for false.
        chargingEnabled = AdPreferences.loadUserLockState(getActivity());
        if (chargingEnabled) {
            chargingSwitch.setImageResource(R.drawable.switch_on);
        } else {
            chargingSwitch.setImageResource(R.drawable.switch_off);
        }

        //通知栏开关初始化
        notificationSwitch = (ImageView) root.findViewById(R.id.img_notification_off_on);
        notificationSwitch.setOnClickListener(this);
        notificationEnabled = AdPreferences.isUserNotifyBarState(getActivity());
        if (notificationEnabled) {
            notificationSwitch.setImageResource(R.drawable.switch_on);
        } else {
            notificationSwitch.setImageResource(R.drawable.switch_off);
        }

        shortcutSwitch = (ImageView) root.findViewById(R.id.img_short_off_on);
        shortcutSwitch.setOnClickListener(this);
        shortcutEnabled = AdPreferences.isUserShortcutState(getActivity());
        if (shortcutEnabled) {
            shortcutSwitch.setImageResource(R.drawable.switch_on);
        } else {
            shortcutSwitch.setImageResource(R.drawable.switch_off);
        }

        // The app clean image comes from AdConfigHelper.isApkCleanEnabled, while a click reads
        // AdPreferences.isUserApkCleanState.
        if(AdConfigHelper.isApkCleanEnabled(FacebookSdk.getApplicationContext())){
            appCleanSwitch.setImageResource(R.drawable.switch_on);
        }else{
            appCleanSwitch.setImageResource(R.drawable.switch_off);
        }

        unlockEnabled = AdPreferences.isLocalUnlockState(getActivity());
        if (unlockEnabled) {
            unlockSwitch.setImageResource(R.drawable.switch_on);
        } else {
            unlockSwitch.setImageResource(R.drawable.switch_off);
        }

        // A mode of 2 shows a row; any other value hides it. The same rule holds for all five rows
        // below.
        if (AdConfigHelper.getNotificationSwitchMode(getActivity()) == 2) {
            RelativeLayout rl_notification_on_off = (RelativeLayout) root.findViewById(R.id.rl_notification_on_off);
            rl_notification_on_off.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout rl_notification_on_off = (RelativeLayout) root.findViewById(R.id.rl_notification_on_off);
            rl_notification_on_off.setVisibility(View.GONE);
        }
        if (AdConfigHelper.getUnlockSwitchMode(getActivity()) == 2) {
            RelativeLayout rl_unlock_on_off = (RelativeLayout) root.findViewById(R.id.rl_unlock_on_off);
            rl_unlock_on_off.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout rl_unlock_on_off = (RelativeLayout) root.findViewById(R.id.rl_unlock_on_off);
            rl_unlock_on_off.setVisibility(View.GONE);
        }
        if (AdConfigHelper.getShortcutSwitchMode(getActivity()) == 2) {
            RelativeLayout rl_short_cut_on_off = (RelativeLayout) root.findViewById(R.id.rl_short_cut_on_off);
            rl_short_cut_on_off.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout rl_short_cut_on_off = (RelativeLayout) root.findViewById(R.id.rl_short_cut_on_off);
            rl_short_cut_on_off.setVisibility(View.GONE);
        }
        if (AdConfigHelper.getBoostChargeSwitchMode(getActivity()) == 2) {
            RelativeLayout rl_boost_charge_on_off = (RelativeLayout) root.findViewById(R.id.rl_boost_charge_on_off);
            rl_boost_charge_on_off.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout rl_boost_charge_on_off = (RelativeLayout) root.findViewById(R.id.rl_boost_charge_on_off);
            rl_boost_charge_on_off.setVisibility(View.GONE);
        }

        if (AdConfigHelper.getApkCleanSwitchMode(getActivity()) == 2) {
            RelativeLayout rl_apk_clean_on_off = (RelativeLayout) root.findViewById(R.id.rl_apk_clean_on_off);
            rl_apk_clean_on_off.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout rl_apk_clean_on_off = (RelativeLayout) root.findViewById(R.id.rl_apk_clean_on_off);
            rl_apk_clean_on_off.setVisibility(View.GONE);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // Sends one country-tagged analytics event per view creation.
        map.put("country", locationInfoBean.getCountryOrDefault());
        MobclickAgent.onEvent(getActivity(), "entry_setting_activity_count", map);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_mark:
                // 评分
                try {
                    // First targets the market app's browser activity directly. If that start
                    // throws, the catch resends the same market URI without a class so the system
                    // picks a handler.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            AppUtils.getMarketUri(FacebookSdk.getApplicationContext().getPackageName()));
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    startActivity(intent);
                    System.gc();
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            AppUtils.getMarketUri(FacebookSdk.getApplicationContext()
                                    .getPackageName()));
                    startActivity(intent);
                }
                break;

            // 反馈
            case R.id.rl_feedback:
                // The string-array EXTRA_EMAIL put later replaces this string value under the same
                // key. The message/rfc822 type with a chooser lets the user pick an email app.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "support@feedback.example");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] {"support@feedback.example"});
                String[] tos = {"support@feedback.example"};// 收件人邮件地址
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent,
                        getString(R.string.chose_the_software_to_send_email)));
                break;

            // 关于
            case R.id.rl_about:
                Intent about = new Intent(getActivity(), AboutActivity.class);
                startActivity(about);
                break;

            // 隐私政策
            case R.id.rl_privacy:
                // Any exception, such as no app for the URI, is swallowed, so the click then does
                // nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            AppUtils.getPrivacyUri(getActivity())));
                    System.gc();
                } catch (Exception e) {
                }
                break;

            case R.id.img_notification_off_on:
                // Goes through the static method so the image, the EventBus post and the stored
                // preference change together.
                notificationEnabled = !notificationEnabled;
                setNotificationEnabled(getActivity(), notificationEnabled);
                break;

            case R.id.img_off_on:
                // Turning on stores true and ensures overlay permission; turning off only stores
                // false. Both paths then send an event with the country and the new state.
                chargingEnabled = !chargingEnabled;
                if (chargingEnabled) {
                    chargingSwitch.setImageResource(R.drawable.switch_on);
                    AdPreferences.setUserLockState(getActivity(), true);
                    OverlayPermission.getInstance().ensureOverlayPermission(getActivity());
                } else {
                    chargingSwitch.setImageResource(R.drawable.switch_off);
                    AdPreferences.setUserLockState(getActivity(), false);
                }
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("country", locationInfoBean.getCountryOrDefault());
                values.put("boost_charging", String.valueOf(chargingEnabled));
                MobclickAgent.onEvent(getActivity(), "entry_setting_activity_switch_count",
                        values);
                break;

            case R.id.img_short_off_on:
                // Adds or removes the home shortcut to match the new state, then persists it.
                shortcutEnabled = !shortcutEnabled;
                if (shortcutEnabled) {
                    shortcutSwitch.setImageResource(R.drawable.switch_on);
                    AppUtils.addShortcut(getActivity());
                } else {
                    shortcutSwitch.setImageResource(R.drawable.switch_off);
                    AppUtils.removeShortcut(getActivity());
                }
                AdPreferences.setUserShortcutState(getActivity(), shortcutEnabled);
                break;
            case R.id.img_unlock_off_on:
                // Only the image and the stored local unlock state change; there is no other side
                // effect.
                unlockEnabled = !unlockEnabled;
                if (unlockEnabled) {
                    unlockSwitch.setImageResource(R.drawable.switch_on);
                } else {
                    unlockSwitch.setImageResource(R.drawable.switch_off);
                }
                AdPreferences.setLocalUnlockState(getActivity(), unlockEnabled);
                break;
            case R.id.f1_appclean_img_off_on:
                // Reads the saved state rather than a field, so each click flips whatever is
                // stored.
                boolean isOn = AdPreferences.isUserApkCleanState(FacebookSdk
                .getApplicationContext());
                isOn = !isOn;
                if (isOn) {
                    appCleanSwitch.setImageResource(R.drawable.switch_on);
                } else {
                    appCleanSwitch.setImageResource(R.drawable.switch_off);
                }
                AdPreferences.setUserApkCleanState(getActivity(), isOn);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Each new view replaces the static rootView that setNotificationEnabled searches.
        rootView = inflater.inflate(R.layout.fragment_setting, null);
        activity = (MainActivitySlide) getActivity();
        locationInfoBean = new LocationInfoBean(getActivity());
        initViews(rootView);
        // Reports this screen by its class name on each view creation.
        MemoryBoostApplication.instance.trackScreen(TAG);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static references makes setNotificationEnabled skip the view update after
        // destroy and lets the destroyed page go.
        activity = null;
        rootView = null;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Ends the analytics page and session that onResume started.
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(TAG);
    }

}
