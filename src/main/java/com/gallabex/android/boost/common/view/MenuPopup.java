/*
 * Adds no behavior; it passes the context and item list straight to PopupMenu.
 */
package com.gallabex.android.boost.common.view;

import android.content.Context;

import java.util.List;

/**
 * The popup menu under the name the boost screen uses.
 */
public class MenuPopup extends PopupMenu {

	public MenuPopup(Context context, List items) {
		super(context, items);
	}
}
