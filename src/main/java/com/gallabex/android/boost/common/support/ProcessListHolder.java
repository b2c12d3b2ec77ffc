/*
 * Wraps either a list of RunningProcessBean objects or a list of strings, chosen by a mode number,
 * along with an id, label and selection flag.
 */
package com.gallabex.android.boost.common.support;

import com.gallabex.android.boost.common.bean.RunningProcessBean;

import java.util.ArrayList;
import java.util.List;

public class ProcessListHolder {
	
	private int id = 0;

	private String label = "";
	
	List<RunningProcessBean> processes;
	
	List<String> names;
	
	private boolean selected = false;
	
	int mode = 0;
	
	/**
	 * Only id and mode are set; both lists stay null.
	 */
	public ProcessListHolder(int id,int mode){
		this.id = id;
		this.mode = mode;
	}
	
	/**
	 * Mode 1 copies l into processes and mode 3 copies it into names; any other mode leaves both
	 * null. The copy means later changes to l are not seen, and a null l in mode 1 or 3 throws
	 * NullPointerException.
	 */
	public ProcessListHolder(List l,int mode){
		switch (mode) {
		case 1:
			processes = new ArrayList<RunningProcessBean>(l);
			break;
		case 3:
			names = new ArrayList<String>(l);
			break;
		}
		this.mode = mode;
	}
	
	
	public final String getLabel() {
		return label;
	}
	
	public final List<RunningProcessBean> getProcesses() {
		return processes;
	}

	public final int getMode() {
		return mode;
	}

	public final int getId() {
		return id;
	}

	public final List<String> getNames() {
		return names;
	}

	public final boolean isSelected() {
		return selected;
	}

	
	
}
