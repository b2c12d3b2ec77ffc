package com.gallabex.android.boost.without.lock;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;

/**
 * Reads the device's lock setup and keyguard state.
 */
public class SecurityUtil {
	private static final String TAG = SecurityUtil.class.getSimpleName();

	/**
	 * Shows if a lock to the device has been set.
	 * 
	 * @return True if user has set a lock. False otherwise.
	 */
	public static boolean hasLockSetup(Context context) {
		// Check if any lock related to security is enabled
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The pattern setting alone misses PIN and password locks; isKeyguardSecure also
			// covers those from API 16.
			return isPatternLockEnabled(context) || isKeyguardSecure(context);
		} else {
			return isPatternLockEnabled(context);
		}
	}

	public static void syncSecuritySetting(Context context) {
		boolean hasLockSetup = hasLockSetup(context);

		// The stored flag is written only when it changes.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("does_device_have_security_setup", false) != hasLockSetup) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("does_device_have_security_setup", hasLockSetup).apply();
		}
		
		// The keyguard preference is set to the inverse of hasLockSetup: false with a secure lock,
		// true without one.
		if (hasLockSetup) {
			AdPreferences.applyKeyguardLock(context, false);
		} else {
			AdPreferences.applyKeyguardLock(context, true);
		}
	}

	/**
	 * Asks the keyguard manager whether the keyguard is locked.
	 * 
	 * @return True if keyguard is locked. False otherwise.
	 */
	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager myKm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// isKeyguardLocked exists from API 16; older releases fall back to
			// inKeyguardRestrictedInputMode.
			return myKm.isKeyguardLocked();
		} else {
			return myKm.inKeyguardRestrictedInputMode();
		}
	}

	/**
	 * Checks to see if pattern lock is enabled or not.
	 * 
	 * @param context
	 *            A Context in which to work.
	 * @return True if pattern lock is enabled and false otherwise.
	 */
	private static boolean isPatternLockEnabled(Context context) {
		boolean isLockEnabled = false;
		ContentResolver cr = context.getContentResolver();

		try {
			// getInt without a default throws when the setting is absent. That case, and any value
			// other than 1, gives false.
			int result = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED);
			if (result == 1) {
				isLockEnabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isLockEnabled;
	}

	private static boolean isKeyguardSecure(Context context) {
		// Do extra check using newlly added in API 16
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			KeyguardManager myKm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			return myKm.isKeyguardSecure();
		} else {
			return false;
		}
	}

}
