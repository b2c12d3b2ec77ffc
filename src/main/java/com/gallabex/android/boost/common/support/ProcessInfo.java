/*
 * Holds a pid, process name, label and title behind getters; no constructor or setter here assigns
 * them, so they read as 0 and null. KIND_ONE to KIND_THREE are 1, 2 and 3.
 */
package com.gallabex.android.boost.common.support;

public class ProcessInfo {

	public static int KIND_ONE = 1;
	public static int KIND_TWO = 2;
	public static int KIND_THREE = 3;
	
	private int pid;

	private String processName;

	private String label;

	private String title;

	public final String getLabel() {
		return label;
	}

	public final String getTitle() {
		return title;
	}

	public final int getPid() {
		return pid;
	}

	public final String getProcessName() {
		return processName;
	}

}
