/*
 * Finish page shown after a junk clean, giving FinishPageActivity its title string and a fixed
 * source type.
 */
package com.gallabex.android.boost.inside.junk;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.FinishPageActivity;

public class CleanFinishActivity extends FinishPageActivity {

    @Override
    public int getTitleResId() {
        return R.string.junk_clean;
    }

    @Override
    public int getSourceType() {
        return 4;
    }

}
