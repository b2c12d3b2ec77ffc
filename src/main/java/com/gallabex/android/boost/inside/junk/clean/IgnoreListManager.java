/*
 * Keeps the package ignore list and the junk whitelist in SQLite and serves them to scans over
 * EventBus. One shared instance, built by getInstance from the first Context it receives, loads
 * the stored ignored and un-ignored package sets and keeps them beside the whitelist and system
 * package sets. After register, asynchronous handlers write ignore, un-ignore and whitelist rows
 * and keep the in-memory sets in step, and a Counters event answers with a ScanConfig listing the
 * packages a scan treats specially. release drops the shared instance and unsubscribes, so the
 * next getInstance builds a new one.
 */
package com.gallabex.android.boost.inside.junk.clean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallabex.android.boost.common.support.Counters;
import com.gallabex.android.boost.common.support.NameHolder;
import com.gallabex.android.boost.common.support.NamedCounter;
import com.gallabex.android.boost.common.support.PackageWhitelist;
import com.gallabex.android.boost.common.support.ProcessInfo;
import com.gallabex.android.boost.common.support.ScanConfig;
import com.gallabex.android.boost.common.util.DbHelperUtil;
import com.gallabex.android.boost.common.util.PackageUtil;
import com.gallabex.android.boost.inside.progress.bean.BoostManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class IgnoreListManager {
    /**
     * Set by getInstance just before construction and read by the constructor, so calling new
     * directly sees the context from an earlier getInstance call, or null.
     */
    private static Context appContext = null;
    private static IgnoreListManager instance = null;

    private SQLiteDatabase ignoreDb = null;

    /**
     * Holds the userigorelist and junkwhitelist tables; every read and write below checks it for
     * null and does nothing when it is.
     */
    private SQLiteDatabase whitelistDb = null;

    private Set<String> commonPackages = new HashSet<>();

    private Set<String> systemPackages = new HashSet<>();

    private Set<String> userIgnoredPackages = new HashSet<>();

    /**
     * In-memory copy of the rows with state 1, loaded once in the constructor and then updated by
     * saveIgnoredPackage and removeIgnoredPackage.
     */
    private Set<String> ignoredPackages = new HashSet<>();

    /**
     * Copy of the rows with state 2; saving or removing a package moves its name between this set
     * and ignoredPackages.
     */
    private Set<String> unignoredPackages = new HashSet<>();

    private IgnoreDbHelper ignoreDbHelper = null;
    /**
     * Shared by getWhitelistPatches and getWhitelistEntries; both are synchronized on this
     * instance, so one can't replace it while the other is reading.
     */
    private Cursor cursor = null;

    public IgnoreListManager() {
        ignoreDbHelper = new IgnoreDbHelper(appContext);
        ignoreDb = ignoreDbHelper.getDatabase("ignorecougardefdb");
        whitelistDb = DbHelperUtil.getInstance(appContext).getDatabase("cougarigoredb");
        // The default packages, plus the package BoostManager.getHomePackage returns when it is
        // non-null.
        userIgnoredPackages = PackageUtil.getDefaultPackages();
        String homePackage = BoostManager.getHomePackage(appContext);
        if (homePackage != null) {
            userIgnoredPackages.add(homePackage);
        }
        commonPackages = PackageWhitelist.getWhitelist();
        systemPackages = PackageUtil.getSystemPackages(appContext);
        // These two reads query whitelistDb, so they must run after it is opened above.
        ignoredPackages = getIgnoredPackageSet();
        unignoredPackages = getUnignoredPackageSet();
    }

    /**
     * Locks the class, so two threads can't both build an instance; once one exists, the Context
     * passed by later calls is ignored.
     */
    public synchronized static IgnoreListManager getInstance(Context c) {
        if (instance == null) {
            appContext = c;
            instance = new IgnoreListManager();
        }
        return instance;
    }

    private synchronized void saveIgnoredPackage(String packageName) {
        if (whitelistDb == null || packageName == null)
            return;
        try {
            // State 1 marks the package as ignored. The sets change only after execSQL returns, so
            // a failed write leaves them as they were, and the exception is dropped.
            whitelistDb.execSQL("insert or replace into userigorelist(pkgname,state) values(?,1);commit;",
                    new Object[]{packageName});
            ignoredPackages.add(packageName);
            unignoredPackages.remove(packageName);
        } catch (Exception e) {
        }
    }

    private synchronized void saveWhitelistPatch(String path, String label, String packageName) {
        try {
            if (whitelistDb != null) {
                // Deletes any earlier type 2 row for the same path and label before inserting, so
                // saving the same pair twice leaves one row; packageName goes into the descript
                // column.
                whitelistDb.execSQL("delete from  junkwhitelist where patch=? and package=? and type="
                        + 0x2 + ";", new Object[]{path, label});

                whitelistDb.execSQL("insert into junkwhitelist(patch,package,descript,type) values(?,?,?,"
                        + 2 + ");commit;", new Object[]{path, label, packageName});
            }
        } catch (Exception e) {
        }
    }

    private synchronized void saveWhitelistItem(String path) {
        try {
            if (whitelistDb != null) {
                // Type 1 rows are keyed by path alone; getWhitelistPatches reads them back.
                whitelistDb.execSQL("delete from  junkwhitelist where patch=? and type="
                        + 0x1 + ";", new Object[]{path});

                whitelistDb.execSQL("insert into junkwhitelist(patch,type) values(?," + 1 + ");commit;",
                        new Object[]{path});
            }
        } catch (Exception e) {
        }
    }

    private synchronized void saveWhitelistPackage(String path, String label, String packageName) {
        try {
            if (whitelistDb != null) {
                // Same steps as saveWhitelistPatch but with type 3; getWhitelistEntries returns
                // types 2 and 3 together.
                whitelistDb.execSQL("delete from  junkwhitelist where patch=? and package=? and type="
                        + 0x3 + ";", new Object[]{path, label});

                whitelistDb.execSQL("insert into junkwhitelist(patch,package,descript,type) values(?,?,?,"
                        + 3 + ");commit;", new Object[]{path, label, packageName});
            }
        } catch (Exception e) {
        }
    }

    private synchronized void removeIgnoredPackage(String packageName) {
        if (whitelistDb == null || packageName == null)
            return;
        try {
            // Writes state 2 rather than deleting the row, so the package is recorded as
            // un-ignored and getIgnoredPackageList removes it even from the whitelist and system
            // sets.
            whitelistDb.execSQL("insert or replace into userigorelist(pkgname,state) values(?,2);commit;",
                    new Object[]{packageName});
            ignoredPackages.remove(packageName);
            unignoredPackages.add(packageName);
        } catch (Exception e) {
        }
    }

    public void register() {
        // Checking first keeps repeated calls from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Built from the cached sets, not from the database: ignored, whitelisted and system packages,
     * minus the un-ignored ones. A name found in several sets appears more than once, and
     * removeAll deletes every copy of an un-ignored name. Example: ignored {a}, whitelist {b},
     * system {b, c}, un-ignored {c} gives a, b, b in hash order.
     */
    public final synchronized List<String> getIgnoredPackageList() {
        List<String> ret = new ArrayList<String>();
        try {
            ret.addAll(ignoredPackages);
            ret.addAll(commonPackages);
            ret.addAll(systemPackages);
            ret.removeAll(unignoredPackages);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Queries the state 1 rows on each call, newest id first, rather than reading the cached set.
     */
    public final synchronized List<String> getUserIgnoredPackages() {
        List<String> ret = new ArrayList<String>();
        try {
            if (whitelistDb != null) {
                Cursor cursor = whitelistDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
                        new String[]{"1"});
                while (cursor.moveToNext()) {
                    ret.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Runs the same query as getUserIgnoredPackages but collects into a set, losing the order; the
     * constructor uses it to fill ignoredPackages.
     */
    public final synchronized Set<String> getIgnoredPackageSet() {
        Set<String> ret = new HashSet<String>();
        try {
            if (whitelistDb != null) {
                Cursor cursor = whitelistDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
                        new String[]{"1"});
                while (cursor.moveToNext()) {
                    ret.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns the path of every type 1 row; the list is empty when the database is missing or the
     * query fails.
     */
    public final synchronized List<String> getWhitelistPatches() {
        List<String> ret = new ArrayList<String>();
        try {
            if (whitelistDb != null) {
                cursor = whitelistDb.query("junkwhitelist", new String[]{
                                "patch"}, "type=?",
                        new String[]{1 + ""}, null, null, null, null);
                String path = "";
                while (cursor.moveToNext()) {
                    int column = cursor.getColumnIndex("patch");
                    path = cursor.getString(column);
                    ret.add(path);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Selects types 2 and 3 sorted by package but returns only the patch column, so callers get
     * the paths without their package or description.
     */
    public final synchronized List<String> getWhitelistEntries() {
        List<String> ret = new ArrayList<>();
        try {
            if (whitelistDb != null) {
                cursor = whitelistDb.rawQuery("select  package,patch,descript from  junkwhitelist where type in(2,3)  order by package",
                        null);
                String path = "";
                while (cursor.moveToNext()) {
                    int column = cursor.getColumnIndex("patch");
                    path = cursor.getString(column);
                    ret.add(path);

                }
                cursor.close();
            }

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Queries the state 2 rows on each call, newest first; the fast-mode ScanConfig carries this
     * list.
     */
    public final synchronized List<String> getUnignoredPackages() {
        List<String> ret = new ArrayList<String>();
        try {
            if (whitelistDb != null) {
                Cursor cursor = whitelistDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
                        new String[]{"2"});
                while (cursor.moveToNext()) {
                    ret.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public final synchronized Set<String> getUnignoredPackageSet() {
        Set<String> ret = new HashSet<String>();
        try {
            if (whitelistDb != null) {
                Cursor cursor = whitelistDb.rawQuery("select pkgname from userigorelist where state=? order by id desc",
                        new String[]{"2"});
                while (cursor.moveToNext()) {
                    ret.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Clearing instance makes the next getInstance run the constructor again, while this object
     * stays usable by anyone still holding it.
     */
    public void release() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus runs ASYNC handlers on a background thread, so the synchronized save methods
     * serialize concurrent writes. The pid value picks the whitelist type, and the process name,
     * title and label fill the path, package and description columns.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ProcessInfo pi) {
        // Only the type 1 write also requires ignoreDb to be non-null; the other two types don't
        // check it.
        if (ProcessInfo.KIND_ONE == pi.getPid() && ignoreDb != null) {
            saveWhitelistItem(pi.getProcessName());
        }
        if (ProcessInfo.KIND_TWO == pi.getPid()) {
            saveWhitelistPatch(pi.getProcessName(), pi.getTitle(), pi.getLabel());
        }
        if (ProcessInfo.KIND_THREE == pi.getPid()) {
            saveWhitelistPackage(pi.getProcessName(), pi.getTitle(), pi.getLabel());
        }
    }

    /**
     * A NameHolder event marks its name as ignored; the NamedCounter handler below reverses that.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NameHolder nh) {
        try {
            saveIgnoredPackage(nh.getName());
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(NamedCounter nc) {
        try {
            removeIgnoredPackage(nc.getName());
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(Counters cs) {
        // Reads the static counter, not the event object. The active state posts a fast-mode
        // config carrying the un-ignored packages; the inactive state posts a full-mode config
        // carrying the user-ignored ones. Both of those lists are read from the database at the
        // time of the call.
        if (Counters.getCounter() == Counters.ACTIVE) {
            EventBus.getDefault().post(new ScanConfig(getIgnoredPackageList(), systemPackages,
                    getUnignoredPackages(), ScanConfig.MODE_FAST));
        }
        if (Counters.getCounter() == Counters.INACTIVE) {
            EventBus.getDefault().post(new ScanConfig(getIgnoredPackageList(), systemPackages,
                    getUserIgnoredPackages(), ScanConfig.MODE_FULL));
        }
    }

}
