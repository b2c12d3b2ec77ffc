/*
 * Describes one junk entry from a scan: its type and category, size, names and paths, check state,
 * icons, and sets of packages, processes, services and components. JunkMerger reads these fields
 * to match entries and adds to size and subPackages when it merges them.
 */
package com.gallabex.android.boost.inside.junk.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.gallabex.android.boost.common.bean.RunningProcessBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class JunkItemInfo implements Serializable {
    public List subItems;
    public List<RunningProcessBean> processes;
    public Set packageSet;
    public Set pidSet;
    public Set subPackages;
    public Set serviceSet;
    public Set componentSet;
    public int subCount;
    public boolean expandable;
    public int category;
    public boolean checked;
    public Bitmap bitmap;
    public long size;
    public String name;
    public String key;
    public String path;
    public String absPath;
    public Drawable drawable;

    public int type;
    public int kind = 1;

    public String extra = "";

    public int state = 0;
    public boolean marked = false;

    public String tag = "";

    public boolean installed = false;

    public boolean isProcess = false;

    public boolean checkable;

    public JunkItemInfo(int type, Bitmap bitmap, long size, String name, int category,
                        boolean checked, String path, String key, String absPath, Bitmap subIcon) {
        super();

        this.type = type;
        this.bitmap = bitmap;
        this.size = size;
        this.name = name;
        this.category = category;
        this.checked = checked;
        this.path = path;
        // key is the value JunkMerger matches on for key-based merges.
        this.key = key;
        // A new entry starts collapsed with subCount zero, even though subItems already holds the
        // one child built below.
        expandable = false;
        subCount = 0;
        this.absPath = absPath;
        // The seed child is checked and reuses path as its label and absPath as its package name,
        // so a lone entry already has one sub row.
        subItems = new ArrayList<JunkSubItem>();
        JunkSubItem jsi = new JunkSubItem();
        jsi.icon = subIcon;
        jsi.checked = true;
        jsi.label = path;
        jsi.packageName = absPath;
        subItems.add(jsi);
    }

    /**
     * Compares names only; JunkMerger.addGroup uses it to find an existing group with the same
     * name. A null name on this object throws NullPointerException.
     */
    public final boolean isSamePackage(JunkItemInfo item) {
        return name.equals(item.name);
    }

    @Override
    public String toString() {
        return "o_JunkItem [mName=" + name + ", mName2=" + key + ", mPath="
                + path + ", mAbsPath=" + absPath + ", cjType=" + type
                + ", mSize=" + size + "]";
    }

}
