/*
 * Holds a text string fixed at construction and returned by getText.
 */
package com.gallabex.android.boost.common.support;

public final class TextWrapper {

	private  String text;
	public TextWrapper(String t){
		this.text=t;
	}
	
	public final String getText() {
		return text;
	}
}
