/*
 * Binds a list of RunningProcessBean entries to rows with an icon, a name, a size and a check box
 * for PhoneBoostActivity. getView reuses row views through ViewHolder tags and keeps viewMap, so
 * getItemView can find the row that currently shows a bean. Tapping a row's check area runs
 * CheckListener, which flips the bean's checked flag, posts an EventBus event for the change,
 * redraws the list and asks the activity to recompute its total.
 */
package com.gallabex.android.boost.inside.phoneboost;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.common.bean.RunningProcessBean;
import com.gallabex.android.boost.common.support.NameHolder;
import com.gallabex.android.boost.common.support.NamedCounter;
import com.gallabex.android.boost.common.util.FormatUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProcessListAdapter extends BaseAdapter {
    /**
     * Maps each bean to the row view that last showed it. An entry is removed when its row is
     * rebound to another bean, so the map never holds two beans for one row.
     */
    ArrayMap<RunningProcessBean, View> viewMap = new ArrayMap();
    final PhoneBoostActivity activity;
    private final Context context;
    private List items;

    public ProcessListAdapter(PhoneBoostActivity activity, Context context, List items) {
        super();
        this.activity = activity;
        this.context = context;
        this.items = items;
    }

    public RunningProcessBean getBean(int pos) {
        // With no list, every position gives null and getCount reports 0, so no row is requested.
        return (items == null ? null : (RunningProcessBean) items.get(pos));
    }

    /**
     * Null until that bean's row has been bound by getView, and again once that row view shows
     * another bean.
     */
    public View getItemView(int pos) {
        return viewMap.get(getBean(pos));
    }

    public int getCount() {
        return (items == null ? 0 : items.size());

    }

    public Object getItem(int pos) {
        return getBean(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(final int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            view = inflater.inflate(R.layout.task_list_item_layout, viewGroup, false);
            holder = new ViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.process_icon);
            holder.checkBox = (TextView) view.findViewById(R.id.item_cb);
            holder.processName = (TextView) view.findViewById(R.id.tv_processname);
            holder.memory = (TextView) view.findViewById(R.id.tv_mem);
            holder.frontView = view.findViewById(R.id.front);
            holder.checkLayout = view.findViewById(R.id.check_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RunningProcessBean bean = getBean(pos);
        // The bean is stored on the check area so that CheckListener can read it when the area is
        // tapped.
        holder.checkLayout.setTag(bean);
        // A new listener is attached on every bind, and it reads the bean from the tag set above,
        // so it always acts on the bean the row shows now.
        holder.checkLayout.setOnClickListener(new CheckListener(this));
        holder.checkBox.setBackgroundResource(bean.checked ? R.drawable.checked : R.drawable.unchecked);
        // Checked rows show both texts in grey; unchecked rows use the bean's own text colour.
        if (bean.checked) {
            holder.processName.setTextColor(context.getResources().getColor(R.color.textgray));
            holder.memory.setTextColor(context.getResources().getColor(R.color.textgray));
        } else {
            holder.processName.setTextColor(bean.getTextColor());
            holder.memory.setTextColor(bean.getTextColor());
        }

        // An autoStart bean shows the clipboard label and icon, with its size formatted from the
        // length of description; other beans show the package name, the size text and the
        // activity's icon for appLabel.
        if (bean.autoStart) {
            holder.processName.setText(R.string.clipboard);
            holder.memory.setText(FormatUtils.formatSize(bean.description.length()));
        } else {
            holder.processName.setText(bean.getPackageName());
            holder.memory.setText(bean.getSizeText());
        }
        if (bean.autoStart) {
            holder.icon.setImageResource(R.drawable.clipboard);
        } else {
            holder.icon.setImageDrawable(activity.getAppIcon(bean.appLabel));
        }
        // A recycled view is first unmapped from the bean it showed before, so a bean never maps
        // to a row that now shows another one.
        Object shown = view.getTag(R.string.abc_action_bar_home_description);
        if (viewMap.get(shown) == view) {
            viewMap.remove(shown);
        }
        viewMap.put(bean, view);
        // The bean goes under a separate tag key because the plain tag already holds the
        // ViewHolder.
        view.setTag(R.string.abc_action_bar_home_description, bean);
        return view;
    }

    final class CheckListener implements View.OnClickListener {
        final ProcessListAdapter owner;

        CheckListener(ProcessListAdapter adapter) {
            owner = adapter;
        }

        /**
         * NamedCounter is posted when the bean becomes checked and NameHolder when it becomes
         * unchecked, both with the app label. notifyDataSetChanged rebinds the rows so the check
         * drawable and the text colours follow the new state, and then the activity recomputes its
         * total.
         */
        public final void onClick(View view) {
            RunningProcessBean bean = (RunningProcessBean) view.getTag();
            bean.checked = !bean.checked;
            if (bean.checked) {
                EventBus.getDefault().post(new NamedCounter(bean.getAppLabel()));
            } else {
                EventBus.getDefault().post(new NameHolder(bean.getAppLabel()));
            }
            owner.notifyDataSetChanged();
            owner.activity.updateTotalSize();
        }
    }
}
