/*
 * Scans running app processes and services into ProcessItem entries and stops packages on request,
 * driven by EventBus events. A ProcessScanRequest runs scanProcesses and then scanServices, which
 * share pidSet, labelSet and processes, so a service already listed through its process is not
 * listed again. Each new entry is posted as a BeanHolder, progress is posted as an IntPair, and
 * the end of a scan as IntHolder(1) and then CountHolder(2). A ProcessListHolder leads to
 * handleKillRequest, which uses the mode to choose between stopping one package, a list of
 * packages, or everything tied to a pid. The running flag gates scans, and a ScanStopEvent clears
 * it.
 */
package com.gallabex.android.boost.inside.progress.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.common.support.BeanHolder;
import com.gallabex.android.boost.common.support.CountHolder;
import com.gallabex.android.boost.common.support.IntHolder;
import com.gallabex.android.boost.common.support.IntPair;
import com.gallabex.android.boost.common.support.ProcessListHolder;
import com.gallabex.android.boost.common.support.ScanStopEvent;
import com.gallabex.android.boost.common.util.FileScanner;
import com.gallabex.android.boost.common.util.JunkConfig;
import com.gallabex.android.boost.common.util.MemoryUtils;
import com.gallabex.android.boost.common.util.PackageLists;
import com.gallabex.android.boost.inside.junk.clean.IgnoreListManager;
import com.gallabex.android.boost.inside.junk.model.JunkCheckRequest;
import com.gallabex.android.boost.inside.junk.model.JunkCheckResult;
import com.gallabex.android.boost.inside.junk.model.ProcessScanRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoostManager {
    /**
     * Static so that the static getRunningServices can share it; each method that uses it first
     * fetches it from a Context while it is still null.
     */
    private static ActivityManager activityManager;
    /**
     * Set by getInstance and cleared by unregisterEventBus.
     */
    private static BoostManager instance = null;
    private Set baseSet;
    private Set<String> keepList = new HashSet<String>();
    /**
     * Maps a package name to the time it was last stopped, in milliseconds, stored as a Double;
     * recordKillTime writes it.
     */
    private HashMap lastKillTimes;
    /**
     * Time of the latest recordKillTime call, in milliseconds.
     */
    private long lastBoostTime;
    private List runningProcesses;
    private List runningServices;
    private MemoryBoostLocalService service;
    /**
     * App labels listed in the current scan; scanServices checks them together with pidSet to find
     * services that are already shown through their process.
     */
    private Set<String> labelSet;
    /**
     * Pids listed in the current scan, stored as strings.
     */
    private Set<String> pidSet;
    private Set<String> whiteList = new HashSet<String>();
    private Set protectedSet;
    private PackageManager packageManager;
    /**
     * Service entries whose label and pid were already listed by scanProcesses; killByPid walks it
     * to stop services tied to a stopped process.
     */
    private ArrayList<ProcessItem> services;
    private Set pendingSet = new HashSet<String>();
    /**
     * True while a scan runs; each scan loop stops at its next entry once this turns false.
     */
    private boolean running = false;
    private ArrayList<ProcessItem> processes = new ArrayList<ProcessItem>();
    private int totalCount = 0;
    /**
     * Number of processes walked so far by scanProcesses; it is posted together with totalCount as
     * an IntPair.
     */
    private int progress = 0;

    /**
     * Loads the base, white and protected package sets once; the default launcher's package is
     * added to the white list when one resolves.
     */
    private BoostManager(MemoryBoostLocalService svc) {
        pidSet = new HashSet<String>();
        lastKillTimes = new HashMap();
        services = new ArrayList<ProcessItem>();
        labelSet = new HashSet<String>();
        service = svc;
        activityManager = (ActivityManager) svc.getSystemService("activity");
        baseSet = PackageLists.getBaseList();
        whiteList = PackageLists.getWhiteList();
        String home = getHomePackage(svc);
        if (home != null)
            whiteList.add(home);
        protectedSet = PackageLists.getProtectedList(svc);
    }

    /**
     * Returns the existing instance, so a later argument is ignored until unregisterEventBus
     * clears the instance.
     */
    public static BoostManager getInstance(MemoryBoostLocalService memoryBoostLocalService) {
        if (instance != null)
            return instance;
        instance = new BoostManager(memoryBoostLocalService);
        return instance;
    }

    public static List getRunningServices(Context context) {
        if (activityManager == null)
            activityManager = (ActivityManager) context.getSystemService("activity");
        // Integer.MAX_VALUE asks for every running service with no cap.
        return activityManager.getRunningServices(Integer.MAX_VALUE);
    }

    /**
     * Works in three passes over the last scan's lists: the process entry with this pid, then the
     * service entries with that process's label, then the service entries with the same pid. Every
     * stop call sits in its own try, so one failure does not keep the later calls from running.
     */
    private void killByPid(int pid) {
        String killedLabel = null;
        if (activityManager == null)
            activityManager = (ActivityManager) service.getSystemService("activity");
        int processIdx, servIdx;
        // Only entries that have a package name are used; the first one with this pid ends the
        // pass.
        for (processIdx = 0; processIdx < processes.size(); processIdx++) {
            if (processes.get(processIdx).getPid() != pid)
                continue;
            String packageName = processes.get(processIdx).getPackageName();
            if (packageName == null || packageName.length() == 0)
                continue;
            // hidden ActivityManager API, reached through reflection
            try {
                Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[] {String.class});
                forceStopPackage.setAccessible(true);
                forceStopPackage.invoke(activityManager, new Object[] {packageName});
            } catch (Exception e) {
            }
            // Runs whether or not the reflective call failed. The label is kept only when all
            // three calls succeed, so the label pass below runs only then.
            try {
                activityManager.restartPackage(packageName);
                killProcessByName(packageName);
                activityManager.killBackgroundProcesses(packageName);
                killedLabel = processes.get(processIdx).getProcessName();
            } catch (Exception ex) {
            }
            // Sent once a matching entry is found, even if the calls above threw.
            android.os.Process.killProcess(pid);
            break;
        }
        // also stop the services that belong to the same app label
        if (killedLabel != null && !killedLabel.isEmpty()) {
            // killedLabel holds an app label from loadLabel, so this matches service entries by display
            // name, not by package.
            for (processIdx = 0; processIdx < services.size(); processIdx++) {
                if (!services.get(processIdx).getProcessName().equals(killedLabel))
                    continue;
                String packageName = services.get(processIdx).getPackageName();
                if (packageName != null && packageName.length() != 0) {
                    try {
                        Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[] {String.class});
                        forceStopPackage.setAccessible(true);
                        forceStopPackage.invoke(activityManager, new Object[] {packageName});
                    } catch (Exception e) {
                    }
                    try {
                        // Only the two service passes record stop times.
                        recordKillTime(packageName);
                        activityManager.restartPackage(packageName);
                        killProcessByName(packageName);
                        activityManager.killBackgroundProcesses(packageName);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        // Stops service entries that share the pid, whatever their label.
        for (servIdx = 0; servIdx < services.size(); servIdx++) {
            if (services.get(servIdx).getPid() != pid)
                continue;
            String packageName = services.get(servIdx).getPackageName();
            if (packageName != null && packageName.length() != 0) {
                try {
                    Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[] {String.class});
                    forceStopPackage.setAccessible(true);
                    forceStopPackage.invoke(activityManager, new Object[] {packageName});
                } catch (Exception e) {
                }
                try {
                    recordKillTime(packageName);
                    activityManager.restartPackage(packageName);
                    killProcessByName(packageName);
                    activityManager.killBackgroundProcesses(packageName);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * A selected holder is ignored. Any exception, including an interrupted sleep, ends the whole
     * request silently, and a mode not listed does nothing.
     */
    private void handleKillRequest(ProcessListHolder packageListHolder) {
        boolean selected = packageListHolder.isSelected();
        try {
            if (!selected) {
                switch (packageListHolder.getMode()) {
                    case 2:
                        // The holder's label is passed on as a package name.
                        String label = packageListHolder.getLabel();
                        killPackage(label);
                        break;
                    case 1:
                        ArrayList<RunningProcessBean> list = new ArrayList<RunningProcessBean>();
                        for (RunningProcessBean bean : packageListHolder.getProcesses()) {
                            // Waits 5 ms between packages.
                            Thread.sleep(5L);
                            killPackage(bean.appLabel);
                        }
                        break;
                    case 0:
                        killByPid(packageListHolder.getId());
                        break;
                    case 3:
                        // Iterates over a copy of the names, so the loop does not see changes made
                        // to the holder's list meanwhile.
                        for (String packageName : new ArrayList<String>(packageListHolder.getNames())) {
                            Thread.sleep(5L);
                            killPackage(packageName);
                        }
                        break;
                    // Takes the same path as mode 0.
                    case 10:
                        killByPid(packageListHolder.getId());
                        break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resolves the default activity for the HOME intent. It returns null when nothing resolves or
     * when the result belongs to the framework package "android".
     */
    public static String getHomePackage(Context context) {
        if (context != null) {
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android"))
                return resolveInfo.activityInfo.packageName;
        }
        return null;
    }

    /**
     * Returns a new set built from the ignore list; packages in it get preselected during scans.
     */
    public static Set<String> getWhiteList(Context context) {
        IgnoreListManager manager = IgnoreListManager.getInstance(context);
        return new HashSet<String>(manager.getIgnoredPackageList());
    }

    /**
     * restartPackage and the reflective forceStopPackage share one try, so if restartPackage
     * throws, the reflective call is skipped. The two calls after the try always run.
     */
    private void killPackage(String packageName) {
        if (activityManager == null)
            activityManager = (ActivityManager) service.getSystemService("activity");
        try {
            activityManager.restartPackage(packageName);
            Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[] {String.class});
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(activityManager, new Object[] {packageName});
        } catch (Exception e) {
        }
        killProcessByName(packageName);
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Builds the set of packages that scans skip: the white, base and keep lists, the default
     * launcher, and the package of each input method the input method manager returns. A package
     * that is also in keepList is scanned anyway.
     */
    public static Set<String> getSafePackages(Context context) {
        HashSet<String> safeSet = new HashSet<String>();
        safeSet.addAll(PackageLists.getWhiteList());
        safeSet.addAll(PackageLists.getBaseList());
        safeSet.addAll(JunkConfig.getKeepPackages());
        String home = getHomePackage(context);
        if (home != null)
            safeSet.add(home);
        List<InputMethodInfo> methodInfoList = ((InputMethodManager) context.getSystemService("input_method")).getInputMethodList();
        if (methodInfoList != null)
            for (int i = 0; i < methodInfoList.size(); i++)
                safeSet.add(methodInfoList.get(i).getPackageName());
        return safeSet;
    }

    /**
     * Called after both scans finish in onEventAsync(ProcessScanRequest).
     */
    public void notifyStart() {
        EventBus.getDefault().post(new IntHolder(1));
    }

    /**
     * Compares whole process names, so for "com.a" a process named "com.a:remote" does not match.
     * Only the first match gets SIGKILL.
     */
    public void killProcessByName(String processName) {
        if (activityManager == null)
            activityManager = (ActivityManager) service.getSystemService("activity");
        List procs = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procs.size(); i++) {
            ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo) procs.get(i);
            if (!procInfo.processName.equals(processName))
                continue;
            // signal 9 is SIGKILL
            android.os.Process.sendSignal(procInfo.pid, android.os.Process.SIGNAL_KILL);
            break;
        }
    }

    /**
     * Lists running processes that are not safe and have enough memory. It clears pidSet, labelSet
     * and processes first, so it must run before scanServices.
     */
    public void scanProcesses(Set<String> whiteSet, Set<String> safeSet) {
        pidSet.clear();
        processes.clear();
        int idx;
        runningProcesses = getRunningProcesses(service);
        this.progress = 0;
        // Counts every running process, skipped ones included, so the posted progress reaches this
        // total only when no stop request arrives.
        this.totalCount = runningProcesses.size();
        EventBus.getDefault().post(new IntPair(this.progress, totalCount));
        if (!labelSet.isEmpty()) {
            labelSet.clear();
        }
        packageManager = service.getPackageManager();
        for (idx = 0; idx < runningProcesses.size(); idx++) {
            if (!running)
                break;
            progress++;
            EventBus.getDefault().post(new IntPair(progress, totalCount));
            int pid = ((ActivityManager.RunningAppProcessInfo) runningProcesses.get(idx)).pid;
            ApplicationInfo appInfo;
            try {
                // The process name is used as a package name, so a process such as "com.a:sync"
                // makes the lookup throw and is skipped.
                appInfo = packageManager.getApplicationInfo(((ActivityManager.RunningAppProcessInfo) runningProcesses.get(idx)).processName, 0);
                ProcessItem pi = new ProcessItem();
                String packageName = ((ActivityManager.RunningAppProcessInfo) runningProcesses.get(idx)).processName;
                // Kept when it is not in the safe set, or when the keep list names it.
                if (!safeSet.contains(packageName) || keepList.contains(packageName)) {
                    pi.setPackageName(packageName);
                    long mem = MemoryUtils.getProcessMemory(service, pid);
                    // Entries under 1024, in the units MemoryUtils returns, are dropped.
                    if (mem >= 1024L) {
                        String processName = appInfo.loadLabel(packageManager).toString();
                        pi.setProcessName(processName);
                        pi.setPid(pid);
                        pi.setMemory(mem);
                        pi.setSystem(protectedSet.contains(packageName));
                        // Preselected when the ignore list holds it, unless the keep list names
                        // it.
                        if (whiteSet.contains(packageName) && !keepList.contains(packageName))
                            pi.setSelected(true);

                        labelSet.add(processName);
                        if ((System.currentTimeMillis() - lastBoostTime < 25000L)) {
                            double lastTime = 0.0;
                            try {
                                lastTime = (Double) lastKillTimes.get(packageName);
                            }
                            catch (Exception e) {
                            }
                            if (System.currentTimeMillis() - lastTime < 20000.0) ;
                        }
                        pidSet.add(String.valueOf(pid));
                        EventBus.getDefault().post(new BeanHolder(pi));
                        // Reports the entries done so far after each entry added.
                        EventBus.getDefault().post(new IntPair(progress, totalCount));
                        processes.add(pi);
                    }
                }
                else {
                    continue;
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void recordKillTime(String packageName) {
        if (lastKillTimes.containsKey(packageName))
            lastKillTimes.remove(packageName);
        lastKillTimes.put(packageName, (double) System.currentTimeMillis());
        lastBoostTime = System.currentTimeMillis();
    }

    /**
     * Adds running services not already covered by scanProcesses. It relies on the pidSet,
     * labelSet and packageManager that scanProcesses left behind, and it clears only services.
     */
    public void scanServices(Set<String> whiteSet, Set<String> safeSet) {
        double lastTime;
        services.clear();
        this.runningServices = getRunningServices(service);
        for (Object ras : this.runningServices) {
            if (!running)
                break;

            // This local shadows the service field, so this.service is used below.
            ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo) ras;
            int pid = service.pid;
            String packageName = service.service.getPackageName();
            if (packageName == null || packageName.length() == 0)
                continue;
            if (!safeSet.contains(packageName) || keepList.contains(packageName)) {
                // Normally already set by scanProcesses; fetched here only while it is still null.
                if (packageManager == null)
                    packageManager = this.service.getPackageManager();
                ApplicationInfo appInfo;
                try {
                    appInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    nnfe.printStackTrace();
                    // A failed package lookup skips only this entry.
                    continue;
                }
                ProcessItem pi = new ProcessItem();
                String description = "";
                try {
                    description = appInfo.loadLabel(packageManager).toString();
                } catch (Exception e) {
                }
                pi.setPid(pid);
                pi.setProcessName(description);
                pi.setPackageName(packageName);
                // already listed through its process
                if (labelSet.contains(description) && pidSet.contains(String.valueOf(pid))) {
                    // The duplicate goes into services with no memory set and is not posted as a
                    // new row.
                    services.add(pi);
                    continue;
                }
                // A service with its own pid and label becomes a new row in processes, under the
                // same 1024 floor as processes.
                long mem = MemoryUtils.getProcessMemory(this.service, pid);
                if (mem < 1024L)
                    continue;
                pi.setMemory(mem);
                pidSet.add(String.valueOf(pid));
                pi.setSystem(protectedSet.contains(packageName));
                if (whiteSet.contains(packageName) && !keepList.contains(packageName))
                    pi.setSelected(true);

                labelSet.add(description);
                processes.add(pi);
                if ((System.currentTimeMillis() - lastBoostTime < 25000L)) {
                    lastTime = 0.0;
                    try {
                        lastTime = (Double) lastKillTimes.get(packageName);
                    }
                    catch (Exception e) {
                    }
                    if (System.currentTimeMillis() - lastTime < 20000.0) ;
                }
                EventBus.getDefault().post(new BeanHolder(pi));
            }
        }
    }

    /**
     * Clearing the instance makes the next getInstance build a fresh manager.
     */
    public void unregisterEventBus() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public List getRunningProcesses(Context context) {
        if (activityManager == null)
            activityManager = (ActivityManager) context.getSystemService("activity");
        return activityManager.getRunningAppProcesses();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ScanStopEvent event) {
        // Makes both scan loops stop at their next entry.
        if (running) {
            running = false;
        }
    }

    /**
     * Runs on an EventBus pool thread and waits 1.5 s before acting. Every mode ends up in
     * handleKillRequest; modes other than 3 also read the FileScanner package before and after it
     * and then pause 50 ms.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ProcessListHolder processListHolder) {
        String initialPackage;
        SystemClock.sleep(1500L);
        if (processListHolder.getMode() != 3) {
            long startTime = System.currentTimeMillis();
            FileScanner scanner = new FileScanner(service);
            initialPackage = scanner.getLastPackage();
            try {
                handleKillRequest(processListHolder);
                String currentPackage = scanner.getCurrentPackage();
                if (!currentPackage.equals(initialPackage)) {
                    currentPackage.equals("com.example.sweeper");
                }
                SystemClock.sleep(50L);
            } catch (Exception ex) {
            }
        } else {
            handleKillRequest(processListHolder);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(JunkCheckRequest request) {
        // Answers each check with a new, empty JunkCheckResult.
        EventBus.getDefault().post(new JunkCheckResult());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ProcessScanRequest request) {
        // Requests arrive on several pool threads, so the check and the set are one step.
        synchronized (this) {
            if (running)
                return;
            running = true;
        }
        Set<String> whiteSet = getWhiteList(service);
        Set<String> safeSet = getSafePackages(service);
        keepList.clear();
        // The keep list is replaced by the service's ignored packages for this scan.
        keepList = service.getIgnoredPackages();
        // scanProcesses must come first, because scanServices only adds to and checks the sets
        // that scanProcesses clears and fills.
        scanProcesses(whiteSet, safeSet);
        scanServices(whiteSet, safeSet);
        notifyStart();
        EventBus.getDefault().post(new CountHolder(2));
        // Cleared without the lock, so a new request can start only after this line.
        running = false;
    }
}
