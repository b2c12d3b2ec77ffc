/*
 * Watches screen, power, call, cover and unlock broadcasts for a service and decides when to show
 * a lock screen or an unlock cleaning screen. A single instance, made through getInstance,
 * registers one receiver and a call-state listener on the service and keeps the flags they update;
 * release undoes both. Screen-on and power-connected events read a remote frequency setting and,
 * after a short delay, call LockScreen.show either inside an hour window or when a local flag
 * allows it. User-present events run the same decision on the unlock settings and reach
 * showUnlockActivity, which applies blocking checks and a minimum interval.
 */
package com.gallabex.android.boost.without.lock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.FrequencyBean;
import com.gallabex.android.boost.ads.internal.otherapp.OtherAppAdManager;
import com.gallabex.android.boost.ads.internal.parse.TimeParser;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.gallabex.android.boost.without.unlock.TipWindow;
import com.gallabex.android.boost.without.unlock.UnLockCleanActivity;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateMonitor {
  /**
   * Single shared instance; set by getInstance and cleared by release.
   */
  private static ScreenStateMonitor instance = null;

  /**
   * Owns the receiver registration and telephony listener, and is also used to send the finish
   * broadcast and to query the package manager.
   */
  private MemoryBoostSupportService service;

  /**
   * Updated from device cover broadcasts; starts true so a device that never sends one counts as
   * open.
   */
  private boolean coverOpen = true;

  /**
   * Set by CallStateListener: true while ringing or off-hook, false when idle.
   */
  private boolean inCall = false;

  private PhoneStateListener phoneListener;

  private TelephonyManager telephonyManager;

  private boolean screenOn = true;

  /**
   * Holds the last AdPreferences.isLockActState result; when true, screen-on and power-connected
   * events schedule nothing.
   */
  private boolean isSuppressed;

  /**
   * Package names of the activities that answer the home intent, used by isHomeForeground; filled
   * in the constructor and again on each power-connected event.
   */
  private List<String> homePackages;

  private final BroadcastReceiver screenReceiver = new ScreenEventReceiver();

  /**
   * Tracks call state from the telephony service; a ring also sends the app's
   * finish-quick-charging broadcast, whose action is the package name plus a fixed suffix.
   */
  class CallStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

      switch (state) {
        case TelephonyManager.CALL_STATE_IDLE: {
          inCall = false;
          break;
        }
        case TelephonyManager.CALL_STATE_OFFHOOK: {
          inCall = true;
          break;
        }
        case TelephonyManager.CALL_STATE_RINGING: {
          inCall = true;
          service.sendBroadcast(new Intent(
              MemoryBoostApplication.getAppContext().getPackageName()
                  + ".action_finish_quick_charging"));
          break;
        }
      }

    }
  }

  /**
   * Returns false when there is no service or the system gives an empty list. From SDK 22 the
   * package of the last move to the foreground in the past day's usage events is used, since
   * the process list then holds only this app's own; on SDK 20 and 21 the first running process
   * is taken as the foreground one; before that the top task's activity package is used.
   */
  public boolean isHomeForeground() {
    if (service != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        return homePackages.contains(AppUtils.getLastForegroundPackage(service,
            System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
      } else if (Build.VERSION.SDK_INT >= 20) {
        List<ActivityManager.RunningAppProcessInfo> procList = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
            .getRunningAppProcesses();
        if (procList == null || procList.size() == 0) {
          return false;
        }
        return homePackages.contains(procList.get(0).processName);
      } else {
        List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (taskList == null || taskList.size() == 0) {
          return false;
        }
        return homePackages.contains(taskList.get(0).topActivity.getPackageName());
      }
    }

    return false;
  }

  class ScreenEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
      String action = intent.getAction();

      // An outgoing call turns the lock screen off; it is turned back on only when a later
      // phone-state broadcast reports idle.
      if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
        LockScreen.setEnabled(false);
      } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
        // The state is read from the telephony service rather than from the intent extras, so
        // ringing and off-hook both disable the lock screen and idle re-enables it.
        TelephonyManager tm = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();

        switch (state) {
          case TelephonyManager.CALL_STATE_IDLE:
            LockScreen.setEnabled(true);
            break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
          case TelephonyManager.CALL_STATE_RINGING:
            LockScreen.setEnabled(false);
            break;
        }
      } else if (Intent.ACTION_SCREEN_ON.equals(action)) {

        screenOn = true;
        // The suppression flag is refreshed on every screen-on, so a preference change takes
        // effect on the next wake.
        isSuppressed = AdPreferences.isLockActState(context);
        if (!isSuppressed) {
          boolean localUnlock = AdPreferences.loadUserLockState(context);
          String lockState = AdPreferences.getRemoteLockState(context);
          // showCount picks the mode: 0 shows nothing, 1 uses an hour window, any other value
          // shows whenever the local lock flag is set.
          FrequencyBean bean = new FrequencyBean(lockState);

          if (bean.showCount != 0) {
            if (bean.showCount == 1) {
              // 显示time：
              if (AppUtils.isEnabled(context)) {
                // In window mode clickCount is the start hour and hours the end hour; equal values
                // schedule nothing at all.
                final int start = bean.clickCount;
                final int end = bean.hours;
                if (start != end) {
                  // The check runs about a second later on the receiving thread's looper, and the
                  // hour is read at that moment, not when the event arrived.
                  new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      int hour = TimeParser.getInstance(context).getHour();

                      // A window whose end is not before its start is inclusive at both ends:
                      // start 9, end 17 shows at hours 9 through 17.
                      if (end >= start) {
                        if (hour >= start && hour <= end) {
                          LockScreen.show(context, action);
                        }
                      } else {
                        // Otherwise the window wraps past midnight: start 22, end 6 shows at hour
                        // 23 or hour 3 but not at hour 12.
                        if ((hour >= start && hour <= 24) || (hour >= 0 && hour <= end)) {
                          LockScreen.show(context, action);
                        }
                      }

                    }
                  }, 1010L);
                }
              }
            } else {
              // 显示频次
              if (localUnlock) {
                // Frequency mode ignores the hour; the catch keeps a failing show from escaping
                // the posted runnable.
                new Handler().postDelayed(new Runnable() {

                  @Override
                  public void run() {

                    try {
                      LockScreen.show(context, action);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                  }
                }, 1010L);
              }
            }
          }
        }
      } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
        boolean localUnlock = AdPreferences.loadUserLockState(context);
        String lockState = AdPreferences.getRemoteLockState(context);
        FrequencyBean bean = new FrequencyBean(lockState);
        isSuppressed = AdPreferences.isLockActState(context);
        if (!isSuppressed) {
          // Home packages are reloaded here so a launcher installed after construction is
          // recognised.
          homePackages = getHomePackages();
          // Unlike screen-on, charging leads to a lock screen only when a home app is judged to be
          // in the foreground.
          if (isHomeForeground()) {
            if (bean.showCount != 0) {
              if (bean.showCount == 1) {
                // 显示time：
                if (AppUtils.isEnabled(context)) {
                  final int start = bean.clickCount;
                  final int end = bean.hours;
                  if (start != end) {
                    new Handler().postDelayed(new Runnable() {

                      @Override
                      public void run() {
                        int hour = TimeParser.getInstance(context).getHour();

                        if (end >= start) {
                          if (hour >= start && hour <= end) {
                            LockScreen.show(context, action);
                          }
                        } else {
                          if ((hour >= start && hour <= 24) || (hour >= 0 && hour <= end)) {
                            LockScreen.show(context, action);
                          }
                        }

                      }
                    }, 1010L);
                  }
                }
              } else {
                // 显示频次
                if (localUnlock) {
                  new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                      try {
                        LockScreen.show(context, action);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }

                    }
                  }, 1010L);
                }
              }
            }
          }
        }
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        // Only the flag changes on screen-off; runnables already posted still run.
        screenOn = false;
      } else if (action.equals("com.samsung.cover.OPEN")) {
        // These cover broadcasts carry a boolean extra; a missing extra counts as closed, and
        // closing sends the same finish broadcast as an incoming ring.
        coverOpen = intent.getBooleanExtra("coverOpen", false);
        if (!coverOpen) {
          service.sendBroadcast(new Intent(
              MemoryBoostApplication.getAppContext().getPackageName()
                  + ".action_finish_quick_charging"));
        }
      } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
        coverOpen = intent.getBooleanExtra("coverOpen", false);
        if (!coverOpen) {
          service.sendBroadcast(new Intent(
              MemoryBoostApplication.getAppContext().getPackageName()
                  + ".action_finish_quick_charging"));
        }
      } else if (action.equals("com.huawei.android.cover.STATE")) {
        coverOpen = intent.getBooleanExtra("coverOpen", false);
        if (!coverOpen) {
          service.sendBroadcast(new Intent(
              MemoryBoostApplication.getAppContext().getPackageName()
                  + ".action_finish_quick_charging"));
        }
      } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
        // This cover broadcast uses an integer extra instead, where 0, also the default, means
        // open.
        coverOpen = intent.getIntExtra(
            "com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0;
        if (!coverOpen) {
          service.sendBroadcast(new Intent(
              MemoryBoostApplication.getAppContext().getPackageName()
                  + ".action_finish_quick_charging"));
        }
      } else if (action.equals(Intent.ACTION_USER_PRESENT)
          || action.equals("com.speed.boost.cleaner.PRIVATE_ACTION_USER_PRESENT")) {

        // Both the system unlock action and the app's private one notify OtherAppAdManager and
        // then run the unlock decision.
        OtherAppAdManager.onUserPresent(context);
        scheduleUnlockCheck(context);
      }

    }
  }

  private ScreenStateMonitor(MemoryBoostSupportService service) {
    this.service = service;
    // Every action the receiver handles is added here; power-disconnected and boot-completed are
    // added too but match no branch of onReceive.
    final IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    filter.addAction("com.speed.boost.cleaner.PRIVATE_ACTION_USER_PRESENT");
    filter.addAction(Intent.ACTION_POWER_CONNECTED);
    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    filter.addAction(Intent.ACTION_BOOT_COMPLETED);
    filter.addAction("com.samsung.cover.OPEN");
    filter.addAction("com.samsung.ssrm.COVER_OPEN");
    filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
    filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    filter.addAction("com.huawei.android.cover.STATE");
    filter.addAction("com.samsung.ssrm.COVER_OPEN");
    filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
    // Maximum priority places this receiver as early as possible when a broadcast is delivered in
    // order.
    filter.setPriority(Integer.MAX_VALUE);

    this.service.registerReceiver(screenReceiver, filter);

    phoneListener = new CallStateListener();
    telephonyManager = (TelephonyManager) this.service.getSystemService(Context.TELEPHONY_SERVICE);
    // Call-state changes reach CallStateListener until release passes LISTEN_NONE.
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    // Needs service to be set first, since getHomePackages reads its package manager.
    homePackages = getHomePackages();
  }

  public static ScreenStateMonitor getInstance(
      MemoryBoostSupportService service) {
    // Once an instance exists, the service argument of later calls is ignored until release clears
    // it.
    if (instance != null) {
      return instance;
    }

    instance = new ScreenStateMonitor(service);
    return instance;
  }

  /**
   * Same decision as on screen-on, but read from the unlock preferences, delayed three seconds,
   * and ending in showUnlockActivity instead of LockScreen.show.
   */
  void scheduleUnlockCheck(final Context context) {
    boolean localUnlock = AdPreferences.isLocalUnlockState(context);
    String lockState = AdPreferences.getRemoteUnlockState(context);
    FrequencyBean bean = new FrequencyBean(lockState);

    if (bean.showCount != 0) {
      if (bean.showCount == 1) {
        // 显示time：
        if (AppUtils.isEnabled(context)) {
          final int start = bean.clickCount;
          final int end = bean.hours;
          if (start != end) {
            new Handler().postDelayed(new Runnable() {

              @Override
              public void run() {
                int hour = TimeParser.getInstance(context).getHour();

                // Same inclusive, midnight-wrapping hour window as in the receiver, e.g. start 20,
                // end 2 shows at hour 1.
                if (end >= start) {
                  if (hour >= start && hour <= end) {
                    showUnlockActivity(context);
                  }
                } else {
                  if ((hour >= start && hour <= 24) || (hour >= 0 && hour <= end)) {
                    showUnlockActivity(context);
                  }
                }
              }
            }, 3000L);
          }
        }
      } else {
        // 显示频次
        if (localUnlock) {
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

              try {
                showUnlockActivity(context);
              } catch (Exception e) {
                e.printStackTrace();
              }

            }
          }, 3000L);
        }
      }
    }
  }

  /**
   * Collects the package of each activity resolving MAIN with HOME; a package with several home
   * activities appears more than once, which contains tolerates.
   */
  private List<String> getHomePackages() {
    List<String> names = new ArrayList<String>();
    PackageManager packageManager = service.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
        intent, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo resolveInfo : resolveInfos) {
      names.add(resolveInfo.activityInfo.packageName);
    }
    return names;
  }

  /**
   * The instance is cleared first, so the next getInstance builds a new one even if unregistering
   * throws. The call-state listener is taken off the telephony service as well.
   */
  public void release() {
    instance = null;
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    try {
      service.unregisterReceiver(screenReceiver);
    } catch (Exception e) {
      // not registered?
      e.printStackTrace();
    }

  }

  /**
   * Blocks the unlock screen after a recent unlock, while the keyguard is locked, or while the
   * lock screen is showing.
   */
  public static boolean isUnlockBlocked(Context context) {
    return AdPreferences.isRecentlyUnlocked(context)
        || SecurityUtil.isKeyguardLocked(context) || LockScreen.isShowing;
  }

  void showUnlockActivity(Context context) {

    if (!isUnlockBlocked(context)) {
      long lastUnlockTime = AdPreferences.getUnlockTimeIntervalRaw(context);
      // The interval preference is in seconds: with 300 the limit is 300000 ms, so a last unlock
      // screen 120000 ms ago returns without showing anything.
      long timeInterval = AdPreferences.getUnlockTimeInterval(context) * 1000;
      if (lastUnlockTime == -1) {
        // 第一次开，不受间隔限制
      } else {
        if ((System.currentTimeMillis() - lastUnlockTime) < timeInterval) {
          return;
        }
      }

      // A show time below 1 opens the full cleaning activity, which needs NEW_TASK because the
      // context may not be an activity; otherwise a tip window is shown for showTime seconds, e.g.
      // 5 gives 5000 ms.
      int showTime = AdPreferences.getUnlockShowTime(context);
      if (showTime < 1) {
        Intent intent = new Intent(context, UnLockCleanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "unlock");
        context.startActivity(intent);
      } else {
        TipWindow.getInstance(context, showTime * 1000).show();
      }
    }
  }
}
