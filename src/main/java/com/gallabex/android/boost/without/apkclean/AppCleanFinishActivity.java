/*
 * Finish page for the clean flow, supplying its title string and taking the ad slot from the
 * AD_POSITION extra, defaulting to 8.
 */
package com.gallabex.android.boost.without.apkclean;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.FinishPageActivity;

public class AppCleanFinishActivity extends FinishPageActivity{

	@Override
	public int getTitleResId() {
		return R.string.finish_unlock_clean;
	}

	@Override
	public int getSourceType() {
		return getIntent().getIntExtra("AD_POSITION",
				8);
	}
}
