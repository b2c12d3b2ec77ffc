/*
 * Drives the call-end screen. seed writes the on/off switch, the interval and the last-show time
 * into two preference files. callEnds fakes a ringing call so the manifest's receiver attaches a
 * call-state listener, fires IDLE on that listener, and returns the PhoneActivity intent it finds,
 * or null. The first test builds the activity from that intent and checks the number and the
 * button. The others show that a recent last show or an off switch stops the screen.
 */
package com.gallabex.android.boost.ads.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.phone.PhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

/** Issue 15 job 3: a call going idle opens PhoneActivity with the number; its button opens the dialer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenTest {
    /**
     * Sent in through the call states and expected back in the intent extra and the screen's text.
     */
    private static final String NUMBER = "5550100";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The interval is fixed at 60. A lastShow of 0 is so far back that the interval never blocks,
     * while 30 000 ms ago does.
     */
    private void seed(boolean on, long lastShow) {
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putBoolean("phone_open_state_key", on)
                .putLong("remote_phone_interval_time_key", 60L).commit();
        app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).edit()
                .putLong("local_phone_interval_key", lastShow).commit();
    }

    /**
     * A call rings, the manifest's PhoneReceiver hears the broadcast, then the call ends: the
     * platform tells the listener IDLE with the ended call's number (the shadow drops numbers on
     * IDLE, so the host delivers that callback itself).
     */
    private Intent callEnds() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Lets the broadcast reach the receiver so it has registered its listener before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull("PhoneReceiver listens to the call state", tm.getListener());
        tm.getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drains every started activity, skipping unrelated ones, and returns the first
        // PhoneActivity intent or null.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (PhoneActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void callEndOpensScreenWithNumberAndDialer() {
        seed(true, 0);
        Intent screen = callEnds();
        assertNotNull("PhoneActivity opens", screen);
        assertEquals(NUMBER, screen.getStringExtra("number"));
        // Reseeding lastShow to 0 rules out the interval as the reason nothing opens. An IDLE
        // state set through the shadow must then start nothing, which shows the listener stopped
        // after the first call ended.
        seed(true, 0);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull("the ended call's listener has stopped", shadowOf(app).getNextStartedActivity());

        // Built from the captured intent, so the screen sees exactly the extras the receiver sent.
        PhoneActivity activity = Robolectric.buildActivity(PhoneActivity.class, screen).setup().get();
        assertEquals(NUMBER, ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        // Clicking iv_sms must start ACTION_CALL_BUTTON and leave the screen finishing.
        activity.findViewById(R.id.iv_sms).performClick();
        assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callEndInsideIntervalOpensNothing() {
        // 30 s ago falls inside the seeded 60 interval, so no screen may open.
        seed(true, System.currentTimeMillis() - 30_000);
        assertNull(callEnds());
    }

    @Test
    public void switchOffOpensNothing() {
        seed(false, 0);
        assertNull(callEnds());
    }
}
