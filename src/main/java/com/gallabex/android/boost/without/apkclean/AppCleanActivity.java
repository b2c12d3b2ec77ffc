/*
 * Shows a dialog after an app is installed or removed, offering a cleanup. onCreate reads the
 * package name, app name and install flag from the intent, works out idleTimeout and prepares
 * splashIntent. show() then creates the shared Dialog, fills it with the install view and preloads
 * ad slot 8. Cancel logs a "cancle" event and finishes, while clean logs "clean" and either swaps
 * the same dialog to the ad view or opens the splash screen and finishes. Any other dismissal goes
 * through onBackPressed, and onDestroy releases slot 8.
 */
package com.gallabex.android.boost.without.apkclean;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.LocationInfoBean;
import com.gallabex.android.boost.ads.internal.service.AdCacheService;
import com.gallabex.android.boost.common.BaseActivity;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AppCleanActivity extends BaseActivity implements View.OnClickListener {
	private Dialog dialog;

	private View installDialogView = null;
	private View adDialogView = null;
	private String packageName = null;
	private String installFlag = null;
	private String appName = null;
	private boolean skipIdleCheck = false;
	private long lastResumeTime;
	/**
	 * Milliseconds; it defaults to 60000 and is replaced in onCreate by the stored request
	 * interval times 1000 when that interval is positive.
	 */
	private long idleTimeout;
	private long currentTime;
	private LinearLayout adContainer;
	private Intent splashIntent;
	private LocationInfoBean locationInfo;

	/**
	 * Requires the dialog created in show(), which is dereferenced here without a check.
	 */
	private void showInstallDialog() {

		installDialogView = LayoutInflater.from(this).inflate(R.layout.diolog_install, null);

		if (installDialogView != null) {
			TextView tvBelow = (TextView) installDialogView.findViewById(R.id.tv_below);
			TextView tvCancle = (TextView) installDialogView.findViewById(R.id.tv_cancle);
			TextView tvClean = (TextView) installDialogView.findViewById(R.id.tv_clean);

			// installFlag "1" means install; null or any other value takes the uninstall branch.
			// Both branches fall back to packageName when appName is null.
			if ("1".equals(installFlag)) { // 安装
				if (appName != null) {
					String strTemp1 = getString(R.string.install_name);
					String strTemp = strTemp1 + " " + appName + " " + getString(R.string.install_name1);
					SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
					// The span starts at the space after the prefix and covers that space plus the
					// name. For example, a 5-character prefix with the name "Maps" gives the range
					// 5 to 10, i.e. " Maps", and the trailing space and suffix stay uncoloured.
					builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + appName.length() + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvBelow.setText(builder);
				} else {
					String strTemp1 = getString(R.string.install_name);
					String strTemp = strTemp1 + " " + packageName + " " + getString(R.string.install_name1);
					SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
					builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + packageName.length() + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvBelow.setText(builder);
				}

			} else { // 卸载

				// The uninstall text keeps the install prefix and changes only the suffix, to
				// uninstall_name1.
				if (appName != null) {
					String strTemp1 = getString(R.string.install_name);
					String strTemp = strTemp1 + " " + appName + " " + getString(R.string.uninstall_name1);
					SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
					builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + appName.length() + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvBelow.setText(builder);
				} else {
					String strTemp1 = getString(R.string.install_name);
					String strTemp = strTemp1 + " " + packageName + " " + getString(R.string.uninstall_name1);
					SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
					builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + 1 + packageName.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tvBelow.setText(builder);
				}
			}

			tvCancle.setOnClickListener(this);
			tvClean.setOnClickListener(this);

			dialog.setContentView(installDialogView);
			dialog.getWindow().setWindowAnimations(R.style.mystyle);
			dialog.show();

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The 290 dp width is converted with dpToPx and applied to the window attributes after
			// show().
			params.width = dpToPx(290);
			dialog.getWindow().setAttributes(params);
			// With outside touches disabled, the dialog closes only through its buttons, back, or
			// onDestroy.
			dialog.setCanceledOnTouchOutside(false);

			// A dismissal by back routes through onBackPressed, which logs a cancel event and
			// finishes. The cancel button and onDestroy clear it before they close the dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					onBackPressed();
				}
			});
		}
	}

	/**
	 * Reuses the same Dialog from the install step and replaces its content, so the dismiss
	 * listener set below takes the place of the earlier one.
	 */
	private void showAdDialog() {

		adDialogView = LayoutInflater.from(this).inflate(R.layout.diolog_install_ad, null);

		TextView tvName = (TextView) adDialogView.findViewById(R.id.tv_name);

		// Both branches build the same install_name_clean text, so installFlag does not change
		// this text; only the appName or packageName fallback does.
		if ("1".equals(installFlag)) {
			if (appName != null) {
				String strTemp1 = getString(R.string.install_name_clean);
				String strTemp = strTemp1 + " " + appName + " " + getString(R.string.install_name_clean1);
				SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
				builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + 1 + appName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvName.setText(builder);
			} else {
				String strTemp1 = getString(R.string.install_name_clean);
				String strTemp = strTemp1 + " " + packageName + " " + getString(R.string.install_name_clean1);
				SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
				builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + 1 + packageName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvName.setText(builder);
			}
		} else {

			if (appName != null) {
				String strTemp1 = getString(R.string.install_name_clean);
				String strTemp = strTemp1 + " " + appName + " " + getString(R.string.install_name_clean1);
				SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
				builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + 1 + appName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvName.setText(builder);
			} else {
				String strTemp1 = getString(R.string.install_name_clean);
				String strTemp = strTemp1 + " " + packageName + " " + getString(R.string.install_name_clean1);
				SpannableStringBuilder builder = new SpannableStringBuilder(strTemp);
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
				builder.setSpan(blueSpan, strTemp1.length(), strTemp1.length() + 1 + packageName.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvName.setText(builder);
			}
		}
		setupAdView();
		if (adDialogView != null) {
			dialog.setContentView(adDialogView);
			dialog.getWindow().setWindowAnimations(R.style.mystyle);
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Index 0 of getScreenSize is used as the width, so the ad dialog spans that full
			// width.
			params.width = AppUtils.getScreenSize(this)[0];
			dialog.getWindow().setAttributes(params);

			adContainer = (LinearLayout) adDialogView.findViewById(R.id.advertisement);
			// Slot 8 matches the preload in show() and the release in onDestroy.
			AdCacheService.showAdInto(8, adContainer);
		}

		// Dismissing the ad dialog, including by back, logs a cancel event and finishes through
		// onBackPressed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onBackPressed();
			}
		});

	}

	private void setupAdView() {

	}

	/**
	 * isRemoteOutShown chooses between showing the ad dialog in place and leaving for the splash
	 * screen, whose intent carries "to" set to AppCleanFinishActivity and AD_POSITION 8.
	 */
	private void cleanOrFinish() {
		if (AdPreferences.isRemoteOutShown(getApplicationContext())) {
			showAdDialog();
		} else {
			if (splashIntent != null) {
				startActivity(splashIntent);
			}
			finish();
		}
	}

	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 290 dp at
		// density 1.33 gives 385.7, plus 0.5 is 386.2, which is cast to 386.
		return (int) (dp * density + 0.5f);
	}

	public void show() {
		// Must run before showInstallDialog, which fills this dialog; slot 8 is then preloaded so
		// an ad can be ready if the ad dialog is shown.
		dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showInstallDialog();
		AdCacheService.preload(8);
	}

	@Override
	public void onBackPressed() {
		HashMap<String, String> map = new HashMap<String, String>();
		// locationInfo is set in onCreate; the null check covers any call before that and sends an
		// empty country.
		String country = locationInfo == null ? "" : locationInfo.getCountryOrDefault();
		map.put("country", country);
		map.put("action", "cancle");
		MobclickAgent.onEvent(this, "entry_outclean_activity_count", map);

		// Clearing the views drops the inflated layouts before finishing.
		installDialogView = null;
		adDialogView = null;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			HashMap<String, String> map = new HashMap<String, String>();
			String country = locationInfo == null ? "" : locationInfo.getCountryOrDefault();
			map.put("country", country);
			map.put("action", "cancle");
			MobclickAgent.onEvent(this, "entry_outclean_activity_count", map);

			installDialogView = null;
			if (dialog != null) {
				// The listener is removed first so that this dismiss does not run onBackPressed
				// and log a second cancel event.
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				dialog = null;
			}
			finish();
			break;
		case R.id.tv_clean:
			// The dialog stays open here: cleanOrFinish either swaps its content or finishes, and
			// onDestroy then closes it.
			installDialogView = null;
			HashMap<String, String> map1 = new HashMap<String, String>();
			String country1 = locationInfo == null ? "" : locationInfo.getCountryOrDefault();
			map1.put("country", country1);
			map1.put("action", "clean");
			MobclickAgent.onEvent(this, "entry_outclean_activity_count", map1);
			cleanOrFinish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_outclean);

		locationInfo = new LocationInfoBean(this);
		Intent intent = getIntent();
		// These keys match the extras AppChangeReceiver builds: "isinstall" is "1" or "0", and
		// "appname" may be null.
		packageName = intent.getStringExtra("packagename");
		installFlag = intent.getStringExtra("isinstall");
		appName = intent.getStringExtra("appname");

		idleTimeout = 60000L;
		// For example, a stored value of 30 gives 30000 ms, while zero or a negative value keeps
		// 60000.
		long value = AdPreferences.getAdReqInterval(this, 1);
		if(value > 0){
			idleTimeout = value * 1000L;
		}
		
		splashIntent = new Intent(this, SplashActivity.class);
		splashIntent.putExtra("from", "desktop");
		// The finish page reads AD_POSITION back as its ad slot.
		splashIntent.putExtra("to",AppCleanFinishActivity.class.getSimpleName());
		splashIntent.putExtra("AD_POSITION",8);
		show();
	}
	

	@Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Pairs with the preload of slot 8 in show(). A dialog still showing, e.g. after clean
		 // opened the splash screen, is closed without its listener so no cancel is logged.
		 AdCacheService.release(8);
		 if (dialog != null) {
			 dialog.setOnDismissListener(null);
			 dialog.dismiss();
		 }
	 }
	 
	@Override
	 protected void onResume() {
		 super.onResume();
		 currentTime = System.currentTimeMillis();
		 // lastResumeTime starts at 0, so the first resume records the time, and later resumes
		 // update it only once at least idleTimeout ms have passed. With 60000, resumes at t and
		 // t+30000 leave it at t, while one at t+60000 moves it. skipIdleCheck is never set to
		 // true here, so the check always runs.
		 if (!skipIdleCheck && currentTime - lastResumeTime >= idleTimeout) {
			 lastResumeTime = currentTime;
		 }
	 }
}
