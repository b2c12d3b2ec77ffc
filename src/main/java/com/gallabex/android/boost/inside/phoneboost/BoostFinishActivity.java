/*
 * Supplies the finish page with the memory title string and source type 3 through two overrides.
 */
package com.gallabex.android.boost.inside.phoneboost;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.FinishPageActivity;

public class BoostFinishActivity extends FinishPageActivity {
    @Override
    public int getTitleResId() {
        return R.string.memory_text;
    }

    @Override
    public int getSourceType() {
        return 3;
    }
}
