/*
 * Drives QuickFinishActivity under Robolectric through its intent extras and checks what the page
 * shows and where its clicks and back press lead. The open helper builds the activity with the
 * given extras, runs setup, then advances the main looper. Every assertion reads views only after
 * open returns, so timed startup work has already run.
 */
package com.gallabex.android.boost.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.QuickFinishActivity;
import com.gallabex.android.boost.inside.junk.JunkCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FinishPageActivityTest {

    /**
     * Copies all extras from a throwaway intent onto one addressed to QuickFinishActivity, so
     * callers chain putExtra calls without naming the component.
     */
    private static QuickFinishActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickFinishActivity.class);
        intent.putExtras(extras);
        QuickFinishActivity page = Robolectric.buildActivity(QuickFinishActivity.class, intent).setup().get();
        // 2600 ms of fake time lets delayed startup work finish. A shorter wait may leave views in
        // their initial state when the tests read them.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
        return page;
    }

    @Test
    public void showsTitleAndSizeThenRowsAndBackNavigate() {
        // With a size extra, the size text shows it verbatim and the completed layout stays gone.
        QuickFinishActivity page = open(new Intent().putExtra("size", "48.5 MB").putExtra("isFromStart", true));
        assertEquals(page.getString(page.getTitleResId()),
                ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("48.5 MB", ((TextView) page.findViewById(R.id.scan_junk_size)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.completed_layout).getVisibility());

        // getNextStartedActivity pops from a queue, so this check sees exactly the one intent the
        // click produced.
        page.findViewById(R.id.junk_clean_finish_layout).performClick();
        Intent junk = shadowOf(page).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), junk.getComponent().getClassName());
        assertEquals("main", junk.getStringExtra("from"));

        // A second page without isFromStart: its back press must start the home activity and
        // finish this page.
        page = open(new Intent().putExtra("size", "1 MB"));
        page.onBackPressed();
        assertEquals(MainActivitySlide.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void justCleanedShowsTheTipInsteadOfASize() {
        // No size extra here, so the tip replaces the size text and the size view is gone.
        QuickFinishActivity page = open(new Intent().putExtra("isJustCleaned", true));
        assertEquals(page.getString(R.string.justcleaned_tip),
                ((TextView) page.findViewById(R.id.scan_junk_size_description)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.scan_junk_size).getVisibility());
    }
}
