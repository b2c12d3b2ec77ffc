/*
 * Base activity that reports each pause and resume to the Umeng analytics agent and keeps a count
 * of started activities shared by every subclass.
 */
package com.gallabex.android.boost.common;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Incremented in onStart and decremented in onStop, so a value above zero means some subclass
     * activity is between those two callbacks.
     */
    protected static int startedCount = 0;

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
        startedCount ++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount --;
    }
}
