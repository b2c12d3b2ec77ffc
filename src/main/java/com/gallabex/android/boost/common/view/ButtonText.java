package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.DisplayUtils;

/**
 * Represents a button able to display a simple text on the screen and shows a
 * ripple when clicked.
 */
public class ButtonText extends BitmapView {
	protected TextView textView;
	protected int textColor;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the {@link Context} in which to create the view
	 * @param attrs
	 *            the attributes belonging to the view
	 */
	public ButtonText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * super.init supplies the default background color first; then white text and an 80 by 36 dp
	 * minimum.
	 */
	@Override
	protected void init() {
		super.init();
		this.textView = new TextView(getContext());
		this.textColor = Color.WHITE;
		this.rippleSpeed = 5.5F;
		this.minWidth = 80;
		this.minHeight = 36;
        this.backgroundResource = R.drawable.background_button_rectangle;
	}

	@Override
	protected void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);

        if (this.isInEditMode()) {
            this.textView = new TextView(getContext());
        }
		// Text may be a string resource or a literal; a resource id takes precedence.
		final String textns = "http://schemas.android.com/apk/res/android";
		int textId = attrs.getAttributeResourceValue(textns, "text", -1);
		String text;

		if (textId != -1) {
			text = this.getResources().getString(textId);
		} else {
			text = attrs.getAttributeValue(textns, "text");
		}

		if (text != null) {
			this.textView.setText(text);
		}

		String textSize = attrs.getAttributeValue(textns, "textSize");
		// Size and color are read only when text is given. An "@" value is a dimension resource id
		// applied in pixels; otherwise the last two characters are cut as the unit, so "14sp"
		// becomes 14 sp.
		if (text != null && textSize != null) {
			if (textSize.startsWith("@")) {
				this.textView.setTextSize(
                       TypedValue.COMPLEX_UNIT_PX,
                       this.getContext().getResources().getDimension(Integer
                               .valueOf(textSize.substring(1)).intValue()));
			} else {
				this.textView.setTextSize(Float.parseFloat(textSize.substring(
						0, textSize.length() - 2)));
			}
		}

		// Color resource first, then a literal color parsed outside edit mode, then the default
		// textColor.
		int textColorId = attrs.getAttributeResourceValue(textns, "textColor", -1);
		if (text != null && textColorId != -1) {
			this.textView.setTextColor(this.getResources().getColor(textColorId));
		} else if (text != null) {
			String textColor = attrs.getAttributeValue(textns, "textColor");

			if (textColor != null && !this.isInEditMode()) {
				this.textView.setTextColor(Color.parseColor(textColor));
			} else {
                this.textView.setTextColor(this.textColor);
			}
		}

		this.textView.setTypeface(null, Typeface.NORMAL);

		// The text is centered with a 5 dp margin on every side.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layoutParams.setMargins(
				DisplayUtils.dpToPx(5.0F, this.getResources()),
				DisplayUtils.dpToPx(5.0F, this.getResources()),
				DisplayUtils.dpToPx(5.0F, this.getResources()),
				DisplayUtils.dpToPx(5.0F, this.getResources()));
		this.textView.setLayoutParams(layoutParams);
		this.addView(this.textView);
	}

	@Override
	public android.widget.TextView getTextView() {
		return this.textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // The whole ripple bitmap is scaled into a rect inset 6 dp on the left, top and right and
        // 7 dp at the bottom.
        if (this.rippleX != -1.0F) {
            canvas.drawBitmap(this.createBitmap(),
                    new Rect(0, 0, getWidth() - DisplayUtils.dpToPx(6.0F, getResources()),
                            getHeight() - DisplayUtils.dpToPx(7.0F, getResources())), new Rect(DisplayUtils.dpToPx(6.0F, this
                            .getResources()), DisplayUtils.dpToPx(6.0F, getResources()), getWidth()
                            - DisplayUtils.dpToPx(6.0F, getResources()), getHeight() -
                            DisplayUtils.dpToPx(7.0F, getResources())), null);
        }
        // Requests another frame on every draw so the ripple keeps advancing.
        this.invalidate();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.textView.setEnabled(enabled);
		// Disabled dims the background to alpha 25 of 255, about 10 percent.
		if (enabled) {
            this.getBackground().setAlpha(255);
		} else {
            getBackground().setAlpha(25);
		}
	}

	/**
	 * Sets the text to be displayed on the button
	 * 
	 * @param text
	 *            the text to display on the button
	 */
	public void setText(String text) {
		this.textView.setText(text);
	}

	/**
	 * Sets the text color for the text displayed inside the button
	 * 
	 * @param textColor
	 *            the integer representing the text color
	 */
	public void setTextColor(int textColor) {
		this.textView.setTextColor(textColor);
	}

	/**
	 * Sets the text size for the text inside the button
	 * 
	 * @param textSize
	 *            the text size to apply to the button
	 */
	public void setTextSize(float textSize) {
		this.textView.setTextSize(textSize);
	}
}
