/*
 * Adapts the shared UnLockCleanActivity flow for the shortcut entry: it reports under its own
 * event id, uses itself as the stats context, names QuickFinishActivity as the next screen and
 * supplies ad position 6.
 */
package com.gallabex.android.boost.main;

import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.QuickFinishActivity;
import com.gallabex.android.boost.without.unlock.UnLockCleanActivity;

public class ShortCutActivity extends UnLockCleanActivity {
    private static final String TAG = ShortCutActivity.class.getSimpleName();
    
    @Override
    protected BaseActivity getStatContext() {
        return this;
    }

    @Override
    protected String getEventId() {
        return "entry_shortcut_activity_count";
    }

    @Override
    protected String getNextActivityName() {
        return QuickFinishActivity.class.getSimpleName();
    }

    @Override
    protected int getAdPosition() {
        return 6;
    }
}
