/*
 * Tests the app-lock flow end to end through the screens' on-screen keypad. SetPasswordActivity
 * takes a PIN and a matching confirmation, then records is_password_set, clears applock_isfirst
 * and opens AppLockActivity; PasswordVerifyActivity accepts only that PIN. In AppLockActivity,
 * clicking a listed app marks it locked and turning the switch on starts AppLockService. That
 * service opens PasswordVerifyActivity with the package once usage events show that app in front.
 * setUp clears queued activities and services and resets AppLockService's static passedPackage, so
 * a package verified in one test cannot carry into another.
 */
package com.gallabex.android.boost.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.without.applock.AppInfo;
import com.gallabex.android.boost.without.applock.AppLockActivity;
import com.gallabex.android.boost.without.applock.AppLockService;
import com.gallabex.android.boost.without.applock.PasswordVerifyActivity;
import com.gallabex.android.boost.without.applock.SetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String LOCKED_PKG = "com.seed.locked";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        ReflectionHelpers.setStaticField(AppLockService.class, "passedPackage", null);
    }

    /**
     * Depth-first search for the first clickable TextView whose text equals the key; requiring a
     * click listener skips plain labels with the same text, and a null return makes type() throw.
     */
    static View findKey(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findKey(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each character is looked up afresh from cv_password and clicked; clicks run synchronously,
     * so the tip reflects the entry as soon as this returns.
     */
    private static void type(Activity activity, String pin) {
        View pad = activity.findViewById(R.id.cv_password);
        for (char c : pin.toCharArray()) {
            findKey(pad, String.valueOf(c)).performClick();
        }
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_password_tip)).getText().toString();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Typing the PIN twice is an entry plus its confirmation; on a match SetPasswordActivity
     * stores it and starts AppLockActivity, which callers drain.
     */
    private void setPin(String pin) {
        Activity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, pin);
        type(set, pin);
    }

    @Test
    public void setPinWithMismatchThenHomeButtonOpensVerify() {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(set, "1234");
        // Four digits complete an entry, moving the tip to the confirm prompt.
        assertEquals(app.getString(R.string.applock_pwd_confirm), tip(set));
        type(set, "5678");
        assertEquals(app.getString(R.string.applock_pwd_mismatch), tip(set));
        // A mismatch stores nothing and opens nothing: applock_isfirst stays at its default and
        // is_password_set stays false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AppUtils.getBoolean(app, "applock_isfirst", true));
        assertFalse(AppUtils.getBoolean(app, "is_password_set", false));

        type(set, "1234");
        type(set, "1234");
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertFalse(AppUtils.getConfigBoolean(app, "applock_isfirst", true));
        assertTrue(AppUtils.getBoolean(app, "is_password_set", false));

        MainActivitySlide home = Robolectric.buildActivity(MainActivitySlide.class).setup().get();
        // Idling lets MainActivitySlide's posted startup work run; its started activities are
        // drained so the next intent comes from the applock tile, which opens verify once a PIN is
        // set.
        idle(500);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        home.findViewById(R.id.rl_main_applock).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordVerifyActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void verifyRefusesWrongPinAndOpensListOnRightOne() {
        setPin("2468");
        while (shadowOf(app).getNextStartedActivity() != null) { }
        PasswordVerifyActivity verify = Robolectric.buildActivity(PasswordVerifyActivity.class).setup().get();
        type(verify, "1111");
        assertEquals(app.getString(R.string.applock_pwd_wrong), tip(verify));
        // A wrong PIN clears the dots to empty and keeps the screen open, so the next four digits
        // form a fresh attempt.
        assertEquals("", ((TextView) verify.findViewById(R.id.tv_password_dots)).getText().toString());
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());

        type(verify, "2468");
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void lockedAppComingToFrontOpensVerify() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(LOCKED_PKG);
        PackageInfo pi = new PackageInfo();
        pi.packageName = LOCKED_PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = LOCKED_PKG;
        pi.applicationInfo.nonLocalizedLabel = "Seeded Locked";
        // Registers the package with a label and a MAIN/LAUNCHER activity; the test then requires
        // it among the children of group 0 in the lock list.
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(LOCKED_PKG, LOCKED_PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        setPin("1357");

        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        ExpandableListView listView = (ExpandableListView) list.findViewById(R.id.elv_app_lock);
        int flat = -1;
        for (int i = 0; i < listView.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (LOCKED_PKG.equals(((AppInfo) listView.getExpandableListAdapter().getChild(0, i)).packageName)) {
                // Flat positions count group 0's header as 0 and its children from 1, so child
                // index i sits at i + 1; e.g. child 2 is clicked at position 3. This holds only
                // while group 0 is expanded.
                flat = i + 1;
            }
        }
        assertTrue(flat > 0);
        listView.performItemClick(null, flat, 0);
        assertTrue(((AppInfo) listView.getExpandableListAdapter().getChild(0, flat - 1)).locked);
        ((CompoundButton) list.findViewById(R.id.sw_app_lock)).setChecked(true);

        // Turning the switch on starts AppLockService; Robolectric only records started services,
        // so the test builds and starts the service itself from that intent.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertNotNull(serviceIntent);
        assertEquals(AppLockService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<AppLockService> lock = Robolectric.buildService(AppLockService.class, serviceIntent);
        // startCommand(0, 1) passes no flags and start id 1; activities started during service
        // startup are drained so only the prompt remains to be seen.
        lock.create().startCommand(0, 1);
        while (shadowOf(app).getNextStartedActivity() != null) { }

        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadowUsm = shadowOf(usm);
        // A MOVE_TO_FOREGROUND event stamped now puts the locked package in front; a second of
        // looper time lets the service act on it.
        shadowUsm.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(LOCKED_PKG).setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(1000);

        Intent verify = shadowOf(app).getNextStartedActivity();
        assertNotNull(verify);
        assertEquals(PasswordVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(LOCKED_PKG, verify.getStringExtra(PasswordVerifyActivity.EXTRA_LOCKED_PACKAGE));
        // Another second with nothing started shows the same event does not prompt twice.
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity prompt = Robolectric.buildActivity(PasswordVerifyActivity.class, verify).setup().get();
        // With EXTRA_LOCKED_PACKAGE present, the right PIN just finishes the prompt instead of
        // opening AppLockActivity, and the package is not prompted again afterwards.
        type(prompt, "1357");
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(prompt).getNextStartedActivity());
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        lock.destroy();
    }

    @Test
    public void supportServiceRestoresLockAfterRestart() {
        // With is_applock_open set, starting MemoryBoostSupportService must start AppLockService;
        // every queued service intent is drained and checked.
        AppUtils.setBoolean(app, "is_applock_open", true);
        ServiceController<MemoryBoostSupportService> support = Robolectric.buildService(MemoryBoostSupportService.class);
        support.create().startCommand(0, 1);
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started |= AppLockService.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(started);
        support.destroy();
    }
}
