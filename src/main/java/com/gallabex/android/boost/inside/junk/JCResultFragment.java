/*
 * Shows the scan results as an expandable sticky-header list. When a JunkCleanEvent arrives, it
 * replays the selected rows in a second list that drops one row every 200 ms. The host must hand
 * over the groups through setJunkGroups before the view is created; onCreateView builds the
 * adapter over them and collapses any group not marked attached. postResultEvent posts the event
 * that this same fragment receives, but only while resumed, since it registers with EventBus in
 * onResume and unregisters in onPause. Each entry in junkGroups is cast to JunkMerger, so every
 * group must be one.
 */
package com.gallabex.android.boost.inside.junk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.inside.junk.bean.JunkEntry;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.JunkCleanEvent;
import com.gallabex.android.boost.inside.junk.model.JunkItem;
import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.JunkSelector;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class JCResultFragment extends Fragment {
    /**
     * Static, so its value outlives this fragment; it starts as five false flags and is replaced
     * by the adapter's own array when a clean runs.
     */
    public static boolean[] selectedStates = new boolean[]{false, false, false, false, false};
    public ArrayList<BaseJunk> junkGroups;
    private JunkExpandableAdapter adapter;
    private ListView selectedListView;
    private String title;
    /**
     * Labels of the rows selected for cleaning, filled in collectSelection and then posted on
     * EventBus as one list object.
     */
    private ArrayList<String> selectedNames = new ArrayList<String>();
    private ExpandableStickyListHeadersListView listView;

    /**
     * Counts flat row positions as the sizes of earlier groups plus the index inside the current
     * group, and jumps to the first selected row. Example: groups of 3 and 4 rows, with the second
     * row of group two selected, give position 3 + 1 = 4. A null from isItemSelected counts as not
     * selected, and if no row is selected the list does not move.
     */
    public void scrollToFirstSelected() {
        int position = 0;
        for (int i = 0; i < junkGroups.size(); i++) {
            JunkMerger merger = (JunkMerger) junkGroups.get(i);

            for (int j = 0; j < merger.junks.size(); j++) {
                BaseJunk item = merger.junks.get(j);
                JunkItem junkItem = (JunkItem) item.getValue();
                Boolean isSel = adapter.isItemSelected(junkItem);
                if (isSel != null && isSel) {
                    listView.setSelection(position + j);
                    return;
                }
            }
            position += merger.junks.size();
        }
    }

    /**
     * Must run before onCreateView, because the adapter and the collapse loop there both read
     * junkGroups.
     */
    public void setJunkGroups(ArrayList<BaseJunk> junkGroups, String title) {
        this.junkGroups = junkGroups;
        this.title = title;
    }

    /**
     * Goes to the default bus; onEvent below receives it only while this fragment is registered,
     * between onResume and onPause.
     */
    public void postResultEvent() {
        EventBus.getDefault().post(new JunkCleanEvent());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        getActivity().getPackageManager();
        View view = inflater.inflate(R.layout.fragment_junk_scan_result, group, false);
        listView = (ExpandableStickyListHeadersListView) view.findViewById(R.id.list);
        // The adapter wraps the same list object that setJunkGroups stored, so later changes to
        // the groups show in it.
        adapter = new JunkExpandableAdapter(getActivity(), junkGroups);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(StickyListHeadersListView headerListView, View view, int position, long id, boolean isSticky) {
                    // The header id is the collapse key, so a tap switches its group between
                    // collapsed and expanded.
                    if (!listView.isHeaderCollapsed(id)) {
                        listView.collapse(id);
                    } else {
                        listView.expand(id);
                    }
                }
            });
            // A closed group keeps its header; its rows show when the header is tapped.
            for (int i = 0; i < junkGroups.size(); i++) {
                if (!((JunkMerger) junkGroups.get(i)).attached) {
                    listView.collapse(i);
                }
            }
        }
        // Second list, empty until a clean fills it with the selected rows.
        selectedListView = (ListView) view.findViewById(R.id.list_selected);
        return view;
    }

    /**
     * Scrolls to the first selected row and disables the result list. It then defers the swap to
     * the selected-only list through the list view's message queue, so the swap runs on the UI
     * thread after this handler returns.
     */
    @Subscribe
    public void onEvent(JunkCleanEvent event) {
        scrollToFirstSelected();
        listView.setEnabled(false);
        listView.post(new Runnable() {
            // Walks every row in group order and, for each selected row, posts a JunkSelector,
            // records its label and builds a JunkEntry that holds the row's flat index.
            private void collectSelection() {
                int position = 0;
                List<JunkEntry> selectedItems = new ArrayList<JunkEntry>();
                for (int i = 0; i < junkGroups.size(); i++) {
                    JunkMerger merger = (JunkMerger) junkGroups.get(i);
                    for (int j = 0; j < merger.junks.size(); j++) {
                        // Incremented before the selection check, so from here on position is one
                        // past the row's zero-based flat index.
                        position++;
                        BaseJunk item = merger.junks.get(j);
                        JunkItem junkItem = (JunkItem) item.getValue();
                        Boolean sel = adapter.isItemSelected(junkItem);
                        if (sel) {
                            JunkSelector selector = new JunkSelector();
                            selector.setPosition(1);
                            selector.setJunk(item);
                            EventBus.getDefault().post(selector);
                            if (junkItem != null) {
                                selectedNames.add(junkItem.label);

                            }
                            // Example: the first row of the second group, after a 3-row first
                            // group, makes position 4 and is stored as index 3.
                            // JunkSelectedAdapter later maps that index back to its group.
                            JunkEntry entry = new JunkEntry(item, position - 1);
                            selectedItems.add(entry);
                        }
                    }
                }
                // Posted once, after all the per-row JunkSelector events.
                EventBus.getDefault().post(selectedNames);
                // The full result list is hidden and the selected-only list takes its place.
                listView.setVisibility(View.GONE);
                JunkSelectedAdapter junkSelectedAdapter = new JunkSelectedAdapter(adapter,
                        getActivity());
                junkSelectedAdapter.setItems(selectedItems);
                selectedListView.setAdapter(junkSelectedAdapter);

                // Remove the selected rows one by one every 200 ms
                final Handler handler = new Handler();
                // The first removal comes 200 ms after setup and each later one 200 ms after the
                // previous, so n rows are gone after about n * 200 ms. The runnable then clears
                // the busy flag on JunkCleanActivity instead of posting itself again.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (junkSelectedAdapter.getItems().size() > 0) {
                            junkSelectedAdapter.getItems().remove(0);
                            junkSelectedAdapter.notifyDataSetChanged();
                            handler.postDelayed(this, 200);
                        } else {
                            JunkCleanActivity.setBusy(false);
                        }
                    }
                }, 200);

                // Progress target for n selected rows is (n + 2) * 200; for example, 5 rows give 7
                // * 200 = 1400. The call is skipped when the fragment is detached or the host is
                // another activity.
                Activity activity = getActivity();
                if (activity != null && activity instanceof JunkCleanActivity) {
                    ((JunkCleanActivity) activity).updateProgress((selectedItems.size() + 2) * 200);
                }
            }

            @Override
            public void run() {
                // Points the static field at the adapter's states array before the list is swapped
                // out.
                selectedStates = adapter.selectedStates;

                Activity activity = getActivity();
                if (activity != null) {
                    // The clean time is saved only while the fragment is attached, because
                    // getActivity returns null after detach.
                    AppUtils.saveCleanTime(activity, System.currentTimeMillis());
                }

                collectSelection();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered checks keep register and unregister paired, since EventBus throws when
        // the same subscriber registers twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
