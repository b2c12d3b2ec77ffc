/*
 * Turns scan messages into junk entries and appends them to the activity's groups, choosing the
 * group by message code: 2 goes to group 0, 3 to group 1, 8 to group 2, 16 to group 3 and 7 to
 * group 4. Most of these codes add the item's size to the activity's totalSize and pass the
 * running total to updateProgress. Code 1 refreshes the groups, and code 6 shows the results
 * unless the scan is already marked finished. Every handled message ends by posting a scan update,
 * so JCScanFragment redraws its sizes.
 */
package com.gallabex.android.boost.inside.junk;

import android.os.Handler;
import android.os.Message;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.EmptyJunk;
import com.gallabex.android.boost.inside.junk.model.JunkAppGroup;
import com.gallabex.android.boost.inside.junk.model.JunkFileGroup;
import com.gallabex.android.boost.inside.junk.model.JunkItem;
import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.JunkStats;

import java.lang.ref.WeakReference;

/**
 * Adds the junk items found by the scan to the groups of {@link JunkCleanActivity}.
 */
class JunkCleanHandler extends Handler {
    private static final String TAG = JunkCleanHandler.class.getSimpleName();
    /**
     * Weak, so queued messages do not keep a finished activity in memory.
     */
    private WeakReference<JunkCleanActivity> activityRef;

    JunkCleanHandler(JunkCleanActivity activity) {
        activityRef = new WeakReference<JunkCleanActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        JunkCleanActivity activity = activityRef.get();
        // A message that outlives the collected activity has nothing left to update.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            // Code 1 refreshes the groups only when the message carries a non-null payload.
            case 1:
                if (msg.obj != null) {
                    ((Long) msg.obj).longValue();
                    activity.refreshGroups();
                }
                break;
            case 2: {
                if (msg.obj != null) {
                    JunkItem item = (JunkItem) msg.obj;
                    // Invalid items are dropped before any size is counted.
                    if (!item.valid) {
                        break;
                    }

                    // Items of kind 2 become single EmptyJunk rows; all other kinds become
                    // JunkAppGroup entries.
                    if (item.kind == 2) {
                        EmptyJunk processJunk = new EmptyJunk();
                        // Starts selected and is deselected when its name equals any entry of
                        // pendingPaths; null paths and null names are skipped.
                        boolean selected = true;
                        for (String path : JunkCleanActivity.pendingPaths) {
                            if (path == null || item.name == null) {
                                continue;
                            }
                            if (path.equals(item.name)) {
                                selected = false;
                            }
                        }

                        processJunk.setValue(item);
                        processJunk.setSelected(selected);
                        if (activity.groups != null && activity.groups.size() > 0) {
                            // Categories 1 and 7 are renamed to the system cache string and
                            // inserted at the top of group 0.
                            if (item.category == 1 || item.category == 7) {
                                item.label = activity.getString(R.string.system_cache);
                                item.name = activity.getString(R.string.system_cache);
                                ((JunkMerger) activity.groups.get(0)).addJunkAt(processJunk, 0);
                            } else {
                                // Category 41 takes the custom scan title. If group 0 already has
                                // rows, it is inserted at index 0, or at index 1 when the first
                                // row is a category 1 or 7 system cache row, which keeps that row
                                // first. Example: group 0 = [system cache, app] puts it at index
                                // 1.
                                if (item.category == 41) {
                                    if (((JunkMerger) activity.groups.get(0)).getJunks().size() == 0) {
                                        item.label = activity.getString(R.string.customscan_title);
                                        item.name = activity.getString(R.string.customscan_title);
                                    } else {
                                        if (((JunkItem) ((JunkMerger) activityRef.get().groups.get(0)).getJunks().get(0).getValue()).category != 1 &&
                                                ((JunkItem) ((JunkMerger) activityRef.get().groups.get(0)).getJunks().get(0).getValue()).category != 7) {
                                            item.label = activity.getString(R.string.customscan_title);
                                            item.name = activity.getString(R.string.customscan_title);
                                            ((JunkMerger) activity.groups.get(0)).addJunkAt(processJunk, 0);
                                        } else {
                                            item.label = activity.getString(R.string.customscan_title);
                                            item.name = activity.getString(R.string.customscan_title);
                                            ((JunkMerger) activity.groups.get(0)).addJunkAt(processJunk, 1);
                                        }
                                    }
                                }
                                ((JunkMerger) activity.groups.get(0)).addJunk(processJunk);
                            }
                        }

                    } else {
                        JunkAppGroup processJunkGroup = new JunkAppGroup();

                        // For category 1, each running process in item.processes becomes a child
                        // entry of the group through toProcessJunk.
                        if (item.category == 1) {
                            item.name = activity.getString(R.string.system_cache);
                            item.label = activity.getString(R.string.system_cache);
                            for (RunningProcessBean p : item.processes) {
                                processJunkGroup.addEntry(JunkCleanActivity.toProcessJunk(p));
                            }
                        }

                        boolean selected = false;
                        for (String path : JunkCleanActivity.pendingPaths) {
                            if (path == null || item.name == null) {
                                continue;
                            }
                            if (path.equals(item.name)) {
                                selected = false;
                            }
                        }
                        processJunkGroup.setValue(item);
                        processJunkGroup.setSelected(selected);

                        // The group is added only when group 0 exists.
                        if (activity.groups != null && activity.groups.size() > 0) {
                            ((JunkMerger) activity.groups.get(0)).addJunk(processJunkGroup);
                        }
                    }

                    // Every valid case 2 item adds to totalSize, even when group 0 is missing and
                    // nothing was added.
                    activity.totalSize += item.size;
                    // updateProgress receives the running total, not this item's own size.
                    activity.updateProgress(activity.totalSize);
                }
            }
                break;
            // Code 3 items go to group 1 already selected, with no path check. Unlike code 2,
            // their size is counted only when group 1 exists.
            case 3: {
                if (msg.obj != null) {
                    JunkItem item = (JunkItem) msg.obj;
                    if (!item.valid) {
                        break;
                    }
                    EmptyJunk junk = new EmptyJunk();

                    junk.setValue(item);
                    junk.setSelected(true);
                    if (activity.groups != null && activity.groups.size() > 1) {
                        ((JunkMerger) activity.groups.get(1)).addJunk(junk);
                        activity.totalSize += item.size;
                        activity.updateProgress(activity.totalSize);
                    }
                }
            }
            break;
            // Code 8 has no valid check. Its entry records the item's fileName in the group's file
            // list.
            case 8: {
                if (msg.obj != null) {
                    JunkItem item = (JunkItem) msg.obj;
                    JunkFileGroup group = new JunkFileGroup();

                    boolean selected = true;
                    for (String path : JunkCleanActivity.ignoredPaths) {
                        // The nested conditional keeps the current value for a null path or name,
                        // sets false on a match and otherwise keeps the value. So a single match
                        // anywhere in ignoredPaths deselects the item.
                        selected = path == null || item.name == null
                                ? selected : (path.equals(item.name)
                                ? false : selected);
                    }
                    group.setValue(item);
                    group.setSelected(selected);
                    group.getFileNames().add(item.fileName);

                    if (activity.groups != null && activity.groups.size() > 2) {
                        ((JunkMerger) activity.groups.get(2)).addJunk(group);
                        activity.totalSize += item.size;
                        activity.updateProgress(activity.totalSize);
                    }
                }
            }
            break;
            // Code 16 checks selection against scannedPaths. Only kind 2 items are added to group
            // 3, but the size of every valid item is counted.
            case 16: {
                if (msg.obj != null) {
                    JunkItem item = (JunkItem) msg.obj;
                    if (!item.valid) {
                        break;
                    }
                    boolean selected = true;
                    for (String path : JunkCleanActivity.scannedPaths) {
                        if (path == null || item.name == null) {
                            continue;
                        }
                        if (path.equals(item.name)) {
                            selected = false;
                        }
                    }
                    if (item.kind == 2) {
                        EmptyJunk junk = new EmptyJunk();
                        junk.setValue(item);
                        junk.setSelected(selected);
                        if (activity.groups != null && activity.groups.size() > 3) {
                            ((JunkMerger) activity.groups.get(3)).addJunk(junk);
                        }
                    }

                    activity.totalSize += item.size;
                    activity.updateProgress(activity.totalSize);
                }
            }
            break;
            case 5:
                if (msg.obj != null) {
                }
                break;
            // Skipped when the activity already reports the scan as finished.
            case 6:
                if (!activity.scanFinished) {
                    activity.showResults();
                }
                break;
            // Group 4 entries need a label, because the label is also the key used to merge
            // entries below.
            case 7: {
                if (msg.obj != null) {
                    JunkItem item = (JunkItem) msg.obj;
                    if (item.label == null || !item.valid) {
                        break;
                    }

                    EmptyJunk junk = new EmptyJunk();
                    junk.setValue(item);
                    junk.setSelected(true);
                    if (activity.groups != null && activity.groups.size() > 4) {
                        // Items with an already listed label are merged into the existing entry
                        boolean merged = false;
                        // A label match adds the size to each listed entry with that label and to
                        // the group's JunkStats total, and the new junk object is not added.
                        // Example: an existing entry labelled A of 10 plus a new A of 5 leaves one
                        // row of 15.
                        for (BaseJunk listed : ((JunkMerger) activity.groups.get(4)).junks) {
                            String label = ((JunkItem) listed.getValue()).label;
                            if (label == null || item.label == null) {
                                continue;
                            }
                            if (label.equals(item.label)) {
                                merged = true;
                                ((JunkItem) listed.getValue()).size += item.size;
                            }
                        }
                        // An unmatched item goes to the top of group 4 if removable, otherwise to
                        // the end.
                        if (merged) {
                            ((JunkStats) ((JunkMerger) activity.groups.get(4)).getValue()).totalSize += item.size;
                        } else if (((JunkItem) junk.getValue()).removable) {
                            ((JunkMerger) activity.groups.get(4)).addJunkAt(junk, 0);
                        } else {
                            ((JunkMerger) activity.groups.get(4)).addJunk(junk);
                        }

                        // Counted for both merged and new items, but only when group 4 exists.
                        activity.totalSize += item.size;
                        activity.updateProgress(activity.totalSize);
                    }
                }

            }
            break;
            default:
                break;
        }
        // Runs for every message that reaches a live activity, including unknown codes, so the
        // scan screen recomputes sizes after each one.
        JCScanFragment.postScanUpdate();
        super.handleMessage(msg);
    }
}
