/*
 * Holds what the app manager lists for one installed package: its name, label, icon, version,
 * size, owner uid and two flags for storage and system status. UserActivity fills it through the
 * setters while it scans installed packages, and AppListAdapter reads the label, icon and size for
 * each row.
 */
package com.gallabex.android.boost.appmanager;

import android.graphics.drawable.Drawable;

public class AppInfo {

    private String packageName;
    private String label;
    private String versionName;
    /**
     * Sum of cache, code and data bytes. It stays 0 until the size callback in UserActivity sets
     * it on a binder thread.
     */
    private long size;
    private Drawable icon;
    private boolean internalStorage;
    private boolean userApp;
    private int uid;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setInternalStorage(boolean internalStorage) {
        this.internalStorage = internalStorage;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public boolean isInternalStorage() {
        return internalStorage;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

}
