/*
 * Holds one boolean flag that stays false until setEnabled changes it and is read through
 * getEnabled.
 */
package com.gallabex.android.boost.common.support;

public class ToggleHolder {
	
	private boolean enabled;
	
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	public boolean getEnabled()
	{
		return enabled;
	}

}
