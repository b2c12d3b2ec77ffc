/*
 * Stores a size from the constructor and a level that starts at 0 and changes only through
 * setLevel.
 */
package com.gallabex.android.boost.common.support;

public class SizeLevel {

	int size;

	int level;

	public SizeLevel(int s) {
		this.size = s;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

}
