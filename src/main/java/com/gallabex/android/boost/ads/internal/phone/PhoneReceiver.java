/*
 * Broadcast receiver that, for any action other than a new outgoing call, registers a call-state
 * listener with TelephonyManager. When the state turns idle, the listener opens PhoneActivity with
 * the number and then unregisters itself. PhoneActivity opens only if the remote phone switch is
 * on and the configured interval has passed since the last showing. The context from the latest
 * onReceive is kept in a field for the listener to use.
 */
package com.gallabex.android.boost.ads.internal.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.util.Logger;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive, so the listener always uses the context of the most recent
     * broadcast.
     */
    private Context context;

    /**
     * A single listener per receiver instance. Registering it again reuses the same object instead
     * of adding another.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger.debug(TAG, "挂断:来电号码" + phoneNumber);
                    launchPhoneActivity(phoneNumber);
                    // The call is over, so this broadcast's listener stops and none pile up.
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Logger.debug(TAG, "响铃:来电号码" + phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Logger.debug(TAG, "接听");
                    break;
                default:
                    break;
            }
        }
    };
    private static String TAG = PhoneReceiver.class.getSimpleName();

    /**
     * Returns early when no context was stored or the time gate refuses. NEW_TASK is set because a
     * receiver's context is not an activity. The show time is stored after starting, so the next
     * interval counts from this showing.
     */
    private void launchPhoneActivity(String phoneNumber) {
        if (context == null || !shouldShowPhoneAd(context)) return;
        Intent i = new Intent(context, PhoneActivity.class);
        i.putExtra("number", phoneNumber);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        AdPreferences.setPhoneLastShowTime(context, System.currentTimeMillis());
    }

    /**
     * The interval is in seconds and the stored time in milliseconds, hence the ×1000. With an
     * interval of 300, a showing 200000 ms ago fails (200000 > 300000 is false), while one 300001
     * ms ago passes. With the remote switch off, the result is always false.
     */
    private boolean shouldShowPhoneAd(Context context) {
        boolean result = false;
        boolean isOpen = AdPreferences.isRemotePhoneOpen(context);
        if (isOpen) {
            long duration = AdPreferences.getPhoneInterval(context);

            long lastTime = AdPreferences.getPhoneLastShowTime(context);
            long current = System.currentTimeMillis();
            if (current - lastTime > duration * 1000) {
                result = true;
            }
        }
        return result;
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before the listener is registered, so its callbacks have a context to start the
        // activity from.
        this.context = context;

        // Outgoing calls are ignored; only call state changes are observed
        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
