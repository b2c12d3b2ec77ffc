/*
 * Holds two public mutable longs, start and end, both zero until assigned.
 */
package com.gallabex.android.boost.common.support;

public class LongPair {
	public long start;
	public long end;
	
}
