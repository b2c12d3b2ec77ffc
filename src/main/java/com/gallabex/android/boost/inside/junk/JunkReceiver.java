/*
 * Broadcast receiver whose onReceive is empty, so any delivered broadcast is ignored.
 */
package com.gallabex.android.boost.inside.junk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JunkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
