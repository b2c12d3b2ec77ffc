/*
 * Deletes the junk items the user selects, and starts or cancels the scan task, all in response to
 * EventBus events handled on background threads. One instance holds the scanner, the custom folder
 * list and the running CleanTask. StartCleanTaskEvent builds a task once the service is ready, and
 * CancelCleanEvent or CleanTaskFinishedEvent clear it. JunkSelector and JunkGroupHolder events
 * pick the paths for an item, and deleteFile removes each one, first with a shell rm -r, then with
 * a Java walk in deleteTree and deleteOne for whatever is left. Each deletion adds to
 * deletedCount, which decides when a JunkLabel is posted so the UI can show progress.
 */
package com.gallabex.android.boost.inside.junk.clean;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.support.CountHolder;
import com.gallabex.android.boost.common.support.EmptyFinalMarker;
import com.gallabex.android.boost.common.support.IntHolder;
import com.gallabex.android.boost.common.support.ProcessListHolder;
import com.gallabex.android.boost.common.util.FileScanner;
import com.gallabex.android.boost.common.util.FileUtil;
import com.gallabex.android.boost.common.util.RootUtil;
import com.gallabex.android.boost.common.util.ScanHelper;
import com.gallabex.android.boost.common.util.ShellUtil;
import com.gallabex.android.boost.inside.junk.bean.JunkItemNode;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.CancelCleanEvent;
import com.gallabex.android.boost.inside.junk.model.CleanReminderEvent;
import com.gallabex.android.boost.inside.junk.model.CleanTaskFinishedEvent;
import com.gallabex.android.boost.inside.junk.model.JunkAppGroup;
import com.gallabex.android.boost.inside.junk.model.JunkDeletedEvent;
import com.gallabex.android.boost.inside.junk.model.JunkFileGroup;
import com.gallabex.android.boost.inside.junk.model.JunkGroupHolder;
import com.gallabex.android.boost.inside.junk.model.JunkItem;
import com.gallabex.android.boost.inside.junk.model.JunkLabel;
import com.gallabex.android.boost.inside.junk.model.JunkSelector;
import com.gallabex.android.boost.inside.junk.model.JunkStateEvent;
import com.gallabex.android.boost.inside.junk.model.JunkStateRequestEvent;
import com.gallabex.android.boost.inside.junk.model.JunkSubItem;
import com.gallabex.android.boost.inside.junk.model.StartCleanTaskEvent;
import com.gallabex.android.boost.main.MemoryBoostApplication;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class JunkCleaner {
    private static final String tag = JunkCleaner.class.getSimpleName();
    /**
     * Gate for the shell deletion in deleteFile; while it is false, every deletion goes through
     * the Java fallback.
     */
    public static boolean cleaningEnabled = false;
    List customFolders;
    /**
     * Set by the CancelCleanEvent handler and read by the wait loop in startTask, so a cancel can
     * end that wait.
     */
    private boolean cancelled;
    /**
     * Counts files and directories handled since the last JunkSelector reset; deleteFile,
     * deleteTree and deleteOne all add to it, and its value decides which paths get a progress
     * label.
     */
    private int deletedCount;
    private int batchSize;
    /**
     * Read from the recycle_bin preference at the start of each deletion event; while true,
     * deleteFile skips the shell so deleteOne can copy large files to the recycle bin before
     * deleting them.
     */
    boolean recycleBin;
    JunkItemNode junkNode;
    FileScanner scanner;
    private MemoryBoostLocalService service;
    /**
     * Non-null while a CleanTask runs; startTask only builds a new one when this is null.
     */
    CleanTask task;
    private static JunkCleaner instance;

    /**
     * Lazily creates the single instance; the service passed on later calls is ignored.
     */
    public static JunkCleaner getInstance(MemoryBoostLocalService service) {
        JunkCleaner cleaner;
        if(instance != null) {
            cleaner = instance;
        } else {
            cleaner = new JunkCleaner(service);
            instance = cleaner;
        }

        return cleaner;
    }

    private JunkCleaner(MemoryBoostLocalService service) {
        this.junkNode = new JunkItemNode();
        this.recycleBin = false;
        this.cancelled = false;
        this.deletedCount = 0;
        this.batchSize = 10;
        this.scanner = null;
        this.task = null;
        this.service = service;
        this.scanner = new FileScanner(this.service);
        this.customFolders = this.scanner.getJunkList();
        // The check keeps the instance from registering with EventBus twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Remind about cleaning unless the last clean is less than three days old
        MemoryBoostApplication app = (MemoryBoostApplication)this.service.getApplication();
        // The preference holds a millisecond timestamp as a string; 259200000 ms is 72 hours, so a
        // clean two days ago returns here, while one four days ago or a missing key posts the
        // reminder.
        if(app.getPrefs().contains("last_junkclean_date") && System.currentTimeMillis() - Long.parseLong(app.getPrefs().getString("last_junkclean_date", "0")) <= 259200000L) {
            return;
        }

        EventBus.getDefault().post(new CleanReminderEvent());
    }

    /**
     * Synchronized, so two StartCleanTaskEvent deliveries cannot both create a task; the second
     * finds task set and does nothing.
     */
    private synchronized void startTask() {
        // Cleared first so a cancel left over from an earlier run does not end this wait at once.
        this.cancelled = false;
        if(this.task == null) {
            MemoryBoostApplication app = (MemoryBoostApplication)this.service.getApplicationContext();
            // A null application falls back to an empty white list.
            HashSet whiteList = app == null?new HashSet():app.getWhiteList();

            // Wait until the service is ready, unless cleaning is cancelled meanwhile
            while(!this.service.isCacheLoaded() || !this.service.isMonitoring()) {
                if(this.cancelled) {
                    return;
                }

                // Polls every 20 ms and blocks this async worker until the service has loaded its
                // cache and is monitoring.
                SystemClock.sleep(20L);
            }

            ScanHelper scanHelper = ScanHelper.getInstance();
            // Building and starting the task inside ScanHelper's lock keeps it from overlapping
            // other code that holds the same lock.
            synchronized(scanHelper.getLock()) {
                this.task = new CleanTask(this.service, this.customFolders, this.service.getScanHelper().getInstalledApps(), whiteList, this.service.getPackageNames(), this.service.getPackageLabels(), this.service.getScanHelper().getCacheSizes(), this.service.getScanHelper().getDataSizes());
                this.task.start();
            }
        }

    }

    /**
     * Deletes one path, file or directory; notify asks for progress labels.
     */
    private void deleteFile(File file, boolean notify) {
        try {
            // The shell is used only on API 14 or later, with the recycle bin off and
            // cleaningEnabled set.
            if(Build.VERSION.SDK_INT >= 14 && !this.recycleBin && cleaningEnabled) {
                String path = file.getAbsolutePath();
                // An empty path, the root "/" or a path that no longer exists is never passed to
                // rm.
                if(!TextUtils.isEmpty(path) && !path.trim().equals("/") && (new File(path)).exists()) {
                    // Quote the path so the shell takes it as a single argument
                    String quotedPath = "'" + path.replace("'", "'\\''") + "'";
                    ShellUtil.exec("rm -r " + quotedPath);
                    ++this.deletedCount;
                    // The first deletion and then every tenth (counts 1, 10, 20, ...) post a
                    // label; the 20 ms pause before each post spaces the updates out.
                    if(notify && (this.deletedCount % this.batchSize == 0 || this.deletedCount <= 1)) {
                        SystemClock.sleep(20L);
                        this.postDeletedPath(path);
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable lets the Java fallback below still run when the shell call fails.
            e.printStackTrace();
        }

        // Fall back to deleting in Java when the shell left the file behind
        if(file.exists()) {
            this.deleteTree(file, notify);
        }

    }

    /**
     * Synchronized so labels from concurrent handlers are posted one at a time.
     */
    private synchronized void postDeletedPath(String path) {
        JunkLabel label = new JunkLabel();
        label.setText(path);
        EventBus.getDefault().post(label);
    }

    /**
     * Removes a directory tree breadth-first without recursion: files are deleted as they are
     * found, and directories wait in pending.
     */
    private void deleteTree(File root, boolean notify) {
        LinkedList pending = new LinkedList();

        // An out-of-memory error anywhere in the walk ends it quietly, leaving on disk whatever
        // was not reached.
        try {
            File[] children = root.listFiles();
            if(children != null) {
                for(int index = 0; index < children.length; ++index) {
                    if(children[index].isDirectory()) {
                        pending.add(children[index]);
                    } else {
                        this.deleteOne(children[index], notify);
                    }
                }

                // Directories in visiting order; removed in reverse once their files are gone
                LinkedList directories = new LinkedList();

                while(!pending.isEmpty()) {
                    File current = (File)pending.removeFirst();
                    if(current.isDirectory()) {
                        directories.add(current);

                        // If listing this directory runs out of memory, its entries are skipped
                        // and the walk goes on with the rest of the queue.
                        try {
                            File[] entries = current.listFiles();
                            if(entries != null) {
                                for(int entryIndex = 0; entryIndex < entries.length; ++entryIndex) {
                                    if(entries[entryIndex].isDirectory()) {
                                        pending.add(entries[entryIndex]);
                                    } else {
                                        this.deleteOne(entries[entryIndex], notify);
                                    }
                                }
                            }
                        } catch (OutOfMemoryError ignored) {
                        }
                    } else {
                        this.deleteOne(current, notify);
                    }
                }

                // Directories only post a label at multiples of ten, unlike deleteFile, which also
                // labels the first deletion.
                for(int remaining = directories.size(); remaining > 0; --remaining) {
                    ++this.deletedCount;
                    ((File)directories.get(remaining - 1)).delete();
                    if(notify && this.deletedCount % this.batchSize == 0) {
                        SystemClock.sleep(20L);
                        this.postDeletedPath(((File)directories.get(remaining - 1)).getPath());
                    }
                }

                pending.clear();
                directories.clear();
                root.delete();
            } else {
                // listFiles returns null for a plain file or an unreadable directory, so the root
                // is then handled as a single file.
                this.deleteOne(root, notify);
            }
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Counts the file even when the delete fails. With the recycle bin on, a file over 512000
     * bytes whose path has no "thumbnails" part and which FileUtil.isRecyclable accepts is copied
     * before it is deleted.
     */
    private void deleteOne(File file, boolean notify) {
        ++this.deletedCount;
        if(this.recycleBin && file.length() > 512000L && !file.getPath().contains("thumbnails") && FileUtil.isRecyclable(file.getPath())) {
            FileUtil.copyToRecycleBin(this.service, file.getPath());
        }

        // Only a successful delete that lands on a multiple of batchSize posts a label.
        if(file.delete() && notify && this.deletedCount % this.batchSize == 0) {
            SystemClock.sleep(20L);
            this.postDeletedPath(file.getPath());
        }

    }

    /**
     * ASYNC handlers run on EventBus background threads, so the sleeps and deletions here never
     * block the posting thread, and several handlers can run at the same time.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventAsync(JunkStateRequestEvent event) {
        EventBus.getDefault().post(new JunkStateEvent());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventAsync(CancelCleanEvent event) {
        // Set first so a startTask still waiting for the service gives up.
        this.cancelled = true;
        if(this.task != null) {
            this.task.cancel();
        } else {
            // With no running task, this fixed sequence of holder events is posted directly, in
            // this order.
            EventBus.getDefault().post(new IntHolder(5));
            EventBus.getDefault().post(new IntHolder(3));
            EventBus.getDefault().post(new IntHolder(4));
            EventBus.getDefault().post(new IntHolder(2));
            EventBus.getDefault().post(new EmptyFinalMarker());
            EventBus.getDefault().post(new CountHolder(2));
        }

        // Cleared in both branches so the next StartCleanTaskEvent builds a fresh task.
        this.task = null;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventAsync(CleanTaskFinishedEvent event) {
        // Lets the next StartCleanTaskEvent start a new task.
        this.task = null;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventAsync(StartCleanTaskEvent event) {
        this.startTask();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventAsync(JunkSelector event) {
        this.recycleBin = ((MemoryBoostApplication)this.service.getApplication()).getPrefs().getBoolean("recycle_bin", false);
        // Position 1 shows progress: labels are posted and a JunkDeletedEvent follows; any other
        // position deletes silently.
        int position = event.getPosition();
        // Reset so the first deletion of this selection always gets a label.
        this.deletedCount = 0;
        BaseJunk junk = event.getJunk();
        if(((JunkItem)junk.getValue()).type == 4) {
            // Type 4 items are not files: the clipboard row empties the clipboard, a process row's
            // pid goes to BoostManager, and no JunkDeletedEvent follows.
            if(((JunkItem)junk.getValue()).fromClipboard) {
                ((ClipboardManager)this.service.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
            } else {
                EventBus.getDefault().post(new ProcessListHolder(((JunkItem)junk.getValue()).pid, 0));
            }
        } else if(((JunkItem)junk.getValue()).category == 1 && Build.VERSION.SDK_INT <= 22) {
            RootUtil.cleanSystemCache(this.service);
            if(position == 1) {
                this.postDeletedPath(((JunkItem)junk.getValue()).displayPath);
            }
        } else if(junk instanceof JunkAppGroup) {
            for(JunkSubItem subItem : (List<JunkSubItem>)((JunkAppGroup)junk).getItems()) {
                if(subItem != null) {
                    // Sub-items with several paths are always deleted without labels, whatever the
                    // position.
                    if(subItem.multiplePaths) {
                        for(String path : (Iterable<String>)subItem.paths) {
                            this.deleteFile(new File(path), false);
                        }
                    } else if(subItem.path != null) {
                        if(position == 1) {
                            this.deleteFile(new File(subItem.path), true);
                        } else {
                            this.deleteFile(new File(subItem.path), false);
                        }
                    }
                }
            }
        } else if(((JunkItem)junk.getValue()).type == 5) {
            for(String fileName : (List<String>)((JunkFileGroup)junk).getFileNames()) {
                // Empty names are skipped so no File is built for an empty path.
                if(!"".equals(fileName)) {
                    if(position == 1) {
                        this.postDeletedPath(fileName);
                        this.deleteFile(new File(fileName), true);
                    } else {
                        this.deleteFile(new File(fileName), false);
                    }
                }
            }
        } else if(((JunkItem)junk.getValue()).category == 2 && ((JunkItem)junk.getValue()).categoryTwoPaths != null) {
            for(String path : (Set<String>)((JunkItem)junk.getValue()).categoryTwoPaths) {
                if(position == 1) {
                    this.postDeletedPath(path);
                    this.deleteFile(new File(path), true);
                } else {
                    this.deleteFile(new File(path), false);
                }
            }
        } else if(((JunkItem)junk.getValue()).category == 4 && ((JunkItem)junk.getValue()).categoryFourPaths != null) {
            for(String path : (Set<String>)((JunkItem)junk.getValue()).categoryFourPaths) {
                if(position == 1) {
                    this.postDeletedPath(path);
                    this.deleteFile(new File(path), true);
                } else {
                    this.deleteFile(new File(path), false);
                }
            }
        } else if(((JunkItem)junk.getValue()).category == 41 && ((JunkItem)junk.getValue()).categoryFourPaths != null) {
            for(String path : (Set<String>)((JunkItem)junk.getValue()).categoryFourPaths) {
                if(position == 1) {
                    this.postDeletedPath(path);
                    this.deleteFile(new File(path), true);
                } else {
                    this.deleteFile(new File(path), false);
                }
            }
        } else if(((JunkItem)junk.getValue()).category == 5 && ((JunkItem)junk.getValue()).categoryFivePaths != null) {
            for(String path : (Set<String>)((JunkItem)junk.getValue()).categoryFivePaths) {
                if(position == 1) {
                    this.postDeletedPath(path);
                    this.deleteFile(new File(path), true);
                } else {
                    this.deleteFile(new File(path), false);
                }
            }
        } else if(((JunkItem)junk.getValue()).category == 7 && ((JunkItem)junk.getValue()).categorySevenPaths != null) {
            for(String path : (Set<String>)((JunkItem)junk.getValue()).categorySevenPaths) {
                if(position == 1) {
                    this.postDeletedPath(path);
                    this.deleteFile(new File(path), true);
                } else {
                    this.deleteFile(new File(path), false);
                }
            }
        } else if(((JunkItem)junk.getValue()).category == 6 && ((JunkItem)junk.getValue()).categorySixPaths != null) {
            for(String path : (Set<String>)((JunkItem)junk.getValue()).categorySixPaths) {
                if(position == 1) {
                    this.postDeletedPath(path);
                    this.deleteFile(new File(path), true);
                } else {
                    this.deleteFile(new File(path), false);
                }
            }
        } else if(junk != null && junk.getValue() != null && ((JunkItem)junk.getValue()).path != null) {
            if(position == 1) {
                this.postDeletedPath(((JunkItem)junk.getValue()).path);
            }

            this.deleteFile(new File(((JunkItem)junk.getValue()).path), position == 1);
        }

        // Type 4 rows are left out because nothing was deleted from disk for them.
        if(position == 1 && ((JunkItem)junk.getValue()).type != 4) {
            EventBus.getDefault().post(new JunkDeletedEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public final void onEventAsync(JunkGroupHolder event) {
        JunkAppGroup group = event.getGroup();
        this.recycleBin = ((MemoryBoostApplication)this.service.getApplication()).getPrefs().getBoolean("recycle_bin", false);
        for(JunkSubItem subItem : (List<JunkSubItem>)group.getItems()) {
            if(subItem != null) {
                if(subItem.multiplePaths) {
                    for(String path : (Iterable<String>)subItem.paths) {
                        this.deleteFile(new File(path), false);
                    }
                } else if(subItem.path != null) {
                    this.deleteFile(new File(subItem.path), false);
                }
            }
        }
    }
}
