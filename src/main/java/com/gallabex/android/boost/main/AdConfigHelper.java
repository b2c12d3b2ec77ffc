/*
 * Turns remotely stored switch strings into feature decisions. Each get...SwitchMode method reads
 * one remote state string from AdPreferences, wraps it in a new FrequencyBean and returns its
 * showCount as a mode. Each is...Enabled method maps mode 0 to off and mode 1 to on, and sends any
 * other value to the user's locally saved choice in AdPreferences. The interstitial and ad-cache
 * checks do not use this three-way scheme and test a single value directly. Nothing is cached, so
 * every call reads the current stored strings again.
 */
package com.gallabex.android.boost.main;

import android.content.Context;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.FrequencyBean;

public class AdConfigHelper {

    /**
     * Three-way switch: mode 2, or any other value besides 0 and 1 such as 5 or -1, defers to the
     * saved user lock state, so the user's setting only matters when the remote value leaves the
     * choice open.
     */
    public static boolean isBoostChargeEnabled(Context context) {
        int switchValue = getBoostChargeSwitchMode(context);
        if (switchValue == 0) {
            return false;
        } else if (switchValue == 1) {
            return true;
        } else {
            return AdPreferences.loadUserLockState(context);
        }
    }
    
    /**
     * FinishPageActivity also calls this directly and treats 2 as the case where the user decides;
     * the same pattern holds for the shortcut, unlock, notification and apk-clean modes below.
     */
    public static int getBoostChargeSwitchMode(Context context) {
        String remoteState = AdPreferences.getRemoteLockState(context);
        FrequencyBean bean = new FrequencyBean(remoteState);
        return bean.showCount;
    }
    
    public static boolean shouldCreateShortcut(Context context) {
        int switchValue = getShortcutSwitchMode(context);
        if (switchValue == 0) {
            return false;
        } else if (switchValue == 1) {
            return true;
        } else {
            return AdPreferences.isUserShortcutState(context);
        }
    }
    
    public static int getShortcutSwitchMode(Context context) {
        String remoteState = AdPreferences.getRemoteShortcutState(context);
        FrequencyBean bean = new FrequencyBean(remoteState);
        return bean.showCount;
    }
    
    public static int getUnlockSwitchMode(Context context) {
        String remoteState = AdPreferences.getRemoteUnlockState(context);
        FrequencyBean bean = new FrequencyBean(remoteState);
        return bean.showCount;
    }
    
    public static boolean isNotificationBarEnabled(Context context) {
        int switchValue = getNotificationSwitchMode(context);
        if (switchValue == 0) {
            return false;
        } else if (switchValue == 1) {
            return true;
        } else {
            return AdPreferences.isUserNotifyBarState(context);
        }
    }
    
    public static int getNotificationSwitchMode(Context context) {
        String remoteState = AdPreferences.getRemoteNotifyBarState(context);
        FrequencyBean bean = new FrequencyBean(remoteState);
        return bean.showCount;
    }
    
    public static boolean isApkCleanEnabled(Context context) {
        int switchValue = getApkCleanSwitchMode(context);
        if (switchValue == 0) {
            return false;
        } else if (switchValue == 1) {
            return true;
        } else {
            return AdPreferences.isUserApkCleanState(context);
        }
    }
    
    public static int getApkCleanSwitchMode(Context context) {
        String remoteState = AdPreferences.getRemoteApkCleanState(context);
        FrequencyBean bean = new FrequencyBean(remoteState);
        return bean.showCount;
    }
    
    /**
     * Any nonzero showCount counts as on, so unlike the three-way switches above, a value of 2
     * here means enabled rather than left to the user.
     */
    public static boolean isInterstitialEnabled(Context context) {
        String remoteState = AdPreferences.getRemoteInterstitialState(context);
        FrequencyBean bean = new FrequencyBean(remoteState);
        return bean.showCount != 0;
    }

    /**
     * Only an exact hit count of 1 enables the ad cache; 0, 2 or any larger count returns false.
     */
    public static boolean isAdCacheEnabled(Context context) {
        return AdPreferences.getLockHitCount(context) == 1;
    }
}
