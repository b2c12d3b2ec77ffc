/*
 * Runnable that hides the given activity's result box; activity must be set first.
 */
package com.gallabex.android.boost.inside.junk;

import android.view.View;

class ResultBoxHider implements Runnable {
    JunkCleanActivity activity;

    @Override
    public void run() {
        activity.resultBox.setVisibility(View.GONE);
    }
}
