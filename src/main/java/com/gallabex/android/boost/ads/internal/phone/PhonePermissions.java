/*
 * Asks the user, from a given activity, for call-related or SMS permissions, but only when the
 * matching remote switch in AdPreferences is on. Each method checks its permissions one at a time.
 * For every one not yet granted, it requests the whole group again. Both groups use request code
 * 1, so the caller's permission-result handler cannot tell them apart by code.
 */
package com.gallabex.android.boost.ads.internal.phone;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;

public class PhonePermissions {
    /**
     * Does nothing when isRemotePhoneOpen is false. Otherwise, a missing CALL_PHONE,
     * PROCESS_OUTGOING_CALLS, READ_PHONE_STATE or MODIFY_AUDIO_SETTINGS each triggers a request
     * for all four. With two of them missing, for example, two requests for the same four are
     * issued.
     */
    public static void requestCallPermissions(Activity activity) {
        if (AdPreferences.isRemotePhoneOpen(activity)) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
            }
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
            }
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
            }
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1);
            }
        }
    }

    /**
     * Same pattern for RECEIVE_SMS and READ_SMS, gated by isRemoteSmsOpen. Either one missing
     * requests both.
     */
    public static void requestSmsPermissions(Activity activity) {
        if (AdPreferences.isRemoteSmsOpen(activity)) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, 1);
            }
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, 1);
            }
        }
    }
}
