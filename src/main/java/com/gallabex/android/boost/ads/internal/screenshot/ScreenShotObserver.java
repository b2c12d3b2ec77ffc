/*
 * Listens for changes to external MediaStore images and, on each change, queries the newest image
 * row. If that row was added in the last ten seconds and its path contains "screenshot" in any
 * letter case, the listener receives the path. lastPath suppresses repeats, since one saved
 * picture can fire several change notifications. Callers set the listener, then pair start with
 * stop to register and unregister the observer.
 */
package com.gallabex.android.boost.ads.internal.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches MediaStore images and reports the path of each newly added picture whose path names a
 * screenshot. Each path is reported once.
 */
public class ScreenShotObserver extends ContentObserver {

    public interface PathListener {
        void onScreenShot(String path);
    }

    /** A row counts as new when it was added at most this many seconds ago. */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context context;
    private PathListener listener;
    private String lastPath;

    private ScreenShotObserver(Context context) {
        // The main-looper handler makes onChange, and so the listener, run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        // Only the application context is held, so a registered observer keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static ScreenShotObserver newInstance(Context context) {
        return new ScreenShotObserver(context);
    }

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Passing true also delivers changes made on the individual image URIs below the
        // collection.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String path = newestImagePath();
        // Only the last reported path is remembered, so the sequence A, B, A reports A twice.
        if (path == null || path.equals(lastPath)
                || !path.toLowerCase().contains("screenshot")) {
            return;
        }
        lastPath = path;
        if (listener != null) {
            listener.onScreenShot(path);
        }
    }

    /**
     * Returns the data path of the most recently added image. It returns null when there is no
     * image, when the newest is older than MAX_AGE_SECONDS, or when the query fails.
     */
    private String newestImagePath() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long added = cursor.getLong(1);
            // DATE_ADDED is in seconds, so the clock is divided by 1000. For example, now 1000 and
            // added 985 gives an age of 15, which is over 10, so null.
            if (System.currentTimeMillis() / 1000 - added > MAX_AGE_SECONDS) {
                return null;
            }
            return cursor.getString(0);
        } catch (Exception e) {
            // No storage permission, or no media provider.
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns and the catch.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
