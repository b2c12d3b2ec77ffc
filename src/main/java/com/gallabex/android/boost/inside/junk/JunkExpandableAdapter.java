/*
 * Flattens a list of JunkMerger groups into rows for a sticky-header list. Header ids and header
 * views come from a list parallel to the rows that gives each row's group index. Every check-box
 * click sets flags on the model and calls notifyDataSetChanged, which rebuilds the rows and
 * recomputes the group states and selected total before the list redraws. When the activity is a
 * JunkCleanActivity, that total goes into its totalSize and updateProgress.
 */
package com.gallabex.android.boost.inside.junk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.JunkItem;
import com.gallabex.android.boost.inside.junk.model.JunkMerger;
import com.gallabex.android.boost.inside.junk.model.JunkStats;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Result list: the junks of every group in group order, under one sticky header per group (a
 * closed group starts collapsed). The check boxes set BaseJunk.selected; selectedStates[i] tells
 * whether every junk of group i is selected, and the activity's size shows the selected total.
 */
public class JunkExpandableAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Rewritten in full by every updateStates and read by getHeaderView as well as from outside.
     */
    public boolean[] selectedStates;
    private Activity activity;
    private ArrayList<BaseJunk> groups;
    /**
     * rows and rowGroups are parallel: rowGroups.get(p) is the group index of rows.get(p).
     */
    private List<BaseJunk> rows = new ArrayList<BaseJunk>();
    private List<Integer> rowGroups = new ArrayList<Integer>();

    public JunkExpandableAdapter(Activity activity, ArrayList<BaseJunk> groups) {
        this.activity = activity;
        this.groups = groups;
        // Sized before loadRows runs, because loadRows fills it through updateStates.
        selectedStates = new boolean[groups.size()];
        loadRows();
    }

    private void loadRows() {
        // Cleared first, so each rebuild reflects the groups' current junks instead of appending
        // to the old rows.
        rows.clear();
        rowGroups.clear();
        for (int i = 0; i < groups.size(); i++) {
            for (BaseJunk junk : ((JunkMerger) groups.get(i)).getJunks()) {
                rows.add(junk);
                rowGroups.add(i);
            }
        }
        updateStates();
    }

    private void updateStates() {
        long size = 0;
        for (int i = 0; i < groups.size(); i++) {
            // Starts true and turns false at the first unselected junk, so an empty group counts
            // as fully selected.
            selectedStates[i] = true;
            for (BaseJunk junk : ((JunkMerger) groups.get(i)).getJunks()) {
                if (junk.selected) {
                    // Only selected junks add their JunkItem.size. Two selected 4 MB items and one
                    // unselected 1 MB item give 8 MB and mark the group as not fully selected.
                    size += ((JunkItem) junk.getValue()).size;
                } else {
                    selectedStates[i] = false;
                }
            }
        }
        if (activity instanceof JunkCleanActivity) {
            ((JunkCleanActivity) activity).totalSize = size;
            ((JunkCleanActivity) activity).updateProgress(size);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding here means any model change reported through notifyDataSetChanged also
        // refreshes the selection states and the activity's total.
        loadRows();
        super.notifyDataSetChanged();
    }

    public Boolean isItemSelected(JunkItem item) {
        for (BaseJunk group : groups) {
            for (BaseJunk junk : ((JunkMerger) group).getJunks()) {
                // Matches by identity, not equals, so only the same JunkItem object is found; any
                // other item reports false.
                if (junk.getValue() == item) {
                    return junk.selected;
                }
            }
        }
        return false;
    }

    /**
     * The group of a row counted over all junks of all groups.
     */
    public long mapPosition(int position) {
        // Subtracts each group's junk count until the position goes negative. With groups of 3 and
        // 5, position 4 gives 4-3=1 and then 1-5=-4, so it lands in group 1. Positions past the
        // end fall into the last group.
        for (int i = 0; i < groups.size(); i++) {
            position -= ((JunkMerger) groups.get(i)).getJunks().size();
            if (position < 0) {
                return i;
            }
        }
        return groups.size() - 1;
    }

    /**
     * The item's own bitmap, else the icon of its package (the name of a memory row, the key of
     * the others), else the app logo. A memory row shows its label (app or clipboard).
     */
    public void bindIcon(ImageView view, JunkItem item, int group) {
        if (item.bitmap != null) {
            view.setImageBitmap(item.bitmap);
            return;
        }
        try {
            // A name that is not an installed package throws, and the catch shows the logo
            // instead.
            view.setImageDrawable(activity.getPackageManager().getApplicationIcon(group == 4 ? item.name : item.key));
        } catch (Exception e) {
            view.setImageResource(R.drawable.logo);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // The group index serves as the header id, so consecutive rows of one group share a single
        // header.
        return rowGroups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_junk_row, parent, false);
        }
        final BaseJunk junk = rows.get(position);
        JunkItem item = (JunkItem) junk.getValue();
        bindIcon((ImageView) convertView.findViewById(R.id.junk_icon), item, rowGroups.get(position));
        ((TextView) convertView.findViewById(R.id.junk_name)).setText(rowGroups.get(position) == 4 ? item.label : item.name);
        ((TextView) convertView.findViewById(R.id.junk_size)).setText(StringUtil.formatSize(activity, item.size));
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.junk_check);
        // The box is set before the new listener is attached, and setChecked fires no click
        // listener, so reusing a view never rewrites another row's selection.
        check.setChecked(junk.selected);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the box's new state into the model, then rebuilds so the group header and
                // the total follow.
                junk.selected = check.isChecked();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_junk_group, parent, false);
        }
        final int index = rowGroups.get(position);
        final JunkMerger group = (JunkMerger) groups.get(index);
        JunkStats stats = (JunkStats) group.getValue();
        ((TextView) convertView.findViewById(R.id.group_title)).setText(stats.count);
        ((TextView) convertView.findViewById(R.id.group_size)).setText(StringUtil.formatSize(activity, stats.totalSize));
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.group_check);
        // Reflects whether every junk of the group was selected at the last updateStates.
        check.setChecked(selectedStates[index]);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the header selects every junk of the group, and unchecking clears them
                // all. group.selected is set too, but the header's state is recomputed from the
                // junks.
                group.selected = check.isChecked();
                for (BaseJunk junk : group.getJunks()) {
                    junk.selected = group.selected;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
