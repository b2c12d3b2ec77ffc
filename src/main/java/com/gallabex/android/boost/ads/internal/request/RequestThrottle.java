/*
 * Rate-limits ad requests for a position: tryAcquire returns true only when the interval has
 * passed since the last successful call, and then records the current time.
 */
package com.gallabex.android.boost.ads.internal.request;

import android.content.Context;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;

public class RequestThrottle {
   
	private long lastRun;
    private long now;
    private long intervalMs = 30000l;
    private Context context = null;

    public RequestThrottle(Context context, int position) {
        
    	// The preference holds seconds; zero or a negative value keeps the 30000 ms default, while
    	// 60, for example, becomes 60000 ms.
    	long seconds = AdPreferences.getAdReqInterval(context, position);
    	
    	if(seconds > 0){
    		intervalMs = seconds * 1000;
    	}
        
    	this.context = context;
    }

    public boolean tryAcquire() {
        now = System.currentTimeMillis();

        // lastRun starts at 0, so the first call passes.
        if ((now - lastRun) >= intervalMs) {
            lastRun = now;
            return true;
        } else {
            return false;
        }
    }
}
