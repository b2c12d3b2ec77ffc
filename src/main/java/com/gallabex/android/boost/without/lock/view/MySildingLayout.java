package com.gallabex.android.boost.without.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Follows an upward drag; past a third of its height it slides out and reports the finish,
 * otherwise it slides back. Only a drag that is mostly upward is taken, so horizontal swipes stay
 * with the ViewPager around it.
 */
public class MySildingLayout extends RelativeLayout implements View.OnTouchListener {

    private OnSlidingFinishListener slidingFinishListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public MySildingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSlidingFinishListener listener) {
        slidingFinishListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.min(0, event.getRawY() - downY);
                if (!dragging && -dy > touchSlop && -dy > Math.abs(event.getRawX() - downX)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (-getTranslationY() > getHeight() / 3f) {
                    animate().translationY(-getHeight()).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            setTranslationY(0);
                            if (slidingFinishListener != null) {
                                slidingFinishListener.onSlidingFinish();
                            }
                        }
                    });
                } else {
                    animate().translationY(0).setDuration(200);
                }
                break;
        }
        return true;
    }

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }
}
