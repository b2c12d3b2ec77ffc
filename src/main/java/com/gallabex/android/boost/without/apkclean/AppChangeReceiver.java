/*
 * Reacts to package install and removal broadcasts by opening AppCleanActivity for the affected
 * package. onReceive first starts MemoryBoostSupportService, then applies a gate read from
 * AdPreferences and AppUtils; only if it passes does it store the context and hand the work to an
 * AsyncTask. The task resolves an app label, builds the activity intent and posts it to
 * ReceiverHandler with a 200 ms delay. The handler then calls launchActivity on its own thread,
 * using the stored context.
 */
package com.gallabex.android.boost.without.apkclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gallabex.android.boost.ads.external.prefs.AdPreferences;
import com.gallabex.android.boost.ads.internal.bean.FrequencyBean;
import com.gallabex.android.boost.common.MemoryBoostSupportService;
import com.gallabex.android.boost.common.SupportServiceActions;
import com.gallabex.android.boost.common.util.AppUtils;
import com.gallabex.android.boost.main.MemoryBoostApplication;

import java.lang.ref.WeakReference;

public class AppChangeReceiver extends BroadcastReceiver {

	private String logTag = AppChangeReceiver.class.getSimpleName();
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the receiver, and messages sent from the background task are handled there.
	 */
	private final ReceiverHandler handler = new ReceiverHandler(this);
	private Context context;
	private String appLabel;

	private static class ReceiverHandler extends Handler {

		/**
		 * Held weakly so a queued message does not keep the receiver reachable; if the receiver
		 * has been collected, the message is dropped.
		 */
		WeakReference<AppChangeReceiver> receiverRef;

		public ReceiverHandler(AppChangeReceiver receiver) {
			receiverRef = new WeakReference<AppChangeReceiver>(receiver);
		}

		@Override
		public void handleMessage(Message msg) {
			AppChangeReceiver receiver = receiverRef.get();
			if (receiver != null) {
				switch (msg.what) {
				// 8193 is the only code handled; sendResult posts it with the intent to launch as
				// msg.obj.
				case 8193:
					receiver.launchActivity((Intent) msg.obj);
					break;
				}
			}
		}
	}

	private void launchActivity(Intent intent) {
		// context is set only in onReceive after the gate passes, so a message handled before that
		// is ignored.
		if (context == null || intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The service is started on every broadcast, before any of the checks below can return
		// early.
		context.startService(new Intent(context, MemoryBoostSupportService.class));
        String str = AdPreferences.getFrequencyConfig(context);

        FrequencyBean frequencyBean = new FrequencyBean(str);
        // Gate by showCount: 0 stops here; 1 needs isShowConditionMet and a clickCount that
        // differs from hours; any other value defers to isShowAd.
        if (frequencyBean.showCount==0)
        {
            return;
        }else if(frequencyBean.showCount==1)
        {
            if(AppUtils.isShowConditionMet(context))
            {
                int count = frequencyBean.clickCount;
                int hours = frequencyBean.hours;
                if (count == hours) {
                    return;
                }
            }else {
                return;
            }

        }else{
            boolean isShowAd = AdPreferences.isShowAd(context);
            if(!isShowAd)
            {
                return;
            }
        }
		this.context = context;
		// The data URI of a package broadcast carries the package name as its scheme-specific
		// part.
		final String packageName = intent.getData().getSchemeSpecificPart();
		if (TextUtils.isEmpty(packageName) || context.getPackageName().equals(packageName)) {
			// Ignore empty package names and this app itself
			return;
		}

		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... voids) {
				// activeCount is set to 3 for the support-start action and to 2 for every other
				// action, before the action is matched below.
				if (intent.getAction().equals(SupportServiceActions.startSupportAction)) {
					MemoryBoostApplication.activeCount = 3;
				} else {
					MemoryBoostApplication.activeCount = 2;
				}

				if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
					PackageManager packageManager = context.getPackageManager();
					try {
						// Flags 0 are enough because only applicationInfo is read to load the
						// label.
						PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
						ApplicationInfo info = packageInfo.applicationInfo;
						appLabel = info.loadLabel(packageManager).toString();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// "1" marks an install, and AppCleanActivity treats any other value as an
					// uninstall; the label is saved afterwards so a later removal can look it up.
					sendResult(buildIntent(packageName, appLabel, "1"));
					AppUtils.saveAppName(context, packageName, appLabel);
				}

				if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
					// The label comes from AppUtils.getAppName, which pairs with the saveAppName
					// call on install; "0" marks the removal.
					appLabel = AppUtils.getAppName(context, packageName);
					sendResult(buildIntent(packageName, appLabel, "0"));
				}
				if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {

				}
				return null;
			}

			private void sendResult(Intent intent) {
				Message msg = handler.obtainMessage(8193, intent);
				// Posting through the handler moves the startActivity call off the background
				// thread, 200 ms later.
				handler.sendMessageDelayed(msg, 200);
			}

			private Intent buildIntent(String packageName, String appName, String installFlag) {
				Intent clean = new Intent(context, AppCleanActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
				// non-activity context.
				clean.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clean.putExtra("isinstall", installFlag);
				clean.putExtra("appname", appName);
				clean.putExtra("packagename", packageName);
				return clean;
			}

			protected void onResult(String result) {
			}

			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

		}.execute();
	}
}
