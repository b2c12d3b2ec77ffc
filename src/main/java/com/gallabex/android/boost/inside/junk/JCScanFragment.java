/*
 * Shows a running size per junk category while a scan is in progress. Each ScanProgressEvent,
 * posted through postScanUpdate, makes the fragment reformat the first five groups into the five
 * size TextViews by index, so group order must match the view order in bindSizeViews. The fragment
 * listens on the bus from onResume to onStop. It also needs setJunkGroups before any event can
 * update the views.
 */
package com.gallabex.android.boost.inside.junk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.GroupSizeFormatter;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.ScanProgressEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JCScanFragment extends Fragment {
    private View rootView;
    private ArrayList<BaseJunk> junkGroups;

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Static, so it can be called without a fragment reference; the event reaches this fragment
     * only while it is registered.
     */
    static void postScanUpdate() {
        EventBus.getDefault().post(new ScanProgressEvent());
    }

    /**
     * Slot i shows the size of junkGroups.get(i); bindSizeViews fills the slots after each
     * inflate.
     */
    private TextView[] sizeViews = new TextView[5];

    private void bindSizeViews() {
        sizeViews[0] = (TextView) findView(R.id.cache_size);
        sizeViews[1] = (TextView) findView(R.id.spare_apk_size);
        sizeViews[2] = (TextView) findView(R.id.residual_files_size);
        sizeViews[3] = (TextView) findView(R.id.ad_files_size);
        sizeViews[4] = (TextView) findView(R.id.mem_boost_cache_size);
    }

    public void setJunkGroups(ArrayList<BaseJunk> junkGroups) {
        this.junkGroups = junkGroups;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        // Retained across configuration changes, so the groups passed to setJunkGroups stay set.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_junk_scan, group, false);
        bindSizeViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanProgressEvent event) {
        // Does nothing until setJunkGroups has run. The loop stops at the first index that has no
        // group, so with fewer than five groups the remaining views keep their text.
        if (junkGroups != null) {
            for (int i = 0; i < sizeViews.length; i++) {
                final TextView sizeView = sizeViews[i];
                if (junkGroups.size() <= i) {
                    return;
                }
                final JunkMerger group = (JunkMerger) junkGroups.get(i);
                sizeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs in the posted runnable, so it reads the group's state at that
                        // moment. The view's current text is passed to the formatter along with
                        // the group.
                        sizeView.setText(GroupSizeFormatter.format(group,
                                sizeView.getText().toString(), getActivity()));
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
