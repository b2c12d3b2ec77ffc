/*
 * ACTIVE and INACTIVE are 1 and 2; getCounter returns a private static count that nothing here
 * changes.
 */
package com.gallabex.android.boost.common.support;

public class Counters {
	
	private static int counter = 0;
	
	public static int ACTIVE = 1;
	
	public static int INACTIVE = 2;
	
	public static int getCounter() {
		return counter;
	}
	
}
