/*
 * Backs the app list view with an in-memory list of AppInfo rows and gives each row an uninstall
 * button. The activity switches tabs by calling clearApps and then addApps with the other list,
 * and it drops uninstalled packages with removeApp. None of these methods notify the view, so each
 * caller follows them with notifyDataSetChanged or notifyDataSetInvalidated. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.gallabex.android.boost.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	/**
	 * The adapter's own list. addApps copies element references into it, so clearApps never
	 * empties the lists the caller passed in.
	 */
	public List<AppInfo> apps;
	private Context context;

	public AppListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		apps = new ArrayList<AppInfo>();
		apps.clear();
	}

	public void clearApps() {
		apps.clear();
		
	}

	/**
	 * Removes only the first row whose package name matches. A null or empty name, or a name with
	 * no match, leaves the list unchanged.
	 */
	public void removeApp(String packageName) {
		AppInfo cur = null;
		if (!TextUtils.isEmpty(packageName)) {
			for (AppInfo app : apps) {
				if (TextUtils.equals(app.getPackageName(), packageName)) {
					cur = app;
					break;
				}
			}
		}else {
			return;
		}
		
		if (cur != null) {
			apps.remove(cur);
		}
	}

	public void addApps(List<AppInfo> apps) {
		if (apps == null || apps.size() == 0) {
			return;
		}
		
		this.apps.addAll(apps);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		// The child views are inflated and looked up only when no recycled row is offered. A
		// recycled row carries its holder in its tag.
		if (view == null) {

			view = inflater.inflate(R.layout.listview_software, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.name = (TextView) view.findViewById(R.id.app_name);
			holder.size = (TextView) view.findViewById(R.id.app_size);
			holder.uninstallButton = (TextView) view
					.findViewById(R.id.riple_uninstall);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final AppInfo app = (AppInfo) getItem(position);
		if (app != null) {
			holder.icon.setImageDrawable(app.getIcon());
			holder.name.setText(app.getLabel());

			if (app.isInternalStorage()) {
				holder.size.setText(FileSizeFormatter.format(app.getSize()));
			} else {
				holder.size.setText(FileSizeFormatter.format(app.getSize()));
			}
		}

		// The listener is set again on every bind, so the button on a recycled row acts on the app
		// shown now, which is captured as the final app above.
		holder.uninstallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // umeng stats
                LocationInfoBean info = new LocationInfoBean(v.getContext());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("country", info.getCountryOrDefault());
                MobclickAgent.onEvent(v.getContext(), "click_app_uninstall_count",
                        map);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The DELETE action set last is the one that takes effect. With the package: URI,
				// it opens the system uninstall prompt for that package.
				intent.setAction("android.intent.action.DELETE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + app.getPackageName()));
				context.startActivity(intent);
			}
		});

		return view;
	}

	class ViewHolder {

		ImageView icon;
		TextView name;
		TextView size;
		TextView uninstallButton;

	}

}
