/*
 * Runs the junk scan screen. It resets five static category flags, keeps restarting the local
 * service until both ready events arrive, and then lets scan results flow in as EventBus events.
 * Subscribers do not touch the lists themselves: they turn each event into a numbered Message for
 * cleanHandler. Once all five category flags are set, or 15 s pass, message 6 is sent. showResults
 * swaps the scan fragment for the result fragment and reorders the first group. A JunkNavItem
 * event opens the next screen with the displayed size and finishes this one.
 */
package com.gallabex.android.boost.inside.junk;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.support.IntHolder;
import com.gallabex.android.boost.common.support.JunkItemHolder;
import com.gallabex.android.boost.common.support.BeanHolder;
import com.gallabex.android.boost.common.support.TextWrapper;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.common.util.JunkCleanState;
import com.gallabex.android.boost.common.util.FileScanner;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.JunkSubItem;
import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.JunkStats;
import com.gallabex.android.boost.inside.junk.model.SecondReadyEvent;
import com.gallabex.android.boost.inside.junk.model.SizeHolder;
import com.gallabex.android.boost.inside.junk.model.ScanTimeoutEvent;
import com.gallabex.android.boost.inside.junk.model.ResultShownEvent;
import com.gallabex.android.boost.inside.junk.model.JunkItem;
import com.gallabex.android.boost.inside.junk.model.ScanStartEvent;
import com.gallabex.android.boost.inside.junk.model.ClipboardScanEvent;
import com.gallabex.android.boost.inside.junk.model.FirstPollEvent;
import com.gallabex.android.boost.inside.junk.model.SecondPollEvent;
import com.gallabex.android.boost.inside.junk.model.FirstReadyEvent;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.gallabex.android.boost.main.MemoryBoostApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = JunkCleanActivity.class.getSimpleName();

    /**
     * Both colors are resolved once, when the class loads, through the application context, so
     * that context must already exist by then.
     */
    private static final int MAIN_COLOR = Color.parseColor(MemoryBoostApplication.getAppContext()
            .getString(R.string.main_color));
    private static final int SCAN_BG_COLOR = MemoryBoostApplication.getAppContext().getResources()
            .getColor(R.color.scan_bg);
    /**
     * Holds the five category groups built by initJunkGroups, in a fixed order. Both fragments
     * receive it through setJunkGroups, and showResults reorders index 0 in place.
     */
    ArrayList<BaseJunk> groups = new ArrayList<BaseJunk>();
    ViewGroup resultBox;
    private JunkCleanHandler cleanHandler;
    private JunkReceiver junkReceiver;
    private MemoryBoostApplication app;
    private Boolean hasProcessList;
    /**
     * Taken from the item of the last code-2 JunkItemHolder event.
     */
    private List packageNames;
    private FileScanner fileScanner;
    /**
     * Byte count that refreshGroups formats into the size texts.
     */
    public long totalSize;
    /**
     * Set in onDestroy. The polling thread started by initCleanStates returns when it sees it.
     */
    private boolean stopped;
    public static List<String> pendingPaths = new ArrayList<String>();
    public static List<String> ignoredPaths = new ArrayList<String>();
    public static List<String> scannedPaths = new ArrayList<String>();
    /**
     * A true flag marks a category as done. initCleanStates seeds these flags and IntHolder events
     * set them, and the event that sets the last of the five sends the finish message.
     */
    public static boolean cacheChecked;
    public static boolean apkChecked;
    public static boolean adChecked;
    public static boolean memoryChecked;
    /**
     * While false, TextWrapper and JunkItemHolder events are forwarded to cleanHandler.
     */
    private boolean ignoreEvents;
    /**
     * Together with JunkCleanState.cleaned, this gates the BeanHolder subscriber.
     */
    private Boolean skipProcessEvents = new Boolean(false);
    /**
     * Becomes true on the first BeanHolder event that gets forwarded.
     */
    private Boolean processEventSeen = new Boolean(false);
    public static boolean clipboardChecked;
    private Context context;
    /**
     * Static, so postFinishEvent can read it without an instance. It is reloaded from the
     * "isFromStart" extra in each onCreate.
     */
    private static boolean fromStart;
    private FrameLayout container;
    private FrameLayout.LayoutParams containerParams;
    /**
     * Side length in pixels of the square layout params made in onCreate.
     */
    private int containerSize = 150;
    /**
     * Filled, along with the two fields below, by onEventClean from the container's on-screen
     * bounds.
     */
    private int containerTopY;
    private int containerBottomY;
    private int containerWidth;
    Random random = new Random();
    private Handler mainHandler = new Handler();

    /**
     * Set by showCleaningProgress once the clean animation starts.
     */
    public boolean cleaning = false;

    private RelativeLayout clickLayout;

    private RelativeLayout sizeLayout;

    private RelativeLayout scanLayout;
    private RelativeLayout titleLayout;
    private LinearLayout scanResultLayout;
    private LinearLayout bottomLayout;
    private TextView junkSizeText, sizeTextScan;
    private TextView unitText;
    private ImageView scanImg;
    private JCScanFragment scanFragment;
    private JCResultFragment resultFragment;
    private View clearButton;
    private ImageView scanWheel;
    private ImageView scanNeedle;
    private ViewGroup bannerContainer;
    /**
     * Receives ad id 29, while bannerContainer receives id 28.
     */
    private ViewGroup bannerContainerIng;

    /**
     * The new sub item starts checked. Only cpuTime, packageName and appLabel (as the label) are
     * copied from the bean.
     */
    public static JunkSubItem toProcessJunk(RunningProcessBean bean) {
        JunkSubItem subItem = new JunkSubItem();
        subItem.checked = true;
        subItem.cpuTime = bean.cpuTime;
        subItem.packageName = bean.packageName;
        subItem.label = bean.appLabel;
        return subItem;
    }

    private BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private LocationInfoBean locationInfo;

    private String fromSource;

    private ImageView scanStar;

    private ObjectAnimator starAnimator;

    /**
     * Blinks the view forever on a 4 s linear cycle. Alpha goes 1→0→1 three times, e.g. it is
     * fully transparent at 400 ms (fraction 0.1) and opaque again at 1200 ms (fraction 0.3).
     */
    private void blinkView(ImageView imageView) {
        PropertyValuesHolder p = PropertyValuesHolder.ofKeyframe(
                View.ALPHA,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0f),
                Keyframe.ofFloat(0.3f, 1f),
                Keyframe.ofFloat(0.5f, 0f),
                Keyframe.ofFloat(0.7f, 1f),
                Keyframe.ofFloat(0.9f, 0f),
                Keyframe.ofFloat(1f, 1f)
        );
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, p);
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Posts a JunkNavItem for CleanFinishActivity. The JunkNavItem subscriber below turns it into
     * the launch of that activity and finishes this one.
     */
    public static void postFinishEvent(boolean visible) {
        EventBus.getDefault().post(new JunkNavItem(CleanFinishActivity.class, visible, fromStart));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same two ad ids are shown in onResume and released in onDestroy.
        AdCacheService.preload(28);
        AdCacheService.preload(29);
        setContentView(R.layout.activity_junk_clear);
        bannerContainer = (ViewGroup) findViewById(R.id.adbanner_container);
        bannerContainerIng = (ViewGroup) findViewById(R.id.adbanner_container_ing);

        // The "from" source decides where back navigation goes and whether the toolbar tip time is
        // stored.
        fromSource = getIntent().getStringExtra("from");

        fromStart = getIntent().getBooleanExtra("isFromStart", false);

        locationInfo = new LocationInfoBean(this);
        app = (MemoryBoostApplication) getApplication();
        cleanHandler = new JunkCleanHandler(this);
        context = this;
        getIntent();
        container = (FrameLayout) findViewById(R.id.clean_container);
        containerParams = new FrameLayout.LayoutParams(containerSize, containerSize);

        fromDeviceInfo = getIntent().getIntExtra("fromDeviceInfo", 0);
        fromWarning = getIntent().getIntExtra("fromWarning", 0);

        toMain = getIntent().getIntExtra("tomain", 0);

        initJunkGroups();
        fileScanner = new FileScanner(this);

        // Guarded because onResume registers too, and EventBus rejects a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // package broadcasts are only delivered with the package scheme
        filter.addDataScheme("package");

        junkReceiver = new JunkReceiver();
        // Unregistered in onDestroy.
        registerReceiver(junkReceiver, filter);

        if ("toolbar".equals(fromSource)) {
            // Stores the current time under the config key when the screen was opened from the
            // toolbar.
            AppUtils.putValue(this, "config", "notify_optimize_tip_time", System.currentTimeMillis());
        }

        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("country", locationInfo.getCountryOrDefault());
        MobclickAgent.onEvent(this, "entry_jc_activity_count", eventValue);

        // This must run before startScanAnimations, which animates scanWheel and scanNeedle, and
        // those are looked up here. The finish event of the shortcut below reads its size views.
        initViews();

        // Shortcut window of 5 × 60 × 1000 = 300000 ms after the last clean. Example: a clean 3
        // minutes ago with all five selections true opens the finish screen at once. With two of
        // five true, those two categories start out as done. If selectedStates is null inside the
        // window, neither inner branch runs: no service start, no polling thread and no timeout,
        // only the animations below.
        long lastTime = AppUtils.getLastCleanTime(this);
        if (System.currentTimeMillis() - lastTime < 5 * 60 * 1000) {
            int count = 0;
            if (JCResultFragment.selectedStates != null) {
                for (int i = 0; i < JCResultFragment.selectedStates.length; i++) {
                    if (JCResultFragment.selectedStates[i]) {
                        count++;
                    }
                }

                // All five categories were selected, so the scan is skipped and the finish screen
                // opens, and this activity finishes.
                if (count == 5) {
                    postFinishEvent(true);
                    finish();
                    return;
                } else {
                    startService(new Intent(JunkCleanActivity.this, MemoryBoostLocalService.class));
                    initCleanStates(JCResultFragment.selectedStates);
                }
            }
        } else {
            // Outside the window, the remembered selections are dropped, so every category must
            // report before the finish message.
            JCResultFragment.selectedStates = null;
            startService(new Intent(JunkCleanActivity.this, MemoryBoostLocalService.class));
            initCleanStates(null);
        }

        startScanAnimations();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the polling thread exit on its next round.
        stopped = true;
        EventBus.getDefault().unregister(this);
        // Drops cleanHandler's messages, the 15 s timeout of initCleanStates included.
        cleanHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(junkReceiver);
        if (starAnimator != null) {
            starAnimator.cancel();
        }
        AdCacheService.release(28);
        AdCacheService.release(29);
    }

    /**
     * Index order is 0 cache, 1 ad, 2 apk, 3 memory, 4 clipboard. This differs from the group
     * order in initJunkGroups. With null states all five flags start false, so all five IntHolder
     * values must arrive before the finish message.
     */
    private void initCleanStates(boolean[] states) {
        if (states != null) {
            if (states[0]) {
                cacheChecked = true;
            } else {
                cacheChecked = false;
            }
            if (states[1]) {
                adChecked = true;
            } else {
                adChecked = false;
            }
            if (states[2]) {
                apkChecked = true;
            } else {
                apkChecked = false;
            }
            if (states[3]) {
                memoryChecked = true;
            } else {
                memoryChecked = false;
            }
            if (states[4]) {
                clipboardChecked = true;
            } else {
                clipboardChecked = false;
            }
        } else {
            clipboardChecked = false;
            cacheChecked = false;
            apkChecked = false;
            adChecked = false;
            memoryChecked = false;
        }

        // The application's process list and last ad time are reset before each new scan, and
        // process rows are taken again.
        app.onProcessListChanged(null);
        app.setLastAdTime(0);
        // Re-enables the BeanHolder subscriber for this scan.
        JunkCleanState.cleaned = false;

        // Keep poking the local service until both ready events have arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rounds are 200 ms apart. firstReady and secondReady are set on the main thread
                // by the ready events. If both arrive about 1 s in, roughly five rounds of service
                // start and poll events run first.
                while (true) {
                    if (firstReady && secondReady) {
                        break;
                    } else {
                        // Leaving here skips ScanStartEvent, so a destroyed activity starts no
                        // scan.
                        if (stopped)
                            return;
                        SystemClock.sleep(200);
                        startService(new Intent(JunkCleanActivity.this, MemoryBoostLocalService.class));
                        EventBus.getDefault().post(new FirstPollEvent());
                        EventBus.getDefault().post(new SecondPollEvent());
                    }
                }
                // Sent only after both ready events. A clipboard category already marked done gets
                // no ClipboardScanEvent.
                EventBus.getDefault().post(new ScanStartEvent());
                if (!clipboardChecked)
                    EventBus.getDefault().post(new ClipboardScanEvent());
            }
        }).start();

        // The timeout runs even if all five categories finished earlier, so message 6 can reach
        // cleanHandler twice. Only onDestroy removes it.
        cleanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ScanTimeoutEvent());
                sendFinishMessage();
            }
        }, 15000);
    }

    /**
     * Set by showResults.
     */
    boolean scanFinished;

    /**
     * The row removal ends with setBusy(false), which opens the finish page with the cleaned size.
     */
    public static void setBusy(boolean busy) {
        // initJunkGroups also resets JunkFlags.cleaning to false.
        JunkFlags.cleaning = busy;
        if (!busy) {
            postFinishEvent(false);
        }
    }

    /**
     * Written on the main thread by FirstReadyEvent, and read by the polling thread, as is
     * secondReady.
     */
    private boolean firstReady;

    private boolean secondReady;

    /**
     * Checks whether the path lies in the Android/data folder of a package
     * the application already knows about.
     */
    private boolean isInAndroidData(String absolutePath) {
        // For each storage root, the part after "<root>/Android/data/" is cut at its first slash.
        // That part must be a key of app.getProcessGroups(). Example:
        // "<root>/Android/data/a/cache" checks key "a". A path equal to the prefix itself is
        // skipped by the length test. On an exception the value reached so far is returned.
        boolean isInAndroidData = false;
        try {
            for (String path : fileScanner.getStoragePaths()) {
                String androidDataPrefix = path + "/Android/data/";
                if (absolutePath.startsWith(androidDataPrefix)
                        && absolutePath.length() > androidDataPrefix.length()) {
                    String resString = absolutePath.substring(androidDataPrefix.length());
                    if (resString.indexOf("/") != -1) {
                        if (app.getProcessGroups().containsKey(
                                resString.substring(0, resString.indexOf("/")))) {
                            isInAndroidData = true;
                        }
                    } else {
                        if (app.getProcessGroups().containsKey(resString)) {
                            isInAndroidData = true;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return isInAndroidData;
    }

    /**
     * The SizeHolder subscriber of this activity formats the value into the size texts.
     */
    public static void postSizeEvent(long size) {
        EventBus.getDefault().post(new SizeHolder(size));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fills both banner slots with the ads preloaded in onCreate.
        AdCacheService.showAdInto(28, bannerContainer);
        AdCacheService.showAdInto(29, bannerContainerIng);
        MemoryBoostApplication.instance.trackScreen(TAG);

        // Registers again if the subscriber is not registered, for example after an unregister
        // elsewhere.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MemoryBoostApplication.postRefreshEvent();
    }

    private ValueAnimator colorAnimator;

    private void startBackgroundAnimation(long duration) {

        // ArgbEvaluator blends each color channel. Plain int interpolation of the two packed
        // colors would pass through unrelated hues. The animation runs once over the given
        // duration, which is 5000 ms from startScanAnimations.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(findViewById(R.id.root), "backgroundColor", new int[]{
                getResources().getColor(R.color.main_pure_bg), getResources().getColor(R.color.junk_scanfinish_color)});
        colorAnim.setDuration(duration);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(0);
        colorAnim.setRepeatMode(ValueAnimator.RESTART);
        colorAnim.start();
        // Keeps a copy that is not started here, while the running original ends on
        // junk_scanfinish_color.
        colorAnimator = colorAnim.clone();
    }

    /**
     * clearButton is not assigned here, only in showResults. showCleaningProgress therefore needs
     * showResults to have run first.
     */
    private void initViews() {
        resultBox = (ViewGroup) findViewById(R.id.jc_result_box);
        findViewById(R.id.junk_clear_bottom_button).setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);
        scanLayout = (RelativeLayout) findViewById(R.id.junk_scan_layout);
        scanWheel = (ImageView) findViewById(R.id.junk_scan_w);
        scanNeedle = (ImageView) findViewById(R.id.junk_scan_n);
        FragmentManager fm = getFragmentManager();
        scanFragment = new JCScanFragment();
        scanFragment.setJunkGroups(groups);
        clickLayout = (RelativeLayout) findViewById(R.id.junk_click_layout);
        sizeTextScan = (TextView) findViewById(R.id.junk_size_text_scan);
        scanImg = (ImageView) findViewById(R.id.clean_scan_img);
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment shows the groups during scanning, in the R.id.content slot that showResults
        // later replaces.
        if (!scanFragment.isAdded()) {
            ft.add(R.id.content, scanFragment).commit();
        }

        junkSizeText = (TextView) findViewById(R.id.junk_size_text);
        unitText = (TextView) findViewById(R.id.unit);
        sizeLayout = (RelativeLayout) findViewById(R.id.rl_junkscan_size);
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        scanResultLayout = (LinearLayout) findViewById(R.id.ll_junk_clean_scanresult);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_clean_bottom);
        scanStar = (ImageView) findViewById(R.id.junk_scan_star);
        // Blinks the star for as long as the view lives, on the 4 s cycle of blinkView.
        blinkView(scanStar);


    }

    private void startScanAnimations() {
        // The wheel turns once every 5 s and the needle once every 1 s. Both are linear, so their
        // speed is constant, and both repeat without end.
        ObjectAnimator rotationAnimatorOuter = ObjectAnimator.ofFloat(scanWheel, View.ROTATION, 0f, 360f);
        rotationAnimatorOuter.setDuration(5000);
        rotationAnimatorOuter.setInterpolator(new LinearInterpolator());
        rotationAnimatorOuter.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimatorOuter.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimatorOuter.start();

        ObjectAnimator rotationAnimatorInner = ObjectAnimator.ofFloat(scanNeedle, View.ROTATION, 0f, 360f);
        rotationAnimatorInner.setDuration(1000);
        rotationAnimatorInner.setInterpolator(new LinearInterpolator());
        rotationAnimatorInner.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimatorInner.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimatorInner.start();

        startBackgroundAnimation(5000);
    }

    /**
     * The list order is fixed: 0 cache, 1 obsolete APKs, 2 residual files, 3 ad cache, 4 memory
     * boost. showResults reads index 0 and casts it to JunkMerger. The count field holds a string
     * resource id. The memory group is closed rather than refreshed.
     */
    private void initJunkGroups() {
        groups.clear();
        long lastTime = System.currentTimeMillis() - app.getLastAdTime();
        // A new screen always starts out not cleaning.
        JunkFlags.cleaning = false;
        JunkMerger storageJM = new JunkMerger();
        JunkStats cacheStats = new JunkStats();
        cacheStats.count = R.string.cache_junk;
        cacheStats.totalSize = 0;
        storageJM.setValue(cacheStats);
        // Every group starts selected, so all sizes count as checked until the user changes them.
        storageJM.setSelected(true);
        storageJM.refresh();
        groups.add(storageJM);

        JunkMerger obsoleteAPKMerger = new JunkMerger();
        JunkStats apkStats = new JunkStats();
        apkStats.count = R.string.obsolete_apks;
        apkStats.totalSize = 0;
        obsoleteAPKMerger.setValue(apkStats);
        obsoleteAPKMerger.setSelected(true);
        obsoleteAPKMerger.refresh();
        groups.add(obsoleteAPKMerger);

        JunkMerger residualMerger = new JunkMerger();
        JunkStats residualStats = new JunkStats();
        residualStats.count = R.string.redisual_junk_files;
        residualStats.totalSize = 0;
        residualMerger.setValue(residualStats);
        residualMerger.setSelected(true);
        residualMerger.refresh();
        groups.add(residualMerger);

        JunkMerger adCacheMerger = new JunkMerger();
        JunkStats adStats = new JunkStats();
        adStats.count = R.string.ad_cache;
        adStats.totalSize = 0;
        adCacheMerger.setValue(adStats);
        adCacheMerger.setSelected(true);
        adCacheMerger.refresh();
        groups.add(adCacheMerger);

        JunkMerger memoryBoostMerger = new JunkMerger();
        JunkStats memoryBoostStats = new JunkStats();
        memoryBoostStats.count = R.string.memory_boost;
        memoryBoostStats.totalSize = 0;
        memoryBoostMerger.setValue(memoryBoostStats);
        memoryBoostMerger.setSelected(true);
        memoryBoostMerger.close();
        groups.add(memoryBoostMerger);

    }

    private void sendFinishMessage() {
        // The IntHolder subscriber sends message 6 when the last category flag is set, and so does
        // the 15 s timeout in initCleanStates.
        cleanHandler.sendEmptyMessage(6);
    }

    private String readClipboard() {
        try {
            String clipString;
            // Below API 11 only the older text clipboard class exists, so the clipboard service is
            // cast by version. On both paths the text is trimmed, and a missing clipboard, no text
            // or any exception yields "". Whitespace-only text therefore becomes "", which the
            // IntHolder subscriber skips.
            if (Build.VERSION.SDK_INT < 11) {
                ClipboardManager mClipboard;
                mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (mClipboard != null
                        && mClipboard.hasText()) {
                    clipString = String.valueOf(mClipboard.getText());
                    if (clipString == null) {
                        clipString = "";
                    }
                } else {
                    clipString = "";
                }
            } else {
                android.content.ClipboardManager mClipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (mClipboard != null && mClipboard.hasText()) {
                    clipString = String.valueOf(mClipboard.getText());
                    if (clipString == null) {
                        clipString = "";
                    }
                } else {
                    clipString = "";
                }
            }
            return clipString.trim();
        } catch (Exception ignore) {
        }
        return "";
    }

    public void startStarsAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's setDuration(1500) applies to all four children, so the rotation also runs in
        // 1.5 s cycles rather than 3 s.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(scanImg, "rotation", 0f, 360f);
        rotation.setDuration(3000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setRepeatMode(ValueAnimator.RESTART);

        // The stars shrink from 3× to 0.2× while alpha rises from 0 to 1, with the four animations
        // played together and repeating.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(findViewById(R.id.stars), "scaleX", 3f, 0.2f);
        xScale.setRepeatCount(ValueAnimator.INFINITE);
        xScale.setRepeatMode(ValueAnimator.RESTART);

        ObjectAnimator yScale = ObjectAnimator.ofFloat(findViewById(R.id.stars), "scaleY", 3f, 0.2f);
        yScale.setRepeatCount(ValueAnimator.INFINITE);
        yScale.setRepeatMode(ValueAnimator.RESTART);


        ObjectAnimator xAlpha = ObjectAnimator.ofFloat(findViewById(R.id.stars), "alpha", 0f, 1f);
        xAlpha.setRepeatCount(ValueAnimator.INFINITE);
        xAlpha.setRepeatMode(ValueAnimator.RESTART);
        animatorSet.playTogether(rotation, xScale, yScale, xAlpha);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(1500);
        animatorSet.start();
        // Shown only after the animations start, so they appear already in motion.
        findViewById(R.id.stars).setVisibility(View.VISIBLE);
    }

    private boolean fromCache;

    private boolean resultSaved;

    /**
     * This requires showResults to have run, because clearButton is assigned there.
     */
    public void showCleaningProgress(int op) {
        // Hides the size readout and buttons and shows the click layout with the stars animation.
        cleaning = true;
        bottomLayout.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        junkSizeText.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);
        clickLayout.setVisibility(View.VISIBLE);
        startStarsAnimation();
    }

    public void updateProgress(long size) {
        // Message 1 carries the size boxed as a Long for cleanHandler.
        Message msg = Message.obtain(null, 1);
        msg.obj = size;
        cleanHandler.sendMessage(msg);
    }

    void showResults() {
        // Setting this flag marks the scan as ended.
        scanFinished = true;
         bottomLayout.setVisibility(View.VISIBLE);
        clearButton = findViewById(R.id.junk_clear_bottom_button);
        scanLayout.setVisibility(View.GONE);
        findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.junk_scanfinish_color));
        sizeLayout.setBackgroundColor(getResources().getColor(R.color.junk_scanfinish_color));
        sizeLayout.setVisibility(View.VISIBLE);
        // Posted so that the button becomes visible on a later turn of the main looper, after the
        // layout changes above.
        clearButton.post(new Runnable() {
            @Override
            public void run() {
                clearButton.setVisibility(View.VISIBLE);
            }
        });

        try {
            EventBus.getDefault().post(new ResultShownEvent());
            resultFragment = new JCResultFragment();
            resultFragment.setJunkGroups(groups, fromSource);
            FragmentManager fm = getFragmentManager();
            // Committing on a finishing activity is skipped.
            if (!resultFragment.isAdded() && !isFinishing()) {
                fm.beginTransaction().replace(R.id.content, resultFragment).commit();
            }
            try {
                // Group the junks of the first group by type and put them back in a fixed type order.
                Map<Integer, List<BaseJunk>> types = new HashMap<>();
                if (groups != null && groups.get(0) != null) {
                    List<BaseJunk> junks = ((JunkMerger) groups.get(0)).getJunks();
                    if (junks != null) {
                        for (BaseJunk junk : junks) {
                            // Keys are JunkItem.type, so each junk's value must be a JunkItem. Any
                            // other value throws and ends the reordering through the inner catch.
                            if (types.keySet().contains(((JunkItem) junk.getValue()).type)) {
                                types.get(((JunkItem) junk.getValue()).type).add(junk);

                            } else {
                                types.put(((JunkItem) junk.getValue()).type, new ArrayList<BaseJunk>() {
                                    {
                                        add(junk);
                                    }
                                });
                            }
                        }
                    }
                }

                // Both totals are read before clearJunks and written back into the stats before
                // refresh.
                long totalSize = ((JunkMerger) groups.get(0)).getTotalSize();
                Long checkedSize = ((JunkMerger) groups.get(0)).getCheckedSize();
                ((JunkMerger) groups.get(0)).clearJunks();

                // Rebuild order is types 1 and 7 first, then 41, then 0, then every other type.
                // Within one step the HashMap order decides. Example: types 0, 7, 41, 1 and 3 end
                // as 1 and 7 (in map order), then 41, 0, 3.
                for (Integer integer : types.keySet()) {
                    if (integer == 1 || integer == 7) {
                        ((JunkMerger) groups.get(0)).getJunks().addAll(types.get(integer));
                    }
                }
                for (Integer integer : types.keySet()) {
                    if (integer == 41) {
                        ((JunkMerger) groups.get(0)).getJunks().addAll(types.get(integer));
                    }
                }
                for (Integer integer : types.keySet()) {
                    if (integer == 0) {
                        ((JunkMerger) groups.get(0)).getJunks().addAll(types.get(integer));
                    }
                }
                for (Integer integer : types.keySet()) {
                    if (integer != 0 && integer != 1 && integer != 41 && integer != 7) {
                        ((JunkMerger) groups.get(0)).getJunks().addAll(types.get(integer));
                    }
                }

                ((JunkStats) ((JunkMerger) groups.get(0)).getValue()).totalSize = totalSize;
                ((JunkStats) ((JunkMerger) groups.get(0)).getValue()).checkedSize = checkedSize;

                ((JunkMerger) groups.get(0)).refresh();
                ((JunkMerger) groups.get(0)).selected = true;
            } catch (Exception ignore) {
            }

            // A non-cache result is stored in the application with the current time. Setting
            // JunkCleanState.cleaned makes onEventMainThread(BeanHolder) ignore later BeanHolder
            // events until the next scan starts.
            if (!resultSaved) {
                // Only the else branch records the groups and the scan time in the application.
                if (fromCache) {
                    this.app.onProcessListChanged(null);
                    this.app.setLastAdTime(0);
                } else {
                    this.app.onProcessListChanged(groups);
                    this.app.setLastAdTime(System.currentTimeMillis());
                    JunkCleanState.cleaned = true;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * This does nothing until showResults has created the result fragment.
     */
    protected void postResult() {
        if (resultFragment != null) {
            // Makes the result fragment post its result event.
            resultFragment.postResultEvent();
        }
    }

    public void refreshGroups() {
        // Thresholds are 2^30, 2^20 and 2^10, and the shifts truncate. Example: 5,000,000 →
        // 5,000,000 >> 20 = 4, shown as "4" "MB". Values under 1024 keep their raw number with
        // unit "K".
        if (totalSize >= 1073741824L) {
            junkSizeText.setText("" + (totalSize >> 30));
            unitText.setText("GB");
            sizeTextScan.setText((totalSize >> 30)+"GB");
        } else if (totalSize >= 1048576L) {
            junkSizeText.setText("" + (totalSize >> 20));
            unitText.setText("MB");
            sizeTextScan.setText((totalSize >> 20)+"MB");
        } else if (totalSize >= 1024L) {
            junkSizeText.setText("" + (totalSize >> 10));
            unitText.setText("KB");
            sizeTextScan.setText((totalSize >> 10)+"KB");
        } else {
            junkSizeText.setText(totalSize + "");
            unitText.setText("K");
            sizeTextScan.setText(totalSize+"K");
        }

    }

    private int fromDeviceInfo;

    private int fromWarning;

    private int toMain;

    @Override
    public void onBackPressed() {
        // For these three sources, back opens the main screen with CLEAR_TOP and "from" set to
        // "onback". For any other source the activity just finishes.
        if ("toolbar".equals(fromSource) || "lock".equals(fromSource) || "deskop".equals(fromSource)) {
            Intent intent = new Intent(this, MainActivitySlide.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "onback");
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.ll_title:
                // Same navigation as onBackPressed.
                if ("toolbar".equals(fromSource) || "lock".equals(fromSource) || "deskop".equals(fromSource)) {
                    Intent intent = new Intent(this, MainActivitySlide.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "onback");
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.junk_clear_bottom_button:
                // Hands the selection to the result fragment, which drives the clean.
                postResult();
                HashMap<String, String> eventValue = new HashMap<>();
                eventValue.put("country", locationInfo.getCountryOrDefault());
                MobclickAgent.onEvent(this, "click_jc_btn_count", eventValue);
                // The button stays unclickable for 3 s, so rapid taps do not post the result
                // twice.
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 3000);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClean(ArrayList<String> list) {
        showCleaningProgress(0);
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        int containerLeftX = location[0];
        int containerRightX = location[0] + container.getWidth();
        containerTopY = location[1];
        containerBottomY = location[1] + container.getHeight();
        containerWidth = container.getWidth();
        Log.e("Clean", "containerLeftX=" + containerLeftX + "  containerRightX=" + containerRightX);
        Log.e("Clean", "containerTopY=" + containerTopY + "  containerBottomY=" + containerBottomY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextWrapper wrapper) {
        if (!ignoreEvents) {
            // Message 5 carries display text. The BeanHolder subscriber sends a label with the
            // same message type.
            String text = wrapper.getText();
            Message msg = Message.obtain(null, 5);
            msg.obj = text;
            cleanHandler.sendMessage(msg);
        }
    }

    @Subscribe
    public void onEventMainThread(JunkNavItem navItem) {
        // This subscriber has no thread mode, so it runs on the posting thread. The size extra
        // joins the shown number and unit, e.g. "12" + "MB" → "12MB".
        Intent intent = new Intent(JunkCleanActivity.this, navItem.getActivityClass());
        intent.putExtra("size", junkSizeText.getText().toString() + unitText.getText().toString());
        intent.putExtra("from", JunkCleanActivity.class.getSimpleName());
        intent.putExtra("isJustCleaned", navItem.isEnabled());
        intent.putExtra("isFromStart", navItem.isVisible());
        startActivity(intent);
        // Finishing here ends this screen after each navigation event.
        finish();
    }

    /**
     * This runs on the posting thread and uses the same binary unit steps as refreshGroups.
     */
    @Subscribe
    public void onEventMainThread(SizeHolder holder) {
        // Example: 3,500 → 3,500 >> 10 = 3, shown as "3" and "KB".
        long size = 0;
        String unit = "";
        if (holder.size >= 1073741824L) {
            size = holder.size >> 30;
            unit = "GB";
        } else if (holder.size >= 1048576L) {
            size = holder.size >> 20;
            unit = "MB";
        } else if (holder.size >= 1024L) {
            size = holder.size >> 10;
            unit = "KB";
        } else {
            size = holder.size;
            unit = "K";
        }
        junkSizeText.setText(size + "");
        unitText.setText(unit);
        sizeTextScan.setText(size+unit);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstReadyEvent event) {
        // Read by the polling thread in initCleanStates.
        firstReady = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecondReadyEvent event) {
        // Once firstReady is also set, the polling thread posts ScanStartEvent.
        secondReady = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BeanHolder holder) {
        // The first test is false by default. The second becomes true once showResults stores a
        // fresh result, which stops these events until initCleanStates resets it.
        if (!skipProcessEvents && !JunkCleanState.cleaned) {
            processEventSeen = true;
            float size = holder.getBean().getSize();
            String path = holder.getBean().getPath();
            String label = holder.getBean().getLabel();
            boolean hidden = holder.getBean().isHidden();

            // Message 5 sends the label as progress text before the item itself goes out as
            // message 7.
            Message msg = Message.obtain(null, 5);
            msg.obj = label;
            cleanHandler.sendMessage(msg);

            // The float size is cast to long, so the fraction is dropped, e.g. 1234.9 → 1234.
            JunkItem data = new JunkItem(4, null,
                    (long) size, path, 2,
                    true, "", label, null, null);
            data.hidden = hidden;
            data.subtitle = holder.getBean().getSubtitle();
            data.extra = holder.getBean().getExtra();
            data.pid = holder.getBean().getPid();

            Message msg2 = Message.obtain(null, 7);
            msg2.obj = data;
            cleanHandler.sendMessage(msg2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JunkItemHolder holder) {
        // Set for every item, even when ignoreEvents holds.
        hasProcessList = true;
        if (!ignoreEvents) {
            int msgType = 0;
            // groupCode is the scan group's code. Codes map to message types as 1→3, 2→2, 3→4,
            // 5→8, 8→12 and 10→16. Any other code is sent as message 0.
            switch (holder.getItem().groupCode) {
                case 1:
                    msgType = 3;
                    break;
                case 2:
                    msgType = 2;
                    packageNames = holder.getItem().packageNames;
                    break;
                case 3:
                    msgType = 4;
                    break;
                case 5:
                    // Code 5 items whose dataFolder lies in the Android/data folder of a known
                    // package are dropped.
                    if (holder.getItem().dataFolder != null && isInAndroidData(holder.getItem().dataFolder)) {
                        return;
                    }
                    msgType = 8;
                    break;
                case 8:
                    msgType = 12;
                    break;
                case 10:
                    msgType = 16;
                    break;
                default:
                    break;
            }

            // The holder's item is sent as the message object under the mapped type.
            Message msg = Message.obtain(null, msgType);
            msg.obj = holder.getItem();
            cleanHandler.sendMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntHolder holder) {
        // Values 1 to 5 mark clipboard, cache, apk, ad and memory as done. Each case sets its own
        // flag and sends the finish message only when the other four are already set, so the last
        // category to arrive triggers it. A repeated value after that sends it again.
        switch (holder.getValue()) {
            case 1:
                String clipboardContent = readClipboard();
                if (!TextUtils.isEmpty(clipboardContent)) {
                    // The clipboard item's size is its character count, e.g. a 40-character text
                    // counts as 40.
                    JunkItem data = new JunkItem(4, null,
                            clipboardContent.length(), null,
                            2,
                            true, "", getString(R.string.clipboard), null, null);
                    data.fromClipboard = true;
                    data.clipboardText = clipboardContent;

                    Message msg = Message.obtain(null, 7);
                    msg.obj = data;
                    cleanHandler.sendMessage(msg);
                }

                clipboardChecked = true;
                if (cacheChecked && apkChecked && adChecked && memoryChecked) {
                    sendFinishMessage();
                }
                break;

            case 2:
                if (memoryChecked) {
                }
                cacheChecked = true;
                if (clipboardChecked && apkChecked && adChecked && memoryChecked) {
                    sendFinishMessage();
                }
                break;
            case 3:
                apkChecked = true;
                if (cacheChecked && clipboardChecked && adChecked && memoryChecked) {
                    sendFinishMessage();
                }
                break;
            case 4:
                adChecked = true;
                if (cacheChecked && apkChecked && clipboardChecked && memoryChecked) {
                    sendFinishMessage();
                }
                break;
            case 5:
                if (cacheChecked) {
                }
                memoryChecked = true;
                if (cacheChecked && apkChecked && clipboardChecked && adChecked) {
                    sendFinishMessage();
                }
                break;
            default:
                break;
        }
    }
}
