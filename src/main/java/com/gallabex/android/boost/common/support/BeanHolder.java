/*
 * Wraps one ProcessItem given to the constructor and returns that same reference from getBean.
 */
package com.gallabex.android.boost.common.support;

import com.gallabex.android.boost.inside.progress.bean.ProcessItem;

public class BeanHolder {
	
	private ProcessItem bean = new ProcessItem();
	
	public BeanHolder(ProcessItem pi){
		this.bean = pi;
	}

	public ProcessItem getBean() {
		return bean;
	}

}
