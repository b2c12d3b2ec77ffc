/*
 * List adapter for the rows that a clean removes one by one; each JunkEntry carries a junk item
 * and its flat index in the result list. It uses the JunkExpandableAdapter to map that index to a
 * group number and to bind icons. The first three rows get their own background colours. The
 * caller owns the item list: it changes the list through getItems, then calls
 * notifyDataSetChanged.
 */
package com.gallabex.android.boost.inside.junk;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.util.StringUtil;
import com.gallabex.android.boost.inside.junk.bean.JunkEntry;
import com.gallabex.android.boost.inside.junk.model.BaseJunk;
import com.gallabex.android.boost.inside.junk.model.JunkItem;

import java.util.ArrayList;
import java.util.List;

public class JunkSelectedAdapter extends BaseAdapter {
	private Context context;
	private JunkExpandableAdapter junkAdapter;
	private List<JunkEntry> items = new ArrayList<JunkEntry>();

	public JunkSelectedAdapter() {

	}

	public JunkSelectedAdapter(JunkExpandableAdapter adapter, Context context) {
		this.junkAdapter = adapter;
		this.context = context;
	}

	public List<JunkEntry> getItems() {
		return items;
	}

	/**
	 * Stores the caller's list itself, not a copy, so removals made through getItems change what
	 * this adapter shows.
	 */
	public void setItems(List<JunkEntry> items) {
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		JunkEntry entry = this.items.get(position);
		BaseJunk junk = entry.getJunk();
		// getPosition holds the row index across all groups, stored when the entry was made. It goes
		// through mapPosition for the icon lookup.
		int actualPosition = entry.getPosition();
		JunkItem item = (JunkItem) junk.getValue();

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.createView(parent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.sizeView.setText(StringUtil.formatSize(this.context, item.size));
		// mapPosition turns the flat index into a group number. Group 4 rows show their label and
		// the others their name, which matches code 7 in JunkCleanHandler, where the label is the
		// merge key.
		int group = (int) this.junkAdapter.mapPosition(actualPosition);
		holder.nameView.setText(group == 4 ? item.label : item.name);

		this.junkAdapter.bindIcon(holder.iconView, item, group);

		// The first three rows fade in from transparent
		switch (position) {
		case 0:
			convertView.setBackgroundColor(Color.parseColor("#7dcecece"));
			break;
		case 1:
			convertView.setBackgroundColor(Color.parseColor("#afcecece"));
			break;
		case 2:
			convertView.setBackgroundColor(Color.parseColor("#ffcecece"));
			break;
		default:
			// From the fourth row on, the item background colour resource is used. Rows are
			// recycled, so every branch must set a colour, or a reused view would keep its old
			// tint.
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.item_junk_bg));
		}
		return convertView;
	}

	/**
	 * Holds the three child views on the row through setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView sizeView;

		View createView(ViewGroup parent) {
			View inflatedView = LayoutInflater.from(JunkSelectedAdapter.this.context).inflate(R.layout.item_junk_selected, parent, false);
			iconView = (ImageView) inflatedView.findViewById(R.id.icon);
			nameView = (TextView) inflatedView.findViewById(R.id.name);
			sizeView = (TextView) inflatedView.findViewById(R.id.size);
			return inflatedView;
		}
	}
}
