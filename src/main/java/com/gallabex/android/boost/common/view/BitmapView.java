package com.gallabex.android.boost.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import com.gallabex.android.boost.common.util.DisplayUtils;

public abstract class BitmapView extends RippleLayout {
	/**
	 * Default background color, used unless the background attributes give another.
	 */
	@Override
	protected void init() {
		this.backgroundColor = Color.parseColor("#2196f3");
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context that will be used to get attributes from
	 * @param attrs
	 *            the attributes to initialize the button with
	 */
	public BitmapView(Context context, AttributeSet attrs) {
		// The super constructor has already run init(), so attributes are read after the defaults
		// are set.
		super(context, attrs);
		initAttributes(attrs);
	}

	protected void initAttributes(AttributeSet attrs) {
		setAttributes(attrs);
	}

	/**
	 * Returns the internal text view of this view.
	 * 
	 * @return the text view of this view
	 */
	public abstract android.widget.TextView getTextView();

	/**
	 * Creates a bitmap of the button and returns it.
	 * 
	 * @return the bitmap of the button
	 */
	public Bitmap createBitmap() {
		// Width minus 6 dp and height minus 7 dp; a view no larger than that makes
		// Bitmap.createBitmap throw.
		Bitmap createdBitmap = Bitmap.createBitmap(
				getWidth() - DisplayUtils.dpToPx(6.0F, getResources()),
				getHeight() - DisplayUtils.dpToPx(7.0F, getResources()),
				Bitmap.Config.ARGB_8888);
		return drawRipple(createdBitmap);
	}
}
