/*
 * Shows installed apps split into a user tab and a system tab, with an uninstall button on each
 * row. onCreate sets up the views and the adapter, registers a package-removal receiver, then
 * calls loadApps. loadApps scans packages on a background thread and posts back to the UI thread
 * to fill the adapter with user apps. Sizes arrive later for each package through a hidden
 * PackageManager call, and each one triggers a redraw. Tab clicks refill the adapter from userApps
 * or systemApps, and the receiver removes uninstalled packages from all lists.
 */
package com.gallabex.android.boost.appmanager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.loader.CacheCallback;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.main.MainActivitySlide;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created by showProgressDialog and set to null once dismissed, either after the list is first
     * filled or in onDestroy.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    private AppListAdapter adapter;
    private TextView userTab, systemTab;
    /**
     * Filled by collectPackages on the loading thread and read on the UI thread. The adapter holds
     * its own copy of whichever list is shown.
     */
    private List<AppInfo> userApps, systemApps;
    private PackageRemovedReceiver packageReceiver;
    /**
     * Launch extra that decides where back navigation goes and whether onDestroy releases the
     * preloaded ads.
     */
    private String from;
    private Method packageSizeMethod;
    private View userPanel, systemPanel;

    /**
     * The scan loads an icon and a label for every package, so it runs off the UI thread; only the
     * adapter update is posted back.
     */
    private void loadApps() {
        showProgressDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    collectPackages();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips all view work if the activity is already finishing by the time
                            // the scan completes.
                            if (!UserActivity.this.isFinishing()) {

                                loadAd();

                                if (listView != null && adapter != null) {
                                    adapter.clearApps();
                                    // The user tab is shown first, so the first fill uses
                                    // userApps.
                                    adapter.addApps(userApps);
                                    adapter.notifyDataSetInvalidated();

                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }

            }
        }).start();
    }

    private void loadAd() {
        // Preloads ads under the number 12, the same number onDestroy passes to release. The
        // cached callback does nothing.
        AdCacheService.preload(12, getApplicationContext(), new CacheCallback() {

            @Override
            public void onCached() {
                // 广告加载完
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.progress_loading));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        // Showing a dialog on a finishing activity can fail with a bad window token, so it is only
        // shown while the activity is alive.
        if (!this.isFinishing()) {
            progressDialog.show();
        }
    }

    private void collectPackages() {
        // Clearing first keeps a repeated scan from duplicating entries.
        userApps.clear();
        systemApps.clear();

        final PackageManager pm = getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);

        // hidden PackageManager API, looked up by reflection
        try {
            // If the lookup fails, the field stays null and each invoke below throws. The catch
            // around it swallows that, so every size stays 0.
            packageSizeMethod = getPackageManager().getClass().getMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        String currentPack = getApplicationContext().getPackageName();

        for (PackageInfo pi : infos) {
            final String packageName = pi.packageName;
            // The app manager's own package is never listed, so it cannot be offered for uninstall
            // from itself.
            if (TextUtils.equals(currentPack, packageName)) {
                continue;
            }
            final AppInfo app = new AppInfo();
            app.setIcon(pi.applicationInfo.loadIcon(pm));
            int flags = pi.applicationInfo.flags;
            app.setUid(pi.applicationInfo.uid);

            // Any package with FLAG_SYSTEM, updated system apps included, counts as a system app;
            // every other package is a user app.
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                app.setUserApp(false);
            } else {
                app.setUserApp(true);
            }

            // sd card flag
            if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                app.setInternalStorage(false);
            } else {
                app.setInternalStorage(true);
            }

            app.setLabel(pi.applicationInfo.loadLabel(pm).toString());
            app.setPackageName(packageName);
            app.setVersionName(pi.versionName);

            // The size arrives later on a binder thread, possibly after the list is shown. Until
            // then getSize() returns 0, and the shown rows are redrawn when it arrives.
            try {
                // Example: 2 MB of code, 1 MB of data and 0.5 MB of cache give 3670016 bytes,
                // shown as 3.5 MB. Each callback posts its own notifyDataSetChanged, so the list
                // redraws once for each package whose stats arrive. The adapter must already exist
                // by then, which onCreate makes sure of.
                packageSizeMethod.invoke(getPackageManager(), packageName,
                        new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats,
                                                            boolean succeeded) {
                                // The write happens on a binder thread, not on the UI thread that
                                // reads sizes when it draws rows.
                                synchronized (app) {
                                    app.setSize(pStats.cacheSize
                                            + pStats.codeSize
                                            + pStats.dataSize);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
            }

            // User Case,user apps + not system apps
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // System flag
                app.setUserApp(false);
                // The app is added to a list after its size is requested, so a fast callback may
                // set its size before it is in any list. The callback still updates this same
                // object.
                systemApps.add(app);
            } else {
                app.setUserApp(true);
                userApps.add(app);
            }

        }
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageRemovedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED broadcasts carry a package: URI, and a filter without a data scheme
        // would not match them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * Removes the uninstalled package from the list currently shown and from userApps and
     * systemApps, so switching tabs does not bring it back.
     */
    public class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String dataString = intent.getDataString();
                String packageName = null;

                if (!TextUtils.isEmpty(dataString) && adapter != null) {
                    // Example: the data string package:com.example.foo yields com.example.foo, the
                    // text after the first colon. A string without a colon is used whole.
                    if (dataString.contains(":"))
                        packageName = dataString.substring(dataString.indexOf(":") + 1);
                    else
                        packageName = dataString;

                    adapter.removeApp(packageName);
                    // An Iterator is used because removing inside a for-each loop would throw
                    // ConcurrentModificationException. Every match in both lists is dropped.
                    for (List<AppInfo> list : new List[] {userApps, systemApps})
                        for (Iterator<AppInfo> it = list.iterator(); it.hasNext();)
                            if (TextUtils.equals(it.next().getPackageName(), packageName))
                                it.remove();
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // For launches from toolbar, lock or deskop, this first brings the main screen forward
        // with CLEAR_TOP and an onback marker. The default back handling then finishes this
        // activity.
        if ("toolbar".equals(from) || "lock".equals(from)
                || "deskop".equals(from)) {
            Intent intent = new Intent(this, MainActivitySlide.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "onback");
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_title:
                onBackPressed();
                break;
            case R.id.user_app:
                // The two panels mark the selected tab. The adapter is refilled from the matching
                // list and invalidated so the list view rebuilds all rows.
                userPanel.setVisibility(View.VISIBLE);
                systemPanel.setVisibility(View.INVISIBLE);
                if (adapter != null) {
                    adapter.clearApps();
                    adapter.addApps(userApps);
                    adapter.notifyDataSetInvalidated();
                }
                break;

            case R.id.system_app:
                userPanel.setVisibility(View.INVISIBLE);
                systemPanel.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.clearApps();
                    adapter.addApps(systemApps);
                    adapter.notifyDataSetInvalidated();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);

        from = getIntent().getStringExtra("from");

        // Both lists must exist before loadApps starts, because the background scan clears and
        // fills them.
        userApps = new ArrayList<AppInfo>();
        systemApps = new ArrayList<AppInfo>();

        userPanel = findViewById(R.id.view1);
        systemPanel = findViewById(R.id.view2);

        onClick(userPanel);

        listView = (ListView) findViewById(R.id.user_listview);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);

        userTab = (TextView) findViewById(R.id.user_app);
        systemTab = (TextView) findViewById(R.id.system_app);

        userTab.setOnClickListener(this);
        systemTab.setOnClickListener(this);

        findViewById(R.id.user_title).setOnClickListener(this);

        // umeng stats
        LocationInfoBean info = new LocationInfoBean(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("country", info.getCountryOrDefault());
        MobclickAgent.onEvent(this, "entry_appmanager_activity_count",
                map);


        // The adapter is created and set before loadApps because the size callbacks call it
        // directly.
        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        registerPackageReceiver();
        loadApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; a receiver left registered
        // would leak the activity.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        // A dialog still showing when the activity is destroyed would leak its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Ads preloaded in loadAd are kept for lock and toolbar launches and released for every
        // other source.
        if (!TextUtils.equals(from, "lock")
                && !TextUtils.equals(from, "toolbar")) {
            AdCacheService.release(12);
        }
    }

}
