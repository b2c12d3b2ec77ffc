/*
 * Keeps an int given to the constructor and returns it from getValue.
 */
package com.gallabex.android.boost.common.support;

public class IntHolder {
	
	int value;
	
	public IntHolder(int v) {
		this.value = v;
	}

	public final int getValue() {
		return value;
	}

}
