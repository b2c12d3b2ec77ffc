/*
 * Caches the views of one process row; ProcessListAdapter.getView fills it in and stores it as the
 * row view's tag.
 */
package com.gallabex.android.boost.inside.phoneboost;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    TextView processName;
    ImageView icon;
    TextView checkBox;
    TextView memory;
    View frontView;
    View checkLayout;
    final ProcessListAdapter owner;

    ViewHolder(ProcessListAdapter adapter) {
        owner = adapter;
    }
}
