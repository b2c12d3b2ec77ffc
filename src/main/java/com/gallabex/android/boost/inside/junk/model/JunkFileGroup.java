/*
 * Junk node holding a list of file names, created empty; JunkMerger records each new absolute path
 * of a key-merged entry in it.
 */
package com.gallabex.android.boost.inside.junk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class JunkFileGroup extends BaseJunk implements Serializable {

    public JunkFileGroup() {
        super();
        fileNames = new ArrayList();
    }

    List fileNames = null;

    public final List getFileNames() {
        return fileNames;
    }

}
