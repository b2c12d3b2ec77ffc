/*
 * Starts MemoryBoostSupportService on every broadcast it receives. Before that it sets
 * MemoryBoostApplication.activeCount to 3 for the support-start action and to 2 for any other
 * action, and the support service logs that count as an analytics flag.
 */
package com.gallabex.android.boost.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallabex.android.boost.main.MemoryBoostApplication;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SupportServiceActions.startSupportAction.equals(action)) {
            MemoryBoostApplication.activeCount = 3;
        } else {
            MemoryBoostApplication.activeCount = 2;
        }
        Intent service = new Intent(context, MemoryBoostSupportService.class);
        context.startService(service);
    }
}
