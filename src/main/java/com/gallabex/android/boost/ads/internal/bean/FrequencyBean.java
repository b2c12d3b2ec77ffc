/*
 * Holds ad display limits and counters as five integers; serialize writes them comma-separated in
 * field order and the String constructor reads them back in that order. Malformed input leaves the
 * defaults, or a partly parsed mix.
 */
package com.gallabex.android.boost.ads.internal.bean;

import com.gallabex.android.boost.common.util.StringUtil;

public class FrequencyBean {
    // 广告展示次数
    public int showCount = 0;
    // 广告点击次数
    public int clickCount = 0;

    public int hours = 24;
    public int minInterval = 1;
    // 是否开启展示广告
    public int enabled = 1;

    public FrequencyBean() {
    }

    // Parses the five comma-separated values written by serialize()
    public FrequencyBean(String consList) {
    	if(StringUtil.isEmpty(consList)){
    		return;
    	}
    	
    	String[] items = consList.split(",");
    	
    	// A wrong count keeps every default; for example "3,1,24,1" has four values, so nothing is
    	// parsed.
    	if(items == null || items.length != 5){
    		return;
    	}
    	
    	// Fields are assigned in order, so a bad value at items[2] leaves showCount and clickCount
    	// parsed but the rest at their defaults, and the exception is swallowed.
    	try{
    		showCount = Integer.valueOf(items[0]);
    		clickCount = Integer.valueOf(items[1]);
    		
    		hours = Integer.valueOf(items[2]);
    		
    		minInterval = Integer.valueOf(items[3]);
    		
    		enabled = Integer.valueOf(items[4]);
    	}catch(Exception e){
    		
    	}
    }
    
    public String serialize() {
        return Integer.toString(showCount) + "," +
                Integer.toString(clickCount) + "," +
                Integer.toString(hours) + "," +
                Integer.toString(minInterval) + "," +
                Integer.toString(enabled);
    }
    
    /**
     * Restores the same values as the field initialisers.
     */
    public void reset(){
    	showCount = 0;
    	clickCount = 0;

    	hours = 24;
    	minInterval = 1;
    	// 是否开启展示广告
    	enabled = 1;
    }
}
