/*
 * Builds and posts notifications through the support builder. createNotification turns string
 * resource ids into text and, on API 26 and later, registers the channel before building so the
 * notification has a channel to post to. showNotification then posts a finished builder. On older
 * releases no channel is created and the channel id is unused.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.logging.AppLogger;

/*
 * The @TargetApi annotations are safe here because every API 26 call is guarded by a check
 * of SDK_INT.
 */
public final class NotificationHelper {

	@TargetApi(Build.VERSION_CODES.O)
	public static NotificationCompat.Builder createNotification(Context context, int title,
																				int text, int icon, String channelId,
																				int channelDescription) {

		// Title, text and channel description arrive as string resource ids and are resolved here,
		// while icon is passed on as a resource id.
		return buildNotification(context, context.getString(title), context.getString(text), icon,
				channelId, context.getString(channelDescription));

	}

	@TargetApi(Build.VERSION_CODES.O)
	private static NotificationCompat.Builder buildNotification(Context context, String title, String text,
																					int icon, String channelId,
																					String channelDescription) {
		NotificationCompat.Builder mBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is registered again on every build, and the description argument becomes
			// the channel's user-visible name.
			createChannel(context, channelId, channelDescription);
			mBuilder = new NotificationCompat.Builder(context, channelId)
					.setChannelId(channelId);
		} else {
			mBuilder = new NotificationCompat.Builder(context);
		}
		mBuilder.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(icon)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(text));
		return mBuilder;
	}

	public static void showNotification(Context context, int notificationId, NotificationCompat.Builder mBuilder) {
		NotificationManager mNotifyMgr =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotifyMgr == null) {
			AppLogger.error("Notification channel could not be created because notification manager was null, notificationId: %s"
					, notificationId);
			return;
		}
		// Posting again with the same id replaces the shown notification instead of adding a
		// second one.
		mNotifyMgr.notify(notificationId, mBuilder.build());
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void createChannel(Context context, String channelId, String channelDescription) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// High importance lets the notification appear as a heads-up alert on API 26 and
			// later.
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel =
					new NotificationChannel(channelId, channelDescription, importance);
			// The channel object already exists at this point, but nothing is registered when the
			// manager is missing.
			if (mNotificationManager == null) {
				AppLogger.error("Notification channel could not be created because notification manager was null, channelId: %s, channelName: %s"
						, channelId, channelDescription);

				return;
			}
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
	}

}
