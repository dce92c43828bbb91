/*
 * Turns a scheduled alarm broadcast into a posted notification. onReceive unpacks the title,
 * message, key, id and icon name that XplorePlugin.setNotification stored as extras, and hands
 * them to setNotification. That method resolves the icon, builds the notification and sets its tap
 * action to open NativeNotification with the key. It then posts the notification under the given
 * id, so a later post or cancel with the same id replaces or removes it.
 */
package com.briviria.plugins.xplore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NativeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(XplorePlugin.TAG, "NativeReceiver onReceive ");
		// These extra names must match the ones XplorePlugin.setNotification writes; getInt yields
		// 0 if "id" is absent.
		setNotification(context, 
			intent.getExtras().getString("title"), intent.getExtras().getString("message"), 
			intent.getExtras().getString("key"), intent.getExtras().getInt("id"), intent.getExtras().getString("iconName") );
	}

	void setNotification(Context context, String title, String body, String key, int notificationId, String iconName){
		
		// Setup the notification channel. 
		String NOTIFICATION_CHANNEL_ID = "local";
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no resource has that name, so mipmap is tried first and
		// drawable second; for example "icon_not" is found among the mipmaps and the drawable
		// lookup is skipped.
		int icon_id = context.getResources().getIdentifier(iconName, "mipmap", packageName);
		if (icon_id == 0)
			icon_id = context.getResources().getIdentifier(iconName, "drawable", packageName);
		
		Log.d(XplorePlugin.TAG, "Not Title: " + title);
		Log.d(XplorePlugin.TAG, "Not Body: " + body);
		
		Notification.Builder notificationBuilder = new Notification.Builder(context)
											
											.setSmallIcon(icon_id)
											.setContentTitle(title)
											.setContentText(body)
											.setAutoCancel(true)                     // Remove after the user clicks on it
											.setDefaults(Notification.DEFAULT_ALL);
		
		// BigTextStyle lets a long body expand past one line; the guard keeps older releases from
		// calling it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		  notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(body));
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Private visibility hides the title and body on a secure lock screen.
			notificationBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
		}
		
		Intent i = new Intent(context, NativeNotification.class);
		i.putExtra("key", key);
		// Using notificationId as the request code gives each id its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the key extra when one already exists for that id.
		PendingIntent pi = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pi);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Oreo+ needs a channel created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		  int importance = NotificationManager.IMPORTANCE_DEFAULT;
		  // This runs for every notification; creating a channel whose id already exists does not
		  // add a second channel.
		  NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Local Notification", importance);		  
		  notificationManager.createNotificationChannel(notificationChannel);
		  notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
		}
	
		// build() needs API 16, so older releases fall back to getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		  notificationManager.notify(notificationId, notificationBuilder.build());
		}
		else {
		  notificationManager.notify(notificationId, notificationBuilder.getNotification());
		}
	}
}
