/*
 * Keeps a name from the constructor; passing null replaces the empty default.
 */
package com.gallabex.android.boost.common.support;

public class NameHolder {

	private String name = "";
	
	public NameHolder(String n){
		name = n;
	}
	
	public final String getName() {
		return name;
	}
	
}
