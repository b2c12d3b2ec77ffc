package com.gallabex.android.boost.inside.junk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of the user's custom junk folders, as CustomFolderParser reads it. It starts as a directory
 * of all file types, showing its size and collapsed.
 */
public final class JunkOptions implements Serializable {

    public JunkOptions() {
        super();
    }

    public String path;
    public String description;
    public ArrayList fileTypes;
    public boolean filesOnly;
    public boolean filesAndSubsAll = false;
    public boolean filesAndSubs = false;
    public boolean directory = true;
    public boolean showSize = true;
    public boolean expanded = false;
    public boolean allFileTypes = true;
    public boolean customTypes = false;

}
