/*
 * A ListView subclass that adds no behavior of its own: each of its four constructors forwards to
 * the matching ListView constructor, and touch dispatch returns whatever ListView returns.
 * TipsDialog looks it up by id in its layout and gives it the header, footer and adapter.
 */
package com.gallabex.android.boost.main.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ListView's four-argument constructor exists only from a later API level, so the annotation
     * silences lint's API-level check for this call.
     */
    @SuppressLint("NewApi")
	public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle,defStyleRes);
    }

    /**
     * The event reaches ListView unchanged, so scrolling and row touches work as in a plain
     * ListView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
