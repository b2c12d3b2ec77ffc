/*
 * One child row of a junk group, with its icon, size, check state, label, package and process
 * data. subKeys stays null until initSubKeys is called, and JunkMerger merges process rows only
 * into children whose subKeys is set.
 */
package com.gallabex.android.boost.inside.junk.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class JunkSubItem implements Serializable {
    public JunkSubItem() {
        super();
    }

    public Bitmap icon;
    public long size;
    public boolean checked;
    public String label;
    public String packageName;
    public boolean installed;
    public boolean isProcess = false;

    public String processName = "";

    public List subKeys = null;

    public final void initSubKeys() {
        subKeys = new ArrayList();
    }

    public String path;
    public long cpuTime;
    public boolean multiplePaths;
    public List paths;

}
