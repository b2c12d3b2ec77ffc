/*
 * Wraps one JunkItem passed to the constructor and returns that same reference from getItem; a
 * null argument is stored as is.
 */
package com.gallabex.android.boost.common.support;

import com.gallabex.android.boost.inside.junk.model.JunkItem;

public final class JunkItemHolder {

	private  JunkItem item = null;
	
	public JunkItemHolder(JunkItem it){
		this.item = it;
	}
	
	public final JunkItem getItem() {
		return item;
	}
}
