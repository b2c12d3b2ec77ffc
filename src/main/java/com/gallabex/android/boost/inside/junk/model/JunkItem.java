/*
 * Mutable row model shared by the scanners and the screens. All fields are public and are set
 * directly after construction, and the category path sets hold the folders that a row covers when
 * it is cleaned.
 */
package com.gallabex.android.boost.inside.junk.model;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Set;

/**
 * The junk item the scan posts and the screens show: a JunkItemInfo with its display and clean
 * fields. groupCode holds the scan group's code, pid the process of a memory row.
 */
public class JunkItem extends JunkItemInfo {
    public String label;
    public boolean valid = true;
    public boolean removable;
    public boolean hidden;
    public String subtitle;
    public boolean fromClipboard;
    public String clipboardText;
    public String displayPath;
    public String fileName;
    public int groupCode;
    public List packageNames;
    public String dataFolder;
    public int pid;
    public Set categoryTwoPaths;
    public Set categoryFourPaths;
    public Set categoryFivePaths;
    public Set categorySixPaths;
    public Set categorySevenPaths;

    public JunkItem(int type, Bitmap bitmap, long size, String name, int category,
                    boolean checked, String path, String key, String absPath, Bitmap subIcon) {
        super(type, bitmap, size, name, category, checked, path, key, absPath, subIcon);
        // The label starts out as the key argument, so rows built with a null key (the system
        // cache, APK and ad rows) begin with no label.
        label = key;
    }
}
