/*
 * Plain holder for one installed app: its package name, display label, icon and whether it is
 * marked as locked, read directly by the selection list.
 */
package com.gallabex.android.boost.without.applock;

import android.graphics.drawable.Drawable;

/**
 * app info
 */
public class AppInfo {

    public boolean locked = false;
    public String packageName;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable icon;
    public String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
