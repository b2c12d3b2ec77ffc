/*
 * Every method has an empty body, so all log calls are discarded.
 */
package com.gallabex.android.boost.ads.internal.util;

public class Logger {

	public static void warn(String tag, String message){
	}
	
	public static void info(String tag, String message){
	}
	
	public static void debug(String tag, String message){
	}
}
