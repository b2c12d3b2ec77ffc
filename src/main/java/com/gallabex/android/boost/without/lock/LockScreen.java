/*
 * Shows a full-screen lock overlay window, holding a clock, battery and charging estimate,
 * shortcut buttons and an ad, through WindowManager instead of an Activity. show creates one
 * shared instance, builds the two-page pager and adds the window; registerReceivers then starts
 * clock and battery updates and the ad. Swiping to the spacer page, finishing the slide gesture,
 * closing the ad, or tapping a shortcut all end in dismiss. dismiss removes the window behind a
 * short-lived blank window and unregisters the receivers. The static isShowing and enabled flags
 * are shared with other callers.
 */
package com.gallabex.android.boost.without.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.AdManager;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.appmanager.UserActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.common.util.BatteryUtils;
import com.gallabex.android.boost.common.util.ConnectivityUtils;
import com.gallabex.android.boost.common.util.DurationSplitter;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;
import com.gallabex.android.boost.inside.phoneboost.PhoneBoostActivity;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.main.SplashActivity;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;
import com.gallabex.android.boost.without.lock.view.MySildingLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LockScreen {

  private static final String TAG = LockScreen.class.getSimpleName();

  private Context context;
  private static LockScreen instance;

  private WindowManager.LayoutParams layoutParams;

  private WindowManager windowManager;
  private View contentView;

  private LinearLayout pagerContainer;
  private FrameLayout adContainer;
  private MySildingLayout slidingLayout;
  private View spacePage;

  /**
   * Set true by registerReceivers and false by unregisterReceivers, so it tracks receiver
   * registration rather than whether the window is attached.
   */
  public static boolean isShowing = false;
  private static boolean enabled = true;

  private AnimationDrawable batteryAnimation;

  private TextView timeText;
  private TextView dateText;

  /**
   * lastShownTime is only ever reset to the current time when at least timeoutMillis has passed
   * and userPresent is false; no other code here reads it.
   */
  private long lastShownTime = 0;
  private long currentTime = 0;

  private ImageView batteryImage;

  /**
   * userPresent and hidden are written but never read as true anywhere in this class.
   */
  private boolean userPresent = false;
  private boolean hidden = false;

  private TextView turnOffText;
  private TextView chargingTimeText;
  private LinearLayout chargingLayout;
  private long[] chargingTime;
  private View cleanTip;
  private View boostTip;
  private long timeoutMillis;

  /**
   * Builds the overlay's window parameters once: full screen, top-left, translucent, not
   * focusable, shown over and dismissing the keyguard, with FLAG_SECURE blocking screenshots. The
   * translucent status and navigation flags are added only on KitKat and later.
   */
  public LockScreen(Context context) {
    this.context = context;
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    }
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;

    layoutParams.format = PixelFormat.TRANSLUCENT;

    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
  }

  /**
   * Returns null until show has run at least once.
   */
  public static LockScreen getInstance() {
    return instance;
  }

  /**
   * The usage event is sent on every call, even when enabled is false and nothing is shown. The
   * instance keeps the context from the first call, and the pager is built only then.
   */
  public static void show(final Context context, String from) {
    LocationInfoBean locationInfo = new LocationInfoBean(context);
    HashMap<String,String> map = new HashMap<String, String>();
    map.put("country",locationInfo.getCountryOrDefault());
    MobclickAgent.onEvent(context, "receive_start_lock_ation_count",map);
    if (instance == null) {
      instance = new LockScreen(context);
      instance.createPager();
    }
    if (enabled) {
      instance.showWindow();
    }
  }

  /**
   * adds a blank overlay window and removes it again after five seconds
   */
  private void flashBlankWindow(final WindowManager windowManager) {
    // The blank window uses createLayoutParams, which is not touchable, so it covers the screen
    // for 5000 ms without catching input.
    final FrameLayout blank = new FrameLayout(context);
    windowManager.addView(blank, createLayoutParams());
    blank.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (blank != null) {
          if (windowManager != null) {
            windowManager.removeView(blank);
          }
        }
      }
    }, 5000L);
  }

  /**
   * 打开并关闭锁屏界面
   */
  private void openAndDismiss(Class clazz) {
    // The target class is not started directly: SplashActivity opens in a fresh task with
    // from="lock" and the target's simple name in "to".
    Intent intent = new Intent(context, SplashActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("from", "lock");
    intent.putExtra("to", clazz.getSimpleName());
    launchAndDismiss(intent);
  }

  /**
   * On disable, a never-shown screen makes getInstance return null, and the resulting exception is
   * swallowed.
   */
  public static void setEnabled(boolean enabled) {
    LockScreen.enabled = enabled;
    if (!LockScreen.enabled) {
      try {
        LockScreen.getInstance().dismiss();
      } catch (Exception e) {

      }
    }
  }

  /**
   * Also stores the inflated view in contentView, which findViewById and the pager adapter rely
   * on.
   */
  private View inflateView(int layoutId) {
    LayoutInflater inflater = LayoutInflater.from(context);
    contentView = inflater.inflate(layoutId, null);
    return contentView;
  }

  private void setBoostTipVisible(boolean visible) {
    if (boostTip != null) {
      boostTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * launch the intent then dismiss the lock screen
   */
  private void launchAndDismiss(Intent intent) {
    context.startActivity(intent);
    recordLockTime();
    dismiss();
  }

  private void setCleanTipVisible(boolean visible) {
    if (cleanTip != null) {
      cleanTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  private void initSpacePage() {
    spacePage = LayoutInflater.from(context).inflate(R.layout.item_lock_space_page, null);
  }

  /**
   * Close to the overlay's parameters, but not touchable, touches pass through, the screen is kept
   * on, and FLAG_SHOW_WHEN_LOCKED is left out.
   */
  private WindowManager.LayoutParams createLayoutParams() {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    }
    params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
    params.format = PixelFormat.TRANSLUCENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.gravity = Gravity.TOP | Gravity.LEFT;
    return params;
  }

  /**
   * Any network turns the boost tip on; only Wi-Fi turns the clean tip on.
   */
  private void updateTipVisibility() {
    if (ConnectivityUtils.isNetworkAvailable(context)) {
      setBoostTipVisible(true);
    } else {
      setBoostTipVisible(false);
    }

    if (ConnectivityUtils.isWifiConnected(context)) {
      setCleanTipVisible(true);
    } else {
      setCleanTipVisible(false);
    }
  }

  /**
   * Registered in registerReceivers. Because battery-changed is a sticky broadcast, the current
   * battery state arrives as soon as registration happens. Each minute the time tick refreshes the
   * clock.
   */
  private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Other actions in the filter, such as the screen boost action, fall through with no effect.
      if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        updateBattery(intent);
      } else if (action.equals(Intent.ACTION_TIME_TICK)) {
        updateClock(intent);

        currentTime = System.currentTimeMillis();
        if (currentTime - lastShownTime >= timeoutMillis && LockScreen.isShowing
            && (!userPresent)) {

          lastShownTime = currentTime;
        }
      }
    }
  };

  /**
   * record the time has unlocked the screen
   */
  private void recordLockTime() {
    AdPreferences.setUnlockTime(context,System.currentTimeMillis());
  }

  public View findViewById(int id) {
    return contentView.findViewById(id);
  }

  /**
   * The remaining percentage times a rate from BatteryUtils is split by DurationSplitter. AC, USB
   * or wireless, and any other source each choose a different rate call. Index 0 is shown with an
   * "h" suffix before index 1, and when it is 0 only index 1 is formatted. For example, {0, 25}
   * gives 25 and {1, 30} gives "1 h 30". Status "full" also counts as charging, so level 100 gives
   * a zero product.
   */
  public void updateBattery(Intent intent) {
    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
        || status == BatteryManager.BATTERY_STATUS_FULL;

    if (isCharging) {
      chargingLayout.setVisibility(View.VISIBLE);
      chargingTimeText.setVisibility(View.VISIBLE);
      if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
        chargingTime = DurationSplitter.split((100 - level) * BatteryUtils.getChargeRate(true));
      } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB
          || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
        chargingTime = DurationSplitter.split((100 - level) * BatteryUtils.getChargeRate(false));
      } else {
        // Charging from any other source takes the remaining percentage at the context's rate.
        chargingTime = DurationSplitter
            .split((100 - level) * BatteryUtils.getChargeRate(MemoryBoostApplication.instance));
      }
      String timeFormat = context.getResources().getString(R.string.charging_time);
      String text = "";
      if (chargingTime[0] == 0) {
        text = String.format(timeFormat, chargingTime[1]);
      } else if (chargingTime[0] != 0) {
        text = String.format(timeFormat, chargingTime[0] + " h " + chargingTime[1]);
      }
      chargingTimeText.setText(text);
    } else {
      chargingLayout.setVisibility(View.GONE);
      chargingTimeText.setVisibility(View.GONE);
    }
  }

  public void onCleanClick(View v) {
    openAndDismiss(JunkCleanActivity.class);
  }

  /**
   * initKeyguardViews must run before the adapter is created, because it fills contentView, which
   * becomes page 1. The pager starts on page 1 so the keyguard is what appears.
   */
  public void createPager() {
    pagerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_viewpagers, null);
    final ViewPager pager = (ViewPager) pagerContainer.findViewById(R.id.container);

    initKeyguardViews();
    initSpacePage();

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {

        // Reaching the spacer page unlocks: it broadcasts the private user-present action,
        // dismisses, and moves back to page 1 so the next show starts on the keyguard.
        if (position == 0) {
          context.sendBroadcast(new Intent("com.speed.boost.cleaner.PRIVATE_ACTION_USER_PRESENT"));
          dismiss();
          pager.setCurrentItem(1);
        }
      }
    });

    pager.setAdapter(new LockPagerAdapter(contentView, spacePage));
    pager.setCurrentItem(1);
  }

  /**
   * The intent is ignored, which lets registerReceivers pass null. The default locale falls back
   * to English only if it is null. Time is shown as 24-hour HH:mm, and the date as month/day
   * followed by tabs and the short weekday.
   */
  public void updateClock(Intent intent) {
    Locale locale = Locale.getDefault();
    if (locale == null) {
      locale = Locale.ENGLISH;
    }
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", locale);
    Date date = new Date(System.currentTimeMillis());
    timeText.setText(sdf.format(date));
    sdf = new SimpleDateFormat(" MM/dd \t\t E", locale);
    dateText.setText(sdf.format(date));
  }

  public void onSpeedClick(View v) {
    openAndDismiss(PhoneBoostActivity.class);
  }

  /**
   * The application context's WindowManager is kept in a field for dismiss. If addView throws, for
   * example because the container is already attached, registerReceivers is skipped and the
   * failure is swallowed.
   */
  public void showWindow() {
    windowManager =
        (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    try {
      windowManager.addView(pagerContainer, layoutParams);
      registerReceivers();
    } catch (Exception e) {

    }
    hidden = false;
    LocationInfoBean locationInfo = new LocationInfoBean(MemoryBoostApplication.appContext);
    HashMap<String,String> map = new HashMap<String, String>();
    map.put("country",locationInfo.getCountryOrDefault());
    MobclickAgent.onEvent(MemoryBoostApplication.appContext,"entry_lock_activity_count", map);
  }

  public void onAppManagerClick(View v) {
    openAndDismiss(UserActivity.class);
  }

  /**
   * The update timeout defaults to 2 minutes (120000 ms). A positive value from AdPreferences is
   * taken as seconds and replaces it; for example, 30 becomes 30000 ms.
   */
  protected void initKeyguardViews() {
    inflateView(R.layout.activity_keyguard);
    timeoutMillis = 2 * 60 * 1000L;
    long adReqInterval = AdPreferences.getAdReqInterval(context, 4);
    if (adReqInterval > 0) {
      timeoutMillis = adReqInterval * 1000L;
    }

    timeText = (TextView) findViewById(R.id.hour_minute);
    timeText.post(new Runnable() {

      @Override public void run() {

      }
    });
    dateText = (TextView) findViewById(R.id.week_monthday);
    adContainer = (FrameLayout) findViewById(R.id.advertisement);
    slidingLayout = (MySildingLayout) findViewById(R.id.background);

    chargingLayout = (LinearLayout) findViewById(R.id.ll_charging);
    chargingTimeText = (TextView) findViewById(R.id.lock_charging_lefttime);
    cleanTip = findViewById(R.id.lock_clean_tip);
    boostTip = findViewById(R.id.lock_boost_tip);

    findViewById(R.id.lock_clean).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCleanClick(v);
      }
    });

    findViewById(R.id.lock_speed).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSpeedClick(v);
      }
    });

    findViewById(R.id.lock_appmanager).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAppManagerClick(v);
      }
    });

    findViewById(R.id.lock_applock).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAppLockClick(v);
      }
    });

    slidingLayout.setOnSildingFinishListener(new MySildingLayout.OnSlidingFinishListener() {
      @Override public void onSlidingFinish() {
        dismiss();
      }
    });

    // The sliding layout handles its own touches and calls dismiss when the slide finishes.
    slidingLayout.setOnTouchListener(slidingLayout);
    findViewById(R.id.hiding_action).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onHidingActionClick(v);
      }
    });

    findViewById(R.id.tv_turnoff).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onTurnOffClick(v);
      }
    });
    // Looked up after its click listener is set; registerReceivers hides it each time the overlay
    // is shown.
    turnOffText = (TextView) findViewById(R.id.tv_turnoff);

    batteryImage = (ImageView) findViewById(R.id.battery_drawable);
    batteryImage.setImageResource(R.drawable.battery_charge);
    batteryAnimation = (AnimationDrawable) batteryImage.getDrawable();
    batteryAnimation.start();

    AdCacheService.preload(7);
  }
  /**
   * "applock_isfirst" is read with a default of true, so until it is stored as false, the tap
   * leads to password setup rather than verification.
   */
  public void onAppLockClick(View v) {
    if (AppUtils.getBoolean(context, "applock_isfirst", true)) {
      openAndDismiss(SetPasswordActivity.class);
    } else {
      openAndDismiss(PasswordVerifyActivity.class);
    }
  }

  public void dismiss() {
    // hidden is set first. Only an attached overlay gets the blank window and is removed;
    // receivers are still unregistered and the ad released. The blank window is added before
    // the removal so it covers the screen while the overlay goes.
    hidden = true;
    try {
      // briefly show a blank window, then remove the lock screen view
      if (pagerContainer.getParent() != null) {
        flashBlankWindow(windowManager);
        windowManager.removeView(pagerContainer);
      }
    } catch (Exception e) {

    }

    // These run even when the overlay was not attached; a failed unregister is swallowed, so
    // repeated dismiss calls do no harm.
    unregisterReceivers();
    AdCacheService.release(7);
  }

  /**
   * Called only after the window is added. The clock is filled at once because the time tick fires
   * only on the minute. The overlay is then registered for battery, tick and boost actions, the ad
   * is placed into adContainer, and the tips are set from current connectivity.
   */
  protected void registerReceivers() {
    MobclickAgent.onPageStart(TAG);
    MobclickAgent.onResume(context);

    updateClock(null);

    turnOffText.setVisibility(View.GONE);

    isShowing = true;

    currentTime = System.currentTimeMillis();

    if (currentTime - lastShownTime >= timeoutMillis && (!userPresent)) {
      lastShownTime = System.currentTimeMillis();
    }

    MemoryBoostApplication.instance.trackScreen(TAG);

    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    filter.addAction(Intent.ACTION_TIME_TICK);
    filter.addAction("com.deep.clean.lite.ACTION_SCREEN_BOOST");
    context.registerReceiver(screenReceiver, filter);

    AdCacheService.showAdInto(7, adContainer);
    // When the ad is closed (AdManager.reportClose calls onLoaded), the overlay records the unlock
    // time and dismisses itself.
    AdCacheService.getAdManager().registerLoadCallback(7, new AdManager.LoadCallback() {
      @Override public void onLoaded() {
        recordLockTime();
        dismiss();
      }
    });

    updateTipVisibility();
  }

  protected void unregisterReceivers() {
    MobclickAgent.onPageEnd(TAG);
    MobclickAgent.onPause(context);
    try {
      context.unregisterReceiver(screenReceiver);
    } catch (Exception e) {

    }
    // Cleared even when unregistering failed.
    isShowing = false;
  }

  /**
   * Toggles the turn-off option between visible and gone.
   */
  public void onHidingActionClick(View v) {

    if (turnOffText.getVisibility() == View.GONE) {

      turnOffText.setVisibility(View.VISIBLE);
    } else {
      turnOffText.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the turn-off option, then replaces any earlier warning view with a freshly inflated one
   * and shows the dialog container.
   */
  public void onTurnOffClick(View v) {
    onHidingActionClick(null);

    final RelativeLayout dialogContainer = (RelativeLayout) findViewById(R.id.dialog_container);
    FrameLayout warningLayout = (FrameLayout) findViewById(R.id.turn_off_warnning_dialog);
    warningLayout.removeAllViews();
    View turnOffWarninglayout =
        LayoutInflater.from(context).inflate(R.layout.activity_turn_off, null);
    warningLayout.addView(turnOffWarninglayout);

    turnOffWarninglayout.findViewById(R.id.tv_disable).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Stores the user's choice to turn the lock screen off, then broadcasts the private
        // user-present action and dismisses before hiding the dialog.
        AdPreferences.setUserLockState(v.getContext(), false);
        context.sendBroadcast(new Intent("com.speed.boost.cleaner.PRIVATE_ACTION_USER_PRESENT"));
        dismiss();
        dialogContainer.setVisibility(View.GONE);
      }
    });

    turnOffWarninglayout.findViewById(R.id.ll_not_now).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialogContainer.setVisibility(View.GONE);
      }
    });
    dialogContainer.setVisibility(View.VISIBLE);
  }

}
