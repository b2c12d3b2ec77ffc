/*
 * Adapts menu entries to a popup list in which each row is one text view showing an entry's text.
 * The count and the items come from the PopupMenu's items list, while getView reads entries from
 * the list given to the constructor. Rows are reused: a row is inflated only when none is passed
 * in, and a TextHolder is stored as its tag, so later binds only reset the text.
 */
package com.gallabex.android.boost.inside.phoneboost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.support.MenuEntry;
import com.gallabex.android.boost.common.view.PopupMenu;
import com.gallabex.android.boost.common.view.TextHolder;

import java.util.List;

public class PopMenuAdapter extends BaseAdapter {
    final PopupMenu menu;
    private List items;
    private Context context;

    public PopMenuAdapter(PopupMenu menu, Context context, List items) {
        this.menu = menu;
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return menu.items.size();
    }

    public Object getItem(int pos) {
        return menu.items.get(pos);
    }

    /**
     * The position doubles as the id, so an id stays tied to an entry only while the list order is
     * unchanged.
     */
    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int pos, View view, ViewGroup parent) {
        MenuEntry entry = (MenuEntry) items.get(pos);
        if (view == null) {
            // Inflated without a parent, so the item layout's own layout parameters are not
            // applied against the list.
            view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.pomenu_item, null);
            TextHolder holderTmp = new TextHolder();
            view.setTag(holderTmp);
            holderTmp.text = (TextView) view.findViewById(R.id.textView);
        }
        TextHolder holder = (TextHolder) view.getTag();
        holder.text.setText(entry.getText());
        return view;
    }
}
