/*
 * Returns a label field that nothing here assigns, so getLabel yields null.
 */
package com.gallabex.android.boost.common.support;

public class LabelHolder {
	
	String label;
	
	public String getLabel() {
		return label;
	}

}
