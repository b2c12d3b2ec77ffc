package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gallabex.android.boost.common.util.DisplayUtils;

/**
 * A {@link RelativeLayout} whose minimum size and background are taken from
 * its default values and its attributes.
 */
public abstract class StyledLayout extends RelativeLayout {
    protected int minWidth;
    protected int minHeight;
    protected int backgroundColor;
    protected int backgroundResource = -1;

    public boolean selected = false;

    /**
     * Sets the default values; called from the constructor.
     */
    protected abstract void init();

    /**
     * Constructor.
     * 
     * @param context
     *            the context that will be used to get attributes from
     * @param attrs
     *            the attributes to initialize the button with
     */
    public StyledLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init() runs before subclass field initializers, so defaults belong in init; a field
        // initializer would overwrite them afterward.
        this.init();
    }

    protected void setAttributes(AttributeSet attrs) {
        // minHeight and minWidth are in dp.
        this.setMinimumHeight(DisplayUtils.dpToPx(minHeight,
                this.getResources()));
        this.setMinimumWidth(DisplayUtils.dpToPx(minWidth,
                this.getResources()));

        // -1 means no resource; it is also skipped in edit mode.
        if (backgroundResource != -1 && !this.isInEditMode()) {
            this.setBackgroundResource(backgroundResource);
        }

        this.setBackgroundAttributes(attrs);
    }

    protected void setBackgroundAttributes(AttributeSet attrs) {
        // -1 marks an absent attribute, so a literal color of -1, opaque white, falls back to the
        // default backgroundColor.
        int backgroundColorId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
        if (backgroundColorId != -1) {
            this.setBackgroundColor(this.getResources().getColor(
                    backgroundColorId));
        } else {
            int backgroundColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
            if (backgroundColor != -1 && !this.isInEditMode()) {
                this.setBackgroundColor(backgroundColor);
            } else {
                this.setBackgroundColor(this.backgroundColor);
            }
        }
    }

    /**
     * Darkens the background color by 30 on each color channel.
     * 
     * @param alpha
     *            the amount of alpha to apply to the color
     * @return the new darkened color
     */
    protected int darkenColor(int alpha) {
        // Example: 0x2196f3 gives 33, 150, 243, darkened to 3, 120, 213. Channels below 30 clamp
        // at 0, and alpha comes from the argument, not the original color.
        int red = (this.backgroundColor >> 16) & 0xFF;
        int green = (this.backgroundColor >> 8) & 0xFF;
        int blue = (this.backgroundColor >> 0) & 0xFF;
        return Color.argb(alpha, (red - 30) < 0 ? 0 : (red - 30),
                (green - 30) < 0 ? 0 : (green - 30), (blue - 30) < 0 ? 0
                        : (blue - 30));
    }
}
