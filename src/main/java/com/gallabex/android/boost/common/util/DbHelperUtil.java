/*
 * Keeps one SQLiteOpenHelper per database name in a static map, so every caller asking for the
 * same name shares one helper and its connection. getInstance yields the helper for
 * "cougarigoredb", built on the application context. getDatabase on any helper reaches the helper
 * of the requested name through the same map and opens it writable, which creates both tables on
 * the first open.
 */
package com.gallabex.android.boost.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the ignore-list databases: each name is its own file with the userigorelist and
 * junkwhitelist tables.
 */
public class DbHelperUtil extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    /**
     * Keyed by database file name. Entries are never removed, so each helper lives as long as the
     * process, and the map is only touched under forName's class lock.
     */
    private static final Map<String, DbHelperUtil> helpers = new HashMap<String, DbHelperUtil>();
    private final Context context;

    private DbHelperUtil(Context context, String name) {
        super(context, name, null, VERSION);
        this.context = context;
    }

    public static DbHelperUtil getInstance(Context context) {
        return forName(context.getApplicationContext(), "cougarigoredb");
    }

    /**
     * Synchronized on the class so two threads asking for a new name at once cannot build two
     * helpers for one file.
     */
    private static synchronized DbHelperUtil forName(Context context, String name) {
        DbHelperUtil helper = helpers.get(name);
        if (helper == null) {
            helper = new DbHelperUtil(context, name);
            helpers.put(name, helper);
        }
        return helper;
    }

    /**
     * The writable database of that name, or null when it cannot be opened.
     */
    public SQLiteDatabase getDatabase(String name) {
        try {
            // Goes through the shared map, so passing "cougarigoredb" returns this same helper's
            // database.
            return forName(context, name).getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists userigorelist(id INTEGER PRIMARY KEY AUTOINCREMENT, pkgname TEXT UNIQUE, state INTEGER)");
        db.execSQL("create table if not exists junkwhitelist(id INTEGER PRIMARY KEY AUTOINCREMENT, patch TEXT, package TEXT, descript TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements use "if not exists", so rerunning them on upgrade keeps existing rows
        // and only adds missing tables.
        onCreate(db);
    }
}
