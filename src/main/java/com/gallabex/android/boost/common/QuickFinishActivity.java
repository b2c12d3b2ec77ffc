/*
 * Finish page that supplies FinishPageActivity with the boost_finish_clean title and source type
 * 6.
 */
package com.gallabex.android.boost.common;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.FinishPageActivity;

public class QuickFinishActivity extends FinishPageActivity {
    @Override
    public int getTitleResId() {
        return R.string.boost_finish_clean;
    }

    @Override
    public int getSourceType() {
        return 6;
    }
}
