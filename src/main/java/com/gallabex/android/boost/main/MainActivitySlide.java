/*
 * Hosts a two-page swipe screen: a ViewPager whose adapter holds a MainFragment and a
 * SettingFragment, with an AlphaIndicator bound to the pager. It also counts started instances in
 * a shared static counter, reports resume and pause to analytics, and needs two back presses
 * within two seconds to exit.
 */
package com.gallabex.android.boost.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.fragment.AlphaIndicator;
import com.gallabex.android.boost.main.fragment.MainFragment;
import com.gallabex.android.boost.main.fragment.SettingFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用主界面
 */
public class MainActivitySlide extends FragmentActivity {
    /**
     * Incremented in onStart and decremented in onStop, so it counts instances of this activity
     * that have started and not yet stopped; being static, it is shared by all instances for the
     * life of the process.
     */
    protected static int startedCount = 0;

    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        long now = new Date().getTime();
        // As in MainActivity, a press less than 2000 ms after the previous one finishes; otherwise
        // the time is stored and the quit hint is shown.
        if (now - lastBackPressTime < 2000) {
            finish();
        } else {
            lastBackPressTime = now;
            if (!isFinishing()) {
                Toast.makeText(this, getResources().getString(R.string.quithint), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_slide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        AlphaIndicator indicator = (AlphaIndicator) findViewById(R.id.alphaIndicator);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both fragments are created once, when the adapter is built, and returned by position, so
         * getCount is 2, position 0 is the main page and position 1 is the settings page.
         */
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(new MainFragment());
            fragments.add(new SettingFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
