/*
 * Shows a settings screen of on/off switches, each drawn as a switch_on or switch_off image, along
 * with a version label, a rate-in-store row and a title that closes the screen. onCreate builds
 * the location info and then calls initViews, which reads each switch's saved state, shows or
 * hides its row by a config mode, and logs an entry event. onClick flips the matching state, swaps
 * the image and writes the new value back to AdPreferences, with extra side effects for some
 * switches. A static reference to the open screen lets setNotificationEnabled refresh the
 * notification image from elsewhere while it still posts and saves the change.
 */
package com.gallabex.android.boost.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.support.ToggleHolder;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.without.lock.overlay.OverlayPermission;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate before initViews runs; initViews and the boost-switch click both read
	 * its country for analytics, so it must be set first.
	 */
	private LocationInfoBean locationInfo;
	private TextView versionText;
	private RelativeLayout markLayout;
	
	private ImageView boostSwitch;
    /**
     * Mirrors the saved user lock state; loaded in initViews and inverted on every tap of
     * img_off_on.
     */
    private boolean boostChargingEnabled = false;
    
	private ImageView notificationSwitch;
	/**
	 * The initial true is overwritten from AdPreferences in initViews; onClick flips it and hands
	 * it to setNotificationEnabled.
	 */
	private boolean notificationEnabled = true;
	private boolean pendingFlag = false;
	
	private ImageView unlockSwitch;
	private boolean unlockEnabled = false;
	
	private ImageView shortcutSwitch;
	private boolean shortcutEnabled = false;
	
	/**
	 * Has no matching boolean field; its state is read from preferences on each click.
	 */
	private ImageView appCleanSwitch;

	/**
	 * Serves as the screen name for trackScreen and as the page name for both Umeng page start and
	 * end calls, so the two calls are paired by this value.
	 */
	private static final String TAG3 = SettingActivity.class
			.getSimpleName();

	/**
	 * Runs once from onCreate after setContentView, because every findViewById here needs the
	 * inflated layout. It dereferences locationInfo at the end, so that field must already be
	 * assigned.
	 */
	private void initViews() {
	    findViewById(R.id.ll_title).setOnClickListener(this);
	    
        markLayout = (RelativeLayout) findViewById(R.id.rl_mark);
        markLayout.setOnClickListener(this);
        
        boostSwitch = (ImageView) findViewById(R.id.img_off_on);
        boostSwitch.setOnClickListener(this);
        unlockSwitch = (ImageView) findViewById(R.id.img_unlock_off_on);
        unlockSwitch.setOnClickListener(this);
        appCleanSwitch = (ImageView) findViewById(R.id.f1_appclean_img_off_on);
        appCleanSwitch.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(AppUtils.getVersionName());
        
        // Each switch below follows one pattern: read the stored flag, keep it in a field where
        // one exists, and pick switch_on or switch_off to match.
        boostChargingEnabled = AdPreferences.loadUserLockState(this);
        if (boostChargingEnabled) {
        	boostSwitch.setImageResource(R.drawable.switch_on);
        } else {
        	boostSwitch.setImageResource(R.drawable.switch_off);
        }
        
        notificationSwitch = (ImageView) findViewById(R.id.img_notification_off_on);
        notificationSwitch.setOnClickListener(this);
        notificationEnabled = AdPreferences.isUserNotifyBarState(this);
        if (notificationEnabled) {
        	notificationSwitch.setImageResource(R.drawable.switch_on);
        } else {
        	notificationSwitch.setImageResource(R.drawable.switch_off);
        }
        
        shortcutSwitch = (ImageView) findViewById(R.id.img_short_off_on);
        shortcutSwitch.setOnClickListener(this);
        shortcutEnabled = AdPreferences.isUserShortcutState(this);
        if (shortcutEnabled) {
        	shortcutSwitch.setImageResource(R.drawable.switch_on);
        } else {
        	shortcutSwitch.setImageResource(R.drawable.switch_off);
        }
        
        // The app-clean switch keeps no field; its first image is chosen from
        // AdConfigHelper.isApkCleanEnabled.
        if (AdConfigHelper.isApkCleanEnabled(getApplicationContext())) {
        	appCleanSwitch.setImageResource(R.drawable.switch_on);
        } else {
        	appCleanSwitch.setImageResource(R.drawable.switch_off);
        }
        
        unlockEnabled = AdPreferences.isLocalUnlockState(this);
        if (unlockEnabled) {
        	unlockSwitch.setImageResource(R.drawable.switch_on);
        } else {
        	unlockSwitch.setImageResource(R.drawable.switch_off);
        }
        
        // A mode of 2 means the matching switch row is shown to the user.
        if (AdConfigHelper.getNotificationSwitchMode(this) == 2) {
            ((RelativeLayout) findViewById(R.id.rl_notification_on_off)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_notification_on_off)).setVisibility(View.GONE);
        }
        
        // The same rule holds for the remaining rows: any mode other than 2 sets GONE, so the row
        // takes no layout space rather than leaving a blank gap.
        if (AdConfigHelper.getUnlockSwitchMode(this) == 2) {
            ((RelativeLayout) findViewById(R.id.rl_unlock_on_off)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_unlock_on_off)).setVisibility(View.GONE);
        }

        if (AdConfigHelper.getShortcutSwitchMode(this) == 2) {
            ((RelativeLayout) findViewById(R.id.rl_short_cut_on_off)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_short_cut_on_off)).setVisibility(View.GONE);
        }
        
        if (AdConfigHelper.getBoostChargeSwitchMode(this) == 2) {
            ((RelativeLayout) findViewById(R.id.rl_boost_charge_on_off)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_boost_charge_on_off)).setVisibility(View.GONE);
        }
        
        if (AdConfigHelper.getApkCleanSwitchMode(this) == 2) {
            ((RelativeLayout) findViewById(R.id.rl_apk_clean_on_off)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.rl_apk_clean_on_off)).setVisibility(View.GONE);
        }

        // Logs one entry event per onCreate, tagged with the country from locationInfo.
        Map<String, String> data = new HashMap<String, String>();
        data.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(this,
                "entry_setting_activity_count", data);
	}
	
	/**
	 * Holds the open screen between onCreate and onDestroy so the static setNotificationEnabled
	 * can reach its views; null at other times.
	 */
	private static SettingActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		instance = this;
		locationInfo = new LocationInfoBean(this);
		initViews();
		MemoryBoostApplication.instance.trackScreen(TAG3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG3);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG3);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	/**
	 * Callable with any context, whether or not this screen is open. The image is touched only
	 * when an instance exists and is not finishing; the ToggleHolder event is posted on the
	 * default EventBus and the value saved in every case. Example: called with false while the
	 * screen is closed, only the event and the preference change.
	 */
	public static final void setNotificationEnabled(
			final Context context, final boolean enabled
	) {
		if (null != instance && !instance.isFinishing()) {
			final ImageView notificationSwitch = (ImageView) instance.findViewById(R.id.img_notification_off_on);
			if (enabled) {
	        	notificationSwitch.setImageResource(R.drawable.switch_on);
	        } else {
	        	notificationSwitch.setImageResource(R.drawable.switch_off);
	        }
		}

		final ToggleHolder event = new ToggleHolder();
		event.setEnabled(enabled);
		EventBus.getDefault().post(event);
        AdPreferences.setUserNotifyBarState(context, enabled);
	}
	
	@Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids with no case fall through to default and do
        // nothing.
        switch (v.getId()) {
        	case R.id.ll_title:
        	    finish();
        	    break;
        	case R.id.img_off_on:
        	{
        		// Turning boost on also asks OverlayPermission to ensure the overlay permission;
        		// turning it off only saves. Either way the event records the country and the new
        		// value, for example boost_charging=true.
        		boostChargingEnabled = !boostChargingEnabled;

                HashMap<String, String> values = new HashMap<String, String>();
        		if (boostChargingEnabled) {
        			boostSwitch.setImageResource(R.drawable.switch_on);
        			AdPreferences.setUserLockState(this, true);
                	OverlayPermission.getInstance().ensureOverlayPermission(this);
                	
        		} else {
        			boostSwitch.setImageResource(R.drawable.switch_off);
        			AdPreferences.setUserLockState(this, false);
        		}
        		values.put("country", locationInfo.getCountryOrDefault());
        		values.put("boost_charging", String.valueOf(boostChargingEnabled));
                MobclickAgent.onEvent(this, "entry_setting_activity_switch_count", values);
        		break;
        	}
        	case R.id.img_notification_off_on:
        		notificationEnabled = !notificationEnabled;
        		// Goes through the static method so the image, EventBus post and preference write
        		// stay together; instance is this screen here, so the image is refreshed too.
        		setNotificationEnabled(this, notificationEnabled);
        		break;
        	case R.id.img_unlock_off_on:
        		unlockEnabled = !unlockEnabled;
        		if (unlockEnabled) {
        			unlockSwitch.setImageResource(R.drawable.switch_on);
        		} else {
        			unlockSwitch.setImageResource(R.drawable.switch_off);
        		}
        		AdPreferences.setLocalUnlockState(this, unlockEnabled);
        		break;
        	case R.id.rl_mark:
            	try {
            		// Targets the Play Store's browser activity explicitly in package
            		// com.android.vending; if that start throws, for example when the store is
            		// absent, the catch retries with a plain ACTION_VIEW on the same market URI so
            		// any handler can open it.
            		final Intent intent = new Intent(Intent.ACTION_VIEW, 
            				AppUtils.getMarketUri(getApplicationContext().getPackageName()));
            		
            		intent.setClassName("com.android.vending", 
            				"com.android.vending.AssetBrowserActivity");
					startActivity(intent);
	            	System.gc();
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, 
							AppUtils.getMarketUri(getApplicationContext().getPackageName())));
				}
				
            	break;
        	case R.id.f1_appclean_img_off_on:
        	    // Reads the stored value rather than a field, so the new state is the negation of
        	    // what preferences hold at the moment of the click.
        	    boolean appCleanEnabled = !AdPreferences.isUserApkCleanState(getApplicationContext());
        	    if (appCleanEnabled) {
        	        appCleanSwitch.setImageResource(R.drawable.switch_on);
        	    } else {
        	        appCleanSwitch.setImageResource(R.drawable.switch_off);
        	    }
        	    AdPreferences.setUserApkCleanState(this, appCleanEnabled);
        	    break;
        	case R.id.img_short_off_on:
        		// Calls AppUtils.createShortcut or removeShortcut to match the new state before
        		// saving it.
        		shortcutEnabled = !shortcutEnabled;
        		if (shortcutEnabled) {
        			shortcutSwitch.setImageResource(R.drawable.switch_on);
        			AppUtils.createShortcut(this);
        		} else {
        			shortcutSwitch.setImageResource(R.drawable.switch_off);
        			AppUtils.removeShortcut(this);
        		}
        		AdPreferences.setUserShortcutState(this, shortcutEnabled);
        		break;
        	default:
    			break;
        }
    }
}
