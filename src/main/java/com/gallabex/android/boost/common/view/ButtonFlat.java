/*
 * Flat text button that keeps ButtonText's attribute parsing for its label but uses its own
 * defaults: blue text, a transparent background and a translucent gray ripple. It draws the ripple
 * circle directly in onDraw without calling the ButtonText drawing. Once the circle reaches the
 * view's width it resets the ripple and may fire the click listener.
 */
package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallabex.android.boost.R;

/**
 * Represents a flat button that shows a blue text on a transparent
 * background and draws a ripple circle
 * */
public class ButtonFlat extends ButtonText {
	/**
	 * Runs from the StyledLayout constructor before initAttributes, so this TextView and textColor
	 * are what ButtonText's parsing fills and falls back to; super.init is not called, so
	 * BitmapView's blue backgroundColor is not assigned.
	 */
	@Override
	protected void init() {
		this.textView = new TextView(getContext());
        this.minHeight = 36;
        this.minWidth = 88;
        this.rippleSpeed = 6.0F;
        this.textColor = Color.parseColor("#1E88E5");
        this.backgroundResource = R.drawable.background_transparent;
        this.rippleColor = Color.parseColor("#88DDDDDD");
	}
	
	/**
	 * Constructor 
	 * 
	 * @param context the context in which the button is initialized
	 * @param attrs the attributes to assign to the button
	 */	
	public ButtonFlat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A rippleX of -1 means no ripple is active; invalidate() below still runs.
		if (this.rippleX != -1) {
            Paint circle = new Paint();
            circle.setAntiAlias(true);
            if (this.rippleColor == null) {
                circle.setColor(Color.parseColor("#88DDDDDD"));
            } else {
                circle.setColor(this.rippleColor.intValue());
            }
            canvas.drawCircle(this.rippleX, this.rippleY, this.rippleRadius, circle);
            // The radius only grows once it passes its starting size, height / rippleSize; for
            // example, a height of 120 px with a rippleSize of 3 starts at 40 and grows 6 px per
            // frame.
            if (this.rippleRadius > getHeight() / this.rippleSize) {
                this.rippleRadius += this.rippleSpeed;
            }
            // Reaching the width ends the ripple and resets the radius to its starting size for
            // the next touch.
            if (this.rippleRadius >= getWidth()) {
                this.rippleX = -1.0F;
                this.rippleRadius = -1.0F;
                this.rippleRadius = (getHeight() / this.rippleSize);
                if ((isEnabled()) && (this.clickAfterRipple) && (this.onClickListener != null)) {
                    this.onClickListener.onClick(this);
                }
            }
        }
        // Requesting a redraw on every frame keeps the ripple animating without a separate timer.
        invalidate();
	}
	
    /**
     * Also runs during construction through setBackgroundAttributes, so a ripple color that was
     * not customised is reset to the default gray.
     */
    public void setBackgroundColor(int color)
    {
        super.setBackgroundColor(color);
        if (!this.customRippleColor) {
            this.rippleColor = Color.parseColor("#88DDDDDD");
        }
    }
}
