/*
 * Covers two screens outside the slide home. One is the older MainActivity, with its stats,
 * version label and a settings entry that leads to SettingActivity. The other is WebActivity
 * loading the privacy policy. Each test builds its activity with Robolectric and reads views after
 * setup.
 */
package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.WebActivity;
import com.gallabex.android.boost.common.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void oldHomeShowsStatsAndItsDrawerOpensSettingsThatPersist() {
        AdPreferences.setUserLockState(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Parsed only to prove the ratio text is a plain integer; a non-numeric value throws
        // NumberFormatException and fails the test.
        Integer.parseInt(((TextView) main.findViewById(R.id.tv_storage_ratio)).getText().toString());
        // The two spaces between the label and the version name are part of the expected text.
        assertEquals("Version  " + AppUtils.getVersionName(),
                ((TextView) main.findViewById(R.id.text_logo)).getText().toString());

        main.findViewById(R.id.rl_setting).performClick();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // Built from the intent the click produced, so SettingActivity receives exactly what the
        // drawer sent.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        screen.findViewById(R.id.img_unlock_off_on).performClick();
        // One click moves the unlock switch from off to on and stores the new state.
        assertTrue(AdPreferences.isLocalUnlockState(screen));
    }

    @Test
    public void webActivityLoadsThePrivacyPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        // The "private_policy" url_type must load the URI from AppUtils.getPrivacyUri into the web
        // view.
        intent.putExtra("url_type", "private_policy");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(AppUtils.getPrivacyUri(web).toString(),
                shadowOf((WebView) web.findViewById(R.id.wb_privacy)).getLastLoadedUrl());
    }
}
