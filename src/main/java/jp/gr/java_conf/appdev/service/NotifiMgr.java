package jp.gr.java_conf.appdev.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.gr.java_conf.appdev.dsddec.R;
import jp.gr.java_conf.appdev.tools.Tools;

//==================================================
// 通知管理
//==================================================
/**
 * Posts and updates the service's notification and keeps the last one for startForeground().
 */
public class NotifiMgr {
	private static final String CHANNEL_ID = "dsddec_service";

	private Notification mNotification;
	private int mNotifiId;

	public NotifiMgr(Context context) {
		mNotification = null;
		mNotifiId = 0;
	}

	public Notification getNotification() {
		return mNotification;
	}

	/**
	 * Empty ticker and subText are left out. Tapping the notification opens activity.
	 */
	public void showNotify(Context context, int id, int iconResId, String title, String text,
			String ticker, String subText, boolean autoCancel, boolean alert,
			Class<?> activity, int requestCode) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if( nm == null ) {
			return;
		}
		// Android 8 and later post nothing without a channel.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null ) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					Tools.getResString(R.string.app_name, context), NotificationManager.IMPORTANCE_LOW));
		}

		// Like the launcher: brings the running task to the front instead of a new activity.
		Intent intent = new Intent(context, activity);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, flags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setSmallIcon(iconResId);
		builder.setContentTitle(title);
		builder.setContentText(text);
		builder.setContentIntent(pi);
		builder.setAutoCancel(autoCancel);
		// The notification is updated with every position; only an alert asks for sound.
		builder.setOnlyAlertOnce(!alert);
		if( !Tools.isVoidStr(ticker) ) {
			builder.setTicker(ticker);
		}
		if( !Tools.isVoidStr(subText) ) {
			builder.setSubText(subText);
		}

		mNotification = builder.build();
		mNotifiId = id;
		nm.notify(id, mNotification);
	}

	public void closeNotify(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if( nm != null && mNotification != null ) {
			nm.cancel(mNotifiId);
		}
		mNotification = null;
	}
}
