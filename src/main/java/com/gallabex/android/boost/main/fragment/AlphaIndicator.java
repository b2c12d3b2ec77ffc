/*
 * Links a row of child views to a ViewPager: tapping a child jumps to its page, and the children's
 * alpha follows the pager's scroll. setViewPager must be called after the children are added,
 * because it attaches click listeners only to the children present at that time.
 */
package com.gallabex.android.boost.main.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bottom tab bar for the home pager: each child view is the tab of the page at its index. The
 * current tab is opaque, the others faded, and the two tabs beside a scroll cross-fade with it.
 */
public class AlphaIndicator extends LinearLayout {

    private static final float MIN_ALPHA = 0.4f;

    public AlphaIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager viewPager) {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false makes the pager jump to the page without a scroll animation.
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                for (int i = 0; i < getChildCount(); i++) {
                    float alpha = MIN_ALPHA;
                    if (i == position) {
                        // While scrolling from page position to the next, the leaving tab fades
                        // from 1 to MIN_ALPHA and the arriving tab rises by the same amount. At
                        // offset 0.5 both tabs are at 0.7.
                        alpha = 1f - offset * (1f - MIN_ALPHA);
                    } else if (i == position + 1) {
                        alpha = MIN_ALPHA + offset * (1f - MIN_ALPHA);
                    }
                    getChildAt(i).setAlpha(alpha);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A selection is drawn as offset 0, so only the selected tab is opaque.
                onPageScrolled(position, 0f, 0);
            }
        });
        // Sets the starting alphas, since no page callback fires until the pager moves.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == viewPager.getCurrentItem() ? 1f : MIN_ALPHA);
        }
    }
}
