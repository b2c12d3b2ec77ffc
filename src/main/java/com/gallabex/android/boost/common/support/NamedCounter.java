/*
 * Pairs a name fixed by the constructor with a public mutable count starting at 0.
 */
package com.gallabex.android.boost.common.support;

public class NamedCounter {

	private String name = "";

	public int count = 0;

	public NamedCounter(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
}
