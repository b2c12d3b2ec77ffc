/*
 * Shows a dialog listing features that remote config offers but the user has not yet turned on,
 * and lets the user turn on the checked ones in one step. Callers invoke showIfNeeded, which
 * rebuilds the tip list from AdConfigHelper and AdPreferences and shows the dialog only if at
 * least one tip qualifies. Each row's check box and expand box change the TipItem held by the
 * shared adapter. An apply button walks those items and enables each checked feature, and every
 * way of closing the dialog clears the adapter. Outside cancel and dismiss listeners are stored
 * here rather than on Dialog, because the dialog registers itself with Dialog for both events and
 * forwards them.
 */
package com.gallabex.android.boost.main.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.main.fragment.SettingFragment;
import com.gallabex.android.boost.without.lock.overlay.OverlayPermission;

import java.util.ArrayList;
import java.util.List;

public class TipsDialog extends Dialog implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
		View.OnClickListener {

	private TipAdapter adapter;
	private OnCancelListener cancelListener;
	private OnDismissListener dismissListener;

	/**
	 * requestWindowFeature has to run before setContentView, which initViews calls, or Android
	 * throws; the view tree is built once and reused on every show.
	 */
	public TipsDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
	}

	/**
	 * Returns the default display's width or height in pixels; from API 13 it reads
	 * DisplayMetrics, and before that it uses the older Display getters.
	 */
	private int getScreenSize(boolean width) {
		final Context context = getContext();
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		int size = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			size = width ? metrics.widthPixels : metrics.heightPixels;
		} else {
			size = width ? d.getWidth() : d.getHeight();
		}
		return size;
	}

	/**
	 * A resource id of 0 means no text, and it gives an empty string instead of a failed lookup.
	 */
	private String getTextOrEmpty(int resId) {
		final Context context = getContext();
		if (resId == 0) {
			return "";
		}
		return context.getString(resId);
	}

	/**
	 * Resolves the title and content resources to strings now, so the adapter only ever holds
	 * ready text; the item is appended without notifying, and buildTips notifies once at the end.
	 */
	private void addTip(int id, boolean checked, int title, int icon,
			boolean show, int content) {
		TipItem item = new TipItem();
		item.id = id;
		item.checked = checked;
		item.title = getTextOrEmpty(title);
		item.iconRes = icon;
		item.expanded = show;
		item.content = getTextOrEmpty(content);
		adapter.addItem(item);
	}

	/**
	 * id picks the action in onApplyClicked (1 boost charge, 2 shortcut, 3 unlock, 4 notification,
	 * 5 apk clean); checked marks the feature for enabling and expanded shows the description.
	 */
	private static class TipItem {
		int id;
		boolean checked;
		String title;
		int iconRes;
		boolean expanded;
		String content;
	}

	/**
	 * Rounds to the nearest pixel: 100 dp at density 2.0 gives 200.5, cast to 200; at density 1.5
	 * it gives 150.5, cast to 150.
	 */
	private int dpToPx(int dp) {
		final Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * The header and footer scroll with the list, while bt_apply1 and btn_cancle1 sit in the fixed
	 * dialog layout; all four buttons go to this class's onClick, which tells them apart by id.
	 */
	private void initViews() {
		final Context context = getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View dlgView = inflater.inflate(
				R.layout.layout_main_tips_dialog, null);
		final ScrollDisabledListView lv = (ScrollDisabledListView) dlgView
				.findViewById(R.id.lv_tips_content);
		final View header = inflater.inflate(R.layout.layout_main_tips_header,
				null);
		// Passing false keeps the header and footer from being selectable as rows.
		lv.addHeaderView(header, null, false);
		ImageView headerCloseBtn = (ImageView) header.findViewById(R.id.bt_cancle);
		final View footer = inflater.inflate(R.layout.layout_main_tips_footer,
				null);
		lv.addFooterView(footer, null, false);
		TextView applyBtn = (TextView) footer.findViewById(R.id.bt_apply);
		Button dialogApplyBtn = (Button) dlgView.findViewById(R.id.bt_apply1);
		ImageView closeBtn = (ImageView) dlgView.findViewById(R.id.btn_cancle1);
		adapter = new TipAdapter(context);
		lv.setAdapter(adapter);
		headerCloseBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		dialogApplyBtn.setOnClickListener(this);
		setContentView(dlgView);
		// The super calls register this dialog with Dialog itself, because this class's overrides
		// only store the caller's listener.
		super.setOnDismissListener(this);
		super.setOnCancelListener(this);
	}

	/**
	 * Binds TipItem objects to rows of item_layout_main_tips, reusing recycled rows through a
	 * ViewHolder kept in the view's tag.
	 */
	private static class TipAdapter extends BaseAdapter {
		private static class ViewHolder {
			CheckBox selectBox;
			TextView title;
			ImageView icon;
			CheckBox showBox;
			TextView content;
		}

		private LayoutInflater inflater;
		private List<TipItem> items;

		public TipAdapter(Context context) {
			items = new ArrayList<TipItem>();
			inflater = LayoutInflater.from(context);
		}

		void clear() {
			items.clear();
		}

		/**
		 * Puts the item at index i and redraws the list; the click handlers pass back the same
		 * object they changed.
		 */
		void updateItem(int i, TipItem item) {
			items.set(i, item);
			notifyDataSetChanged();
		}

		void addItem(TipItem item) {
			items.add(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since items have no other stable key in the adapter.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_layout_main_tips,
						parent, false);
				holder = new ViewHolder();
				holder.selectBox = (CheckBox) convertView
						.findViewById(R.id.cb_selected);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_title);
				holder.showBox = (CheckBox) convertView
						.findViewById(R.id.cb_show);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TipItem item = items.get(position);
			holder.selectBox.setChecked(item.checked);
			holder.title.setText(item.title);
			// Only the shortcut tip is given an icon, and every other tip passes 0, so its
			// ImageView is hidden.
			if (item.iconRes == 0) {
				holder.icon.setVisibility(View.GONE);
				holder.title.setPadding(0, 0, 0, 0);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(item.iconRes);
				holder.title.setPadding(0, 0, 0, 0);
			}
			holder.showBox.setChecked(item.expanded);
			// Four leading spaces indent the description under the title.
			holder.content.setText("    " + item.content);
			holder.content.setVisibility(item.expanded ? View.VISIBLE
					: View.GONE);

			// Listeners are replaced on each bind so a recycled row toggles the item now at this
			// position; the count check skips the click if the list has been cleared since
			// binding.
			holder.selectBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getCount() > position) {
						item.checked = !item.checked;
						updateItem(position, item);
					}
				}
			});
			holder.showBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getCount() > position) {
						item.expanded = !item.expanded;
						updateItem(position, item);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Clears and redraws only when there are items, so repeated calls on an empty list do nothing.
	 */
	private void refreshAdapter() {
		if (adapter != null && adapter.getCount() > 0) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts from an empty list, then adds a tip when the remote switch mode is 2 and the user's
	 * own state for that feature is still off. Every tip starts checked and collapsed. For
	 * example, if only the shortcut and notification checks pass, the list holds ids 2 then 4.
	 */
	private void buildTips() {
		refreshAdapter();

		final Context context = getContext();
		if (AdConfigHelper.getUnlockSwitchMode(context) == 2
				&& !AdPreferences.isLocalUnlockState(context)) {
			addTip(3, true, R.string.setting_unlock_title, 0, false,
					R.string.setting_enable_unlock_desc2);
		}
		if (AdConfigHelper.getBoostChargeSwitchMode(context) == 2
				&& !AdPreferences.loadUserLockState(context)) {
			addTip(1, true, R.string.setting_boostcharge_title, 0, false,
					R.string.setting_enable_boostcharge_desc2);
		}
		if (AdConfigHelper.getApkCleanSwitchMode(context) == 2
				&& !AdPreferences.isUserApkCleanState(context)) {
			addTip(5, true, R.string.setting_apkclean_title, 0, false,
					R.string.setting_enable_apkclean_desc);
		}
		if (AdConfigHelper.getShortcutSwitchMode(context) == 2
				&& !AdPreferences.isUserShortcutState(context)) {
			addTip(2, true, R.string.setting_shortcut_title,
					R.drawable.quickicon, false, R.string.setting_enable_shortcut_desc);
		}
		if (AdConfigHelper.getNotificationSwitchMode(context) == 2
				&& !AdPreferences.isUserNotifyBarState(context)) {
			addTip(4, true, R.string.setting_notification_toggle_title, 0,
					false, R.string.setting_notification_toggle);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Turns on each feature whose tip box is checked, the way its settings switch does; unchecked
	 * tips change nothing.
	 */
	private void onApplyClicked() {
		if (adapter != null) {
			final Context context = getContext();
			for (int i = 0; i < adapter.getCount(); i++) {
				final TipItem item = (TipItem) adapter.getItem(i);
				// Unchecked rows are skipped, so an empty or fully unchecked list applies nothing.
				if (!item.checked) {
					continue;
				}
				switch (item.id) {
				case 1:
					AdPreferences.setUserLockState(context, true);
					// The overlay permission request comes after the preference is saved, so the
					// preference is set whatever the user answers.
					OverlayPermission.getInstance()
							.ensureOverlayPermission(getContext());
					break;
				case 2:
					AppUtils.createShortcut(context);
					AdPreferences.setUserShortcutState(context, true);
					break;
				case 3:
					AdPreferences.setLocalUnlockState(context, true);
					break;
				case 4:
					SettingFragment.setNotificationEnabled(context, true);
					break;
				case 5:
					AdPreferences.setUserApkCleanState(context, true);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Rebuilding only while hidden avoids clearing the rows under a dialog that is already on
	 * screen.
	 */
	public void showIfNeeded() {
		if (!isShowing()) {
			buildTips();
			show();
		}
	}

	@Override
	public void cancel() {
		// Items are cleared before closing; the onCancel and onDismiss callbacks that follow call
		// refreshAdapter again, and it does nothing because the list is already empty.
		refreshAdapter();
		super.cancel();
	}

	@Override
	public void dismiss() {
		refreshAdapter();
		super.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The caller's listener runs first, while the adapter still holds its items.
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
		refreshAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle1:
			cancel();
			break;
		// Both apply buttons enable the checked features before closing, and both close buttons
		// only close.
		case R.id.bt_apply1:
			onApplyClicked();
			cancel();
			break;
		case R.id.bt_apply:
			onApplyClicked();
			cancel();
			break;
		case R.id.bt_cancle:
			cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
		refreshAdapter();
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		// Kept here so Dialog's own listener slot stays pointed at this dialog, which forwards to
		// this field.
		cancelListener = listener;
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public void show() {
		// With no tips the dialog is not shown at all. The width is set after super.show, once the
		// window exists: on a 1080-pixel-wide screen at density 3 the dialog is 1080 - 300 = 780
		// pixels wide.
		if (adapter != null && adapter.getCount() > 0) {
			Window window = getWindow();
			window.setWindowAnimations(R.style.mystyle);

			super.show();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = getScreenSize(true) - dpToPx(100);
			window.setAttributes(lp);
		}
	}
}
