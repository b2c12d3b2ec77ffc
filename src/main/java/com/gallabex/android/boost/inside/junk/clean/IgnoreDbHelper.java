/*
 * Wraps Context.openOrCreateDatabase: each getDatabase call opens the named database in
 * MODE_PRIVATE, creating it if it is absent, with the default (null) cursor factory.
 */
package com.gallabex.android.boost.inside.junk.clean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's private ignore-list database of the given name.
 */
public final class IgnoreDbHelper {
    private Context context;

    public IgnoreDbHelper(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDatabase(String name) {
        return context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }
}
