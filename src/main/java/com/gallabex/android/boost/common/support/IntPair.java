/*
 * Holds two public mutable ints, first and second, set by the constructor.
 */
package com.gallabex.android.boost.common.support;

public class IntPair {
	public int first = 0;
	public int second = 0;
	public IntPair(int f,int s){
		this.second = s;
		this.first = f;
	}
}
