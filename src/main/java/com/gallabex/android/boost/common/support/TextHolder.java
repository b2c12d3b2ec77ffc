/*
 * Implements MenuEntry by holding a text string that is read and written through getText and
 * setText.
 */
package com.gallabex.android.boost.common.support;

public class TextHolder implements MenuEntry {

	private String text;

	private boolean dirty = false;

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

}
