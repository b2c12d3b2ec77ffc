/*
 * Turns an alarm broadcast into a cleaning reminder: onReceive hands the work to showNotification,
 * which checks the notification bar switch, picks a text variant at random, posts the notification
 * under one fixed id and then starts a service. The three notifications differ only in their
 * string resources.
 */
package com.gallabex.android.boost.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.gallabex.android.boost.R;
import com.gallabex.android.boost.main.AdConfigHelper;
import com.gallabex.android.boost.without.unlock.UnLockCleanActivity;

import java.util.Random;

/**
 * On each alarm this posts one of three notification texts when the notification bar switch is
 * on. It always starts NotifyBackgroundService.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * 获取铃声Uri
	 */
	public static Uri getAlertUri() {
		// Uses the device's default notification sound.
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * 显示通知栏消息
	 * 
	 * @param context
	 * @param intent
	 */
	private void showNotification(Context context, Intent intent) {
		if (AdConfigHelper.isNotificationBarEnabled(context)) {

			// A receiver context is not an activity, so starting UnLockCleanActivity needs
			// FLAG_ACTIVITY_NEW_TASK.
			Intent notifyIntent = new Intent(context,
					UnLockCleanActivity.class);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 4 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each alarm
			// and updates it in place instead of creating new ones.
			PendingIntent pIntent = PendingIntent.getActivity(context, 4,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			int variant = randomVariant();

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (variant == 1) {
				Notification notification = new NotificationCompat.Builder(
						context)
						.setTicker(
								context.getString(R.string.notify_clean_title1))
						.setSmallIcon(context.getApplicationInfo().icon)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.logo))
						.setContentTitle(
								context.getString(R.string.notify_clean_title1))
						.setContentText(
								context.getString(R.string.notifyclean_summary1))
						.setAutoCancel(true)
						.setOngoing(false)
						.setSound(getAlertUri())
						.setVibrate(new long[] { 500, 200 })
						.setContentIntent(pIntent).build();
				// All three branches post under id 12250, so a new reminder replaces any earlier
				// one still showing.
				manager.notify(12250, notification);
			} else if (variant == 2) {
				Notification notification = new NotificationCompat.Builder(
						context)
						.setTicker(
								context.getString(R.string.notify_clean_title2))
						.setSmallIcon(context.getApplicationInfo().icon)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.logo))
						.setContentTitle(
								context.getString(R.string.notify_clean_title2))
						.setContentText(
								context.getString(R.string.notifyclean_summary2))
						.setAutoCancel(true)
						.setOngoing(false)
						.setSound(getAlertUri())
						.setVibrate(new long[] { 500, 200 })
						.setContentIntent(pIntent).build();
				manager.notify(12250, notification);
			}else{
				Notification notification = new NotificationCompat.Builder(
						context)
						.setTicker(
								context.getString(R.string.notify_clean_title3))
						.setSmallIcon(context.getApplicationInfo().icon)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.logo))
						.setContentTitle(
								context.getString(R.string.notify_clean_title3))
						.setContentText(
								context.getString(R.string.notifyclean_summary3))
						.setAutoCancel(true)
						.setOngoing(false)
						.setSound(getAlertUri())
						.setVibrate(new long[] { 500, 200 })
						.setContentIntent(pIntent).build();
				manager.notify(12250, notification);
			}
		}

		// Runs whether or not the switch allowed a notification.
		Intent i = new Intent(context, NotifyBackgroundService.class);
		context.startService(i);
	}

	/**
	 * 随机选择通知栏消息的样式 (0-2)
	 */
	public static int randomVariant() {
		Random random = new Random();

		// nextInt(10) gives 0 to 9, and taking it modulo 3 maps 0, 3, 6 and 9 to 0, while 1 and 2
		// each get three values; so 0, which falls to the third text, comes up 4 times in 10 and 1
		// or 2 each 3 times in 10.
		return random.nextInt(10) % 3;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		showNotification(context, intent);
	}
}
