package com.gallabex.android.boost.without.unlock;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.FinishPageActivity;

public class UnLockFinishActivity extends FinishPageActivity {
    @Override
    public int getTitleResId() {
        return R.string.finish_unlock_clean;
    }

    @Override
    public int getSourceType() {
        // The default of 9 matches UnLockCleanActivity.getAdPosition.
        return getIntent().getIntExtra("AD_POSITION", 9);
    }
}
