/*
 * Groups an include list, a package set, an exclude list and a level; MODE_FAST and MODE_FULL are
 * 1 and 2.
 */
package com.gallabex.android.boost.common.support;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanConfig {
	
	public static int MODE_FAST = 1;
	
	public static int MODE_FULL = 2;

	private List includeList = new ArrayList();

	private Set packageSet = new HashSet();

	private List excludeList = new ArrayList();

	private int level = 0;

	/**
	 * Stores the given references without copying, so null arguments stay null.
	 */
	public ScanConfig(List includes, Set pkgs, List excludes, int level) {
		this.includeList = includes;
		this.packageSet = pkgs;
		this.excludeList = excludes;
		this.level = level;
	}

}
