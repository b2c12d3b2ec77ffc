/*
 * Tracks a ripple as a center point and a radius; a center of -1 means no ripple. Touches set the
 * center and a starting radius. Each drawRipple call from a subclass paints the circle and grows
 * it by rippleSpeed until it reaches the view's width. The click listener is kept here instead of
 * being passed to View, so the click fires either from onTouchEvent or from the ripple's end.
 */
package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link StyledLayout} that draws a growing ripple circle from the touch point and delivers
 * the click when the ripple ends (or at once when clickAfterRipple is false).
 */
public abstract class RippleLayout extends StyledLayout {
    // rippleSpeed and rippleColor are set by subclasses' init(), which runs before the field
    // initializers of this class, so they have none.
    protected float rippleSpeed;
    protected Integer rippleColor;
    protected boolean customRippleColor;
    protected float rippleX = -1;
    protected float rippleY = -1;
    protected float rippleRadius = -1;
    /**
     * Divides the height to give the starting radius, so a view 90 pixels high starts at 30.
     */
    protected float rippleSize = 3;
    protected boolean clickAfterRipple = true;
    protected OnClickListener onClickListener;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the ViewGroup default of skipping onDraw, so subclasses' drawing runs.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Invalidates on every event, so the view is redrawn even while disabled.
        invalidate();
        if (isEnabled()) {
            boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                    && event.getY() >= 0 && event.getY() <= getHeight();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Each down or move resets the radius to its start. A finger outside the view
                    // clears the center, so no circle is placed.
                    rippleRadius = getHeight() / rippleSize;
                    rippleX = inside ? event.getX() : -1;
                    rippleY = inside ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (inside) {
                        // Pushing the radius one past its start makes the growth check in
                        // drawRipple pass, so the ripple only expands after the finger lifts.
                        rippleRadius++;
                        if (!clickAfterRipple && onClickListener != null) {
                            onClickListener.onClick(this);
                        }
                    } else {
                        rippleX = -1;
                        rippleY = -1;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    rippleX = -1;
                    rippleY = -1;
                    break;
            }
        }
        // Always consumes the event, so parents never receive this view's touches, even while it
        // is disabled.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
    }

    /**
     * Paints the current ripple circle on the bitmap, advances it, and clicks when it ends.
     */
    protected Bitmap drawRipple(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(rippleColor != null ? rippleColor.intValue() : darkenColor(128));
        canvas.drawCircle(rippleX, rippleY, rippleRadius, paint);
        // Strictly greater, so while a finger is held and the radius sits exactly at its start,
        // the circle does not grow.
        if (rippleRadius > getHeight() / rippleSize) {
            rippleRadius += rippleSpeed;
        }
        // Once the radius reaches the width, the ripple resets. With clickAfterRipple set, the
        // click is then delivered from inside this drawing pass.
        if (rippleRadius >= getWidth()) {
            rippleX = -1;
            rippleY = -1;
            rippleRadius = getHeight() / rippleSize;
            if (isEnabled() && clickAfterRipple && onClickListener != null) {
                onClickListener.onClick(this);
            }
        }
        return bitmap;
    }
}
