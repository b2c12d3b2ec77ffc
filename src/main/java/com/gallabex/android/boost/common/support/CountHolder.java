/*
 * Holds an int count set once by the constructor and read through getCount.
 */
package com.gallabex.android.boost.common.support;

public class CountHolder {
	
	int count;
	
	public CountHolder(int c){
		this.count = c;
	}

	public int getCount() {
		return count;
	}

}
