/*
 * Screen that edits the app lock setup. Its switch turns the lock on or off through
 * AppLockManager, and its list chooses which packages are locked. The locked set is read once,
 * from AppLockService's stored list, while the list is built. Every tap writes the full set back
 * to the same preference key, which AppLockService reads again on each foreground check. Where
 * Back leads depends on the "from" extra.
 */
package com.gallabex.android.boost.without.applock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.MainActivitySlide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lists the launchable apps; tapping one locks or unlocks it, and the switch turns the lock on or
 * off.
 */
public class AppLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the "from" extra and is null when none is sent; the equals calls on literals in
     * onBackPressed accept that.
     */
    private String from = "";
    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private AppSelectAdapter adapter;

    @Override
    public void onBackPressed() {
        if ("toolbar".equals(from) || "lock".equals(from)) {
            // For these launch sources the main screen is started with CLEAR_TOP, which drops the
            // activities above an existing instance, and then this screen finishes.
            Intent intent = new Intent(this, MainActivitySlide.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "onback");
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_title) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        from = getIntent().getStringExtra("from");
        findViewById(R.id.rl_title).setOnClickListener(this);

        CompoundButton lockSwitch = (CompoundButton) findViewById(R.id.sw_app_lock);
        // The state is restored before the listener is attached, so this setChecked call triggers
        // neither enable nor disable.
        lockSwitch.setChecked(AppUtils.getBoolean(this, "is_applock_open", false));
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppLockManager.getInstance().enable(AppLockActivity.this);
                } else {
                    AppLockManager.getInstance().disable(AppLockActivity.this);
                }
            }
        });

        // apps must be filled before the adapter is built on it; the adapter gets an empty second
        // list.
        loadApps();
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_app_lock);
        adapter = new AppSelectAdapter(this, apps, new ArrayList<AppInfo>());
        listView.setAdapter(adapter);
        listView.expandGroup(0);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                AppInfo info = (AppInfo) adapter.getChild(groupPosition, childPosition);
                // Each tap flips one app and then rewrites the whole stored list from all apps, as
                // package names each followed by a comma, for example "a.b,c.d,".
                info.locked = !info.locked;
                adapter.notifyDataSetChanged();
                StringBuilder locked = new StringBuilder();
                for (AppInfo app : apps) {
                    if (app.locked) {
                        locked.append(app.packageName).append(',');
                    }
                }
                AppUtils.putPreference(AppLockActivity.this, "config", AppLockService.KEY_LOCKED, locked.toString());
                return true;
            }
        });
    }

    private void loadApps() {
        PackageManager pm = getPackageManager();
        Set<String> locked = AppLockService.getLockedPackages(this);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            // An app with several launcher activities appears once, because of containsPackage,
            // and this app itself is left out so it cannot be locked.
            String pkg = ri.activityInfo.packageName;
            if (pkg.equals(getPackageName()) || containsPackage(pkg)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setPackageName(pkg);
            info.setLabel(ri.loadLabel(pm).toString());
            info.setIcon(ri.loadIcon(pm));
            info.locked = locked.contains(pkg);
            apps.add(info);
        }
        // Locked apps first, then by label.
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                if (a.locked != b.locked) {
                    return a.locked ? -1 : 1;
                }
                // Labels are compared ignoring case. Collections.sort is stable, so equal labels
                // keep their query order.
                return a.label.compareToIgnoreCase(b.label);
            }
        });
    }

    /**
     * Linear search over the apps added so far.
     */
    private boolean containsPackage(String pkg) {
        for (AppInfo app : apps) {
            if (app.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }
}
