/*
 * Keeps a list of junk entries together with a running size in a JunkStats value, folding
 * duplicates into existing entries instead of adding them twice. addJunk and addGroup search the
 * current junks for a match; on a match they either drop the newcomer or add its size and
 * identifiers to the existing entry, and otherwise they count its size and append it through
 * JunkGroup. The merger's value must be set to a JunkStats and each junk's value must be a
 * JunkItemInfo, or the casts throw ClassCastException.
 */
package com.gallabex.android.boost.inside.junk.model;

import android.text.TextUtils;

import java.util.List;

@SuppressWarnings("unused")
public final class JunkMerger extends JunkGroup {

    public JunkMerger() {
        super();
    }

    @Override
    public final void addJunk(BaseJunk ci) {
        boolean res = false;
        for (BaseJunk it : junks) {
            // type 1: merged by absolute path
            if (((JunkItemInfo) ci.getValue()).type == 1) {
                // Type 1 duplicates are dropped without changing any size, and an empty absPath on
                // either side never matches.
                if (!TextUtils.isEmpty(((JunkItemInfo) it.getValue()).absPath)
                        && !TextUtils.isEmpty(((JunkItemInfo) ci.getValue()).absPath)
                        && ((JunkItemInfo) it.getValue()).absPath
                        .equals(((JunkItemInfo) ci.getValue()).absPath)) {
                    res = true;
                    break;
                }
            // type 5: merged by key, collecting the absolute paths in the file group
            } else if (((JunkItemInfo) ci.getValue()).type == 5) {
                // Example: an existing group keyed k with size 100 and no recorded paths meets an
                // entry keyed k with absPath p2 and size 30; the group becomes 130, totalSize
                // grows by 30 and p2 is recorded, so a second p2 changes nothing. The matched
                // entry must be a JunkFileGroup or the cast fails.
                if (!TextUtils.isEmpty(((JunkItemInfo) ci.getValue()).absPath)
                        && ((JunkItemInfo) ci.getValue()).key != null
                        && ((JunkItemInfo) it.getValue()).key != null
                        && ((JunkItemInfo) it.getValue()).key
                        .equals(((JunkItemInfo) ci.getValue()).key)) {
                    res = true;
                    JunkFileGroup jfg = (JunkFileGroup) it;
                    List fns = jfg.getFileNames();
                    if (!fns.contains(((JunkItemInfo) ci.getValue()).absPath)) {
                        ((JunkItemInfo) jfg.getValue()).size += ((JunkItemInfo) ci
                                .getValue()).size;
                        ((JunkStats) getValue()).totalSize += ((JunkItemInfo) ci
                                .getValue()).size;
                        fns.add(((JunkItemInfo) ci.getValue()).absPath);
                    }
                    break;
                }
            } else {
                // A non-null name decides on its own: an entry with a different name keeps the
                // loop going and is never compared by key.
                if (((JunkItemInfo) ci.getValue()).name != null) {
                    if (((JunkItemInfo) ci.getValue()).name
                            .equals(((JunkItemInfo) it.getValue()).name)) {
                        res = true;
                        break;
                    }
                } else if (((JunkItemInfo) ci.getValue()).key != null
                        && ((JunkItemInfo) ci.getValue()).key
                        .equals(((JunkItemInfo) it.getValue()).key)) {
                    // Any key match counts as a duplicate, but only an existing entry in state 4
                    // absorbs the newcomer's subPackages and size, and only when at least one of
                    // those packages is new; that entry's subPackages must be non-null.
                    if (((JunkItemInfo) it.getValue()).state == 4
                            && ((JunkItemInfo) ci.getValue()).subPackages != null
                            && !((JunkItemInfo) it.getValue()).subPackages
                            .containsAll(((JunkItemInfo) ci.getValue()).subPackages)) {
                        ((JunkItemInfo) it.getValue()).subPackages
                                .addAll(((JunkItemInfo) ci.getValue()).subPackages);
                        ((JunkStats) getValue()).totalSize += ((JunkItemInfo) ci
                                .getValue()).size;
                        ((JunkItemInfo) it.getValue()).size += ((JunkItemInfo) ci
                                .getValue()).size;
                    }
                    res = true;
                    break;
                }
            }
        }
        // With no match, the size is counted once and the entry is appended, and it is also added
        // to the visible list while attached.
        if (!res) {
            ((JunkStats) getValue()).totalSize += ((JunkItemInfo) ci.getValue()).size;
            super.addJunk(ci);
        }
    }

    /**
     * Inserts with no duplicate check and always counts the size.
     */
    @Override
    public final void addJunkAt(BaseJunk ci, int position) {
        ((JunkStats) getValue()).totalSize += ((JunkItemInfo) ci.getValue()).size;
        super.addJunkAt(ci, position);
    }

    /**
     * Folds an app group into an existing group with the same name, or adds it as a new group;
     * entries in state 1 take the separate branch at the end.
     */
    public final void addGroup(JunkAppGroup jig) {
        boolean shouldAdd = true;
        JunkItemInfo ji = (JunkItemInfo) jig.getValue();
        if (ji.state != 1) {

            // The newcomer becomes one child row carrying its icon, size, check state and package;
            // the label falls back to key when path is empty.
            JunkSubItem jsi = new JunkSubItem();
            jsi.icon = ji.bitmap;
            jsi.size = ji.size;
            jsi.checked = ji.checked;
            jsi.installed = true;

            jsi.isProcess = ji.isProcess;
            if (jsi.isProcess) {
                jsi.initSubKeys();
                jsi.processName = ji.extra;
            }

            if (TextUtils.isEmpty(ji.path)) {
                jsi.label = ji.key;
            } else {
                jsi.label = ji.path;
            }

            jsi.packageName = ji.absPath;

            for (int i = 0; i < junks.size(); i++) {
                if (junks.get(i) instanceof JunkAppGroup) {
                    JunkAppGroup ah = (JunkAppGroup) junks.get(i);

                    JunkItemInfo ip = (JunkItemInfo) ah.getValue();
                    // Only the first group with the same name is examined, and the break below
                    // ends the search whatever happens inside.
                    if (ip.isSamePackage(ji)) {
                        shouldAdd = false;

                        for (Object subItem : ah.getItems()) {
                            JunkSubItem ch = (JunkSubItem) subItem;
                            // Process rows merge by process name: the package joins the matching
                            // child's subKeys and all three sizes grow, unless that child already
                            // lists the package or has no subKeys.
                            if (jsi.isProcess) {
                                if (!TextUtils.isEmpty(ch.packageName)
                                        && !TextUtils.isEmpty(jsi.packageName)
                                        && !TextUtils.isEmpty(jsi.processName)
                                        && !TextUtils.isEmpty(ch.processName)
                                        && jsi.processName.equals(ch.processName)
                                        && ch.subKeys != null
                                        && !ch.subKeys.contains(jsi.packageName)) {
                                    ch.subKeys.add(jsi.packageName);
                                    ((JunkStats) getValue()).totalSize += ji.size;
                                    ch.size += ji.size;
                                    ip.size += ji.size;
                                    return;
                                }
                            } else {
                                // For non-process rows the newcomer is added next to the first
                                // child whose package differs. Example: group App with child p1
                                // meets App with p2 and size 50, so p2 becomes a child and both
                                // the group and total sizes grow by 50. If every child has the
                                // same or an empty package, the loop ends and nothing is added.
                                if (!TextUtils.isEmpty(ch.packageName)
                                        && jsi.packageName != null && !ch
                                        .packageName
                                        .equals(jsi.packageName)) {
                                    ((JunkStats) getValue()).totalSize += ji.size;
                                    ip.size += ji.size;
                                    ah.addEntry(jsi);
                                    return;
                                }
                            }
                        }
                        // A process with no matching child becomes a new child whose subKeys hold
                        // just its own package.
                        if (jsi.isProcess) {
                            jsi.initSubKeys();
                            ((JunkStats) getValue()).totalSize += ji.size;
                            ip.size += ji.size;
                            jsi.subKeys.add(jsi.packageName);
                            ah.addEntry(jsi);
                        }
                        break;
                    }
                }
            }
            // super.addJunk skips this class's duplicate checks and size counting, so the size is
            // added to totalSize here.
            if (shouldAdd) {
                ((JunkStats) getValue()).totalSize += ji.size;
                if (jsi.isProcess) {
                    // initSubKeys gives a fresh list even if one was set earlier, so the list's
                    // only key is this entry's own package.
                    jsi.initSubKeys();
                    jsi.subKeys.add(jsi.packageName);
                }
                jig.addEntry(jsi);
                super.addJunk(jig);
            }
        } else {
            // only one group in state 1, kept at the top
            if ((junks.size() > 0 ? ((JunkItemInfo) junks.get(0).getValue()).state == 1
                    : false) == false) {
                ((JunkStats) getValue()).totalSize += ji.size;

                // Calls JunkGroup's insert directly, so the size counted above isn't counted again
                // by this class's addJunkAt; a second state 1 group is dropped without counting
                // its size.
                super.addJunkAt(jig, 0);
            }
        }
    }

    /**
     * Resets both totals before emptying the lists.
     */
    @Override
    public final void clearJunks() {
        ((JunkStats) getValue()).totalSize = 0;
        ((JunkStats) getValue()).checkedSize = 0;
        super.clearJunks();
    }

    /**
     * Recomputed from the top-level entries on each call; only selected entries count, and merged
     * sizes are included because merges add to the entry's own size.
     */
    public final long getCheckedSize() {
        long size = 0;
        for (BaseJunk it : junks) {
            size += it.selected ? ((JunkItemInfo) it.getValue()).size : 0;
        }
        return size;
    }

    /**
     * Sums the size of every top-level entry on each call instead of reading JunkStats.totalSize.
     */
    public final long getTotalSize() {
        long size = 0;
        for (BaseJunk it : junks) {
            size += ((JunkItemInfo) it.getValue()).size;
        }
        return size;
    }

}
