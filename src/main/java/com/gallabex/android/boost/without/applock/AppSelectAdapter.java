/*
 * Backs an expandable list for choosing apps to lock, taking two caller-owned lists: group 0 shows
 * lockedApps and any other group position shows unlockedApps. Rows read each AppInfo's icon, label
 * and locked flag, and group headers show a title plus "selected of total" counts computed from
 * those flags. getGroupCount reports a single group, so only group 0, the locked list, is ever
 * displayed. The lists are held by reference, so the caller changes them and then has the adapter
 * refreshed.
 */
package com.gallabex.android.boost.without.applock;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;

import java.util.List;

/**
 * select app adapter
 */
public class AppSelectAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<AppInfo> lockedApps;
    private List<AppInfo> unlockedApps;

    /**
     * Logs the size of unlockedList, so a null unlocked list fails here at construction.
     */
    public AppSelectAdapter(Context context, List<AppInfo> lockedList, List<AppInfo> unlockedList) {

        this.context = context;
        lockedApps = lockedList;
        unlockedApps = unlockedList;
        Log.d("AppAdapter", "AppSelectAdapter: "+unlockedList.size());
    }

    /**
     * Titles are picked by position alone: 0 gets the lock_apps string and every other position
     * gets system_app.
     */
    public String getGroupTitle(int groupPosition) {

        if (groupPosition == 0) {
            return context.getString(R.string.lock_apps);
        }

        return context.getString(R.string.system_app);
    }

    private List<AppInfo> getGroupList(int groupPosition) {
        List<AppInfo> appInfos = null;
        if (groupPosition == 0) {
            appInfos = lockedApps;
        } else {
            appInfos = unlockedApps;
        }
        return appInfos;
    }

    /**
     * Counts entries whose locked flag is set, not the list size. For example, 5 apps with 2
     * locked gives 2, shown against a total of 5 in the header.
     */
    public long getSelectedCount(int groupPosition) {

        long count = 0;
        List<AppInfo> appInfos = getGroupList(groupPosition);
        for (AppInfo info : appInfos) {
            if (info.locked) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return getGroupList(groupPosition).get(childPosition);
    }

    /**
     * All children share id 0, which goes with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    /**
     * Reuses convertView with the ChildViewHolder in its tag when one is passed, otherwise
     * inflates view_item_app_lock and caches its three views. Every field is rebound each time so
     * recycled rows never keep another app's data.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder viewHolder = null;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_item_app_lock, null);

            viewHolder = new ChildViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.stateView = (ImageView) convertView.findViewById(R.id.app_state);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        AppInfo info = (AppInfo) getChild(groupPosition, childPosition);
        viewHolder.iconView.setImageDrawable(info.icon);
        viewHolder.nameView.setText(info.label);
        // The state image uses the selected state to reflect the locked flag; what that looks like
        // depends on the image's drawable states.
        viewHolder.stateView.setSelected(info.locked);

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {

        if (groupPosition == 0) {
            return lockedApps.size();
        }

        return unlockedApps.size();
    }

    public Object getGroup(int groupPosition) {

        return getGroupList(groupPosition);
    }

    /**
     * Fixed at 1, so group 1 (unlockedApps) is reachable through the other methods but is never
     * requested by the list.
     */
    public int getGroupCount() {

        return 1;
    }

    public long getGroupId(int groupPosition) {

        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder viewHolder = null;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_group_applocker_list, null);

            viewHolder = new GroupViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_childcount);

            // The header layout's checkbox is hidden once at inflation; recycled headers keep it
            // hidden.
            View checkBox = convertView.findViewById(R.id.cb_lock);
            checkBox.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(getGroupTitle(groupPosition));
        // Formats app_selected_count with the locked count first and the group size second, for
        // example 2 and 5.
        viewHolder.countView.setText(context.getString(R.string.app_selected_count, getSelectedCount(groupPosition), getChildrenCount(groupPosition)));

        return convertView;
    }

    public boolean hasStableIds() {

        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    class GroupViewHolder {
        TextView titleView;
        TextView countView;
    }

    class ChildViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView stateView;
    }

}
