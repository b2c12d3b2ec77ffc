package com.gallabex.android.boost.inside.junk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Display options for a junk entry. It starts selected, visible, showing its size and collapsed,
 * and is neither locked nor checkable.
 */
public final class JunkOptions implements Serializable {

    public JunkOptions() {
        super();
    }

    public String name;
    public String path;
    public ArrayList children;
    public boolean enabledFlag;
    public boolean hiddenFlag = false;
    public boolean locked = false;
    public boolean selected = true;
    public boolean showSize = true;
    public boolean expanded = false;
    public boolean visible = true;
    public boolean checkable = false;

}
