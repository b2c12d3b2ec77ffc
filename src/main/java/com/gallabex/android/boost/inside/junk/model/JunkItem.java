package com.gallabex.android.boost.inside.junk.model;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Set;

/**
 * The junk item the scan posts and the screens show: a JunkItemInfo with its display and clean
 * fields. cpuTime holds the scan category code, processList the pid of a memory row.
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
    public int cpuTime;
    public List startTime;
    public String ioWrite;
    public int processList;
    public Set categoryTwoPaths;
    public Set categoryFourPaths;
    public Set categoryFivePaths;
    public Set categorySixPaths;
    public Set categorySevenPaths;

    public JunkItem(int cjtype, Bitmap b, long s, String n, int c, boolean ck,
                    String p, String n2, String abspath, Bitmap b2) {
        super(cjtype, b, s, n, c, ck, p, n2, abspath, b2);
        label = n2;
    }
}
