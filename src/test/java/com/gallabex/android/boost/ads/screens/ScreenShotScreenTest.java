/*
 * Checks that a change notice on MediaStore's external images opens ScreenShotActivity for the
 * newest picture. setUp writes a real 40 by 30 PNG into a temp folder and registers a stub
 * provider under MediaStore's authority. That provider answers every query with the PNG's path and
 * a timestamp of now. Creating the support service starts the listening, and notifyChange then
 * triggers the query and, when the switch and interval allow, the activity start. tearDown stops
 * the shared helper so no listener carries into the next test.
 */
package com.gallabex.android.boost.ads.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.screenshot.ScreenShotActivity;
import com.gallabex.android.boost.ads.internal.screenshot.ScreenShotHelper;
import com.gallabex.android.boost.common.MemoryBoostSupportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Issue 15 job 4: a new screenshot in MediaStore opens ScreenShotActivity with the picture and its path. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotScreenTest {
    /** MediaStore's images: one row, the newest picture, added now. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric instantiates the provider itself; setUp stores the picture's
         * path here before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The row supplies exactly two values, path then time. A projection of any other
            // length makes addRow throw, and a different order puts values under the wrong
            // columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Seconds since the epoch, so the picture always looks just added whenever the query
            // runs.
            cursor.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A real file on disk, so NATIVE graphics mode has actual bytes to decode.
        File dir = folder.newFolder("Pictures", "Screenshots");
        File picture = new File(dir, "Screenshot_20240101-120000.png");
        // A blank 40 by 30 RGB image; its width of 40 is checked later on the decoded drawable.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        Media.path = picture.getAbsolutePath();
        // Registering under MediaStore's authority routes image queries made through the content
        // resolver to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // The helper is a single instance shared across tests; stopping it keeps this test's
        // listener from firing in the next.
        ScreenShotHelper.getInstance().stopListen();
    }

    private void seed(boolean on, long lastShow) {
        app.getSharedPreferences("preference_file_config", Context.MODE_PRIVATE).edit()
                .putBoolean("screenshot_open_state_key", on)
                .putLong("remote_screenshot_interval_time_key", 60L).commit();
        app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE).edit()
                .putLong("local_screenshot_interval_key", lastShow).commit();
    }

    /** The support service listens; a screenshot is saved. */
    private Intent takeScreenshot() {
        // Creating the service is what starts the listener that the notification below reaches.
        Robolectric.buildService(MemoryBoostSupportService.class).create();
        // A null observer notifies every observer of the external images URI, as saving a new
        // image would.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Idling runs the observer callback, the query and any activity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drains started activities, ignoring unrelated ones, and returns the first
        // ScreenShotActivity intent.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (ScreenShotActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** NATIVE graphics, as the README's start runs it, decodes the real PNG (issue 19). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newScreenshotOpensScreenWithPictureAndPath() {
        seed(true, 0);
        Intent screen = takeScreenshot();
        assertNotNull("ScreenShotActivity opens", screen);
        // The path extra must be the provider row's path, unchanged.
        assertEquals(Media.path, screen.getStringExtra("path"));

        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class, screen).setup().get();
        assertEquals(Media.path, ((TextView) activity.findViewById(R.id.tv_path)).getText().toString());
        Drawable picture = ((ImageView) activity.findViewById(R.id.iv_pic)).getDrawable();
        assertNotNull(picture);
        // A width of 40 matches the PNG, showing the real file was decoded into the view.
        assertEquals(40, picture.getIntrinsicWidth());
    }

    @Test
    public void screenshotInsideIntervalOpensNothing() {
        // 30 000 ms ago is inside the seeded 60 interval, so nothing opens.
        seed(true, System.currentTimeMillis() - 30_000);
        assertNull(takeScreenshot());
    }

    @Test
    public void switchOffOpensNothing() {
        seed(false, 0);
        assertNull(takeScreenshot());
    }
}
