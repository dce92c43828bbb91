/*
 * Bridges a Unity game to native Android dialogs, toasts, share sheets, local notifications and
 * app information. The constructor must run first, because it fills the static m_currentActivity
 * that every method uses. State is shared through the "GA_SHARED_PREF" preferences file, which
 * holds the install source and the ids of scheduled notifications. Dialog buttons report back to
 * Unity by sending a message to a named game object. Notifications are scheduled as alarms aimed
 * at NativeReceiver. ClearNotifications cancels them by rebuilding a PendingIntent with the same
 * target and request code.
 */
package com.briviria.plugins.xplore;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class XplorePlugin {

	public static final String TAG = "XplorePlugin";

	private final String GA_RECEIVER_SOURCE = "REFERRER_SOURCE"; 
	private final String GA_SHARED_PREF = "GA_SHARED_PREF"; 
	private final String NOTIFICATION_IDS = "NOTIFICATION_IDS"; // the ids of scheduled notifications

	/**
	 * Gates only debug output; the errors in GetKeyHash are logged whatever its value.
	 */
	protected boolean m_log = false;
	private String m_source; // stores the source of the install
	/**
	 * Static, so all instances share the activity most recently captured by a constructor.
	 */
	private static Activity m_currentActivity = null;

	public XplorePlugin(){
		Log.d(TAG, "Initiated!");
		// Taken anew by each instance, so a recreated host activity replaces the destroyed one.
		m_currentActivity = UnityPlayer.currentActivity;
		// Restore preferences
		SharedPreferences settings = m_currentActivity.getSharedPreferences(GA_SHARED_PREF, Context.MODE_PRIVATE);
		// Defaults to an empty string when no source has been stored.
		m_source = settings.getString(GA_RECEIVER_SOURCE, "");
	}

	public void setLog(boolean log){
		m_log = log;
	}
	
	public void callDialog(final String title, final String message, final String okStr, final String cancelStr, final String callbackObj, final boolean cancellable){
		if (m_log)
			Log.d(TAG, "callDialog");
		
		// An AlertDialog has to be built and shown on the UI thread, so the work is posted there
		// instead of running on the calling thread.
		m_currentActivity.runOnUiThread(new Runnable() {
		public void run() {
			showDialog(title, message, okStr, cancelStr, callbackObj, cancellable);
		}
		});
	}
	
	
	public void callShareDialog(final String title, final String body, final String shareVia){
		if (m_log)
			Log.d(TAG, "callShareDialog=> Title: " + title + ", body: " + body + ", Share Via:" + shareVia);

		Intent i = new Intent(Intent.ACTION_SEND); 
		i.setType("text/plain");  
		i.putExtra(Intent.EXTRA_SUBJECT, title); 
		i.putExtra(Intent.EXTRA_TEXT, body); 
		// createChooser shows a picker titled shareVia every time rather than reusing a default
		// app.
		m_currentActivity.startActivity(Intent.createChooser(i, shareVia)); 
	}
	
	public void callToast(final String message){
		if (m_log)
			Log.d(TAG, "callToast");
		
		m_currentActivity.runOnUiThread(new Runnable() {
		public void run() {
			Toast.makeText(m_currentActivity, message, Toast.LENGTH_SHORT).show();
		}});

	}

	public void setNotification(String title, String body, long delayInSeconds, String key, int notificationId, String iconName){
		if (m_log)
			Log.d(TAG, "setNotification " + title +", message: " +  body);

		// The 1000L factor keeps the multiplication in long; for example, a delay of 60 adds 60000
		// ms to the current wall-clock time.
		long time = System.currentTimeMillis() + ( delayInSeconds * 1000L ); 		
		AlarmManager alarmManager = (AlarmManager) m_currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_currentActivity, NativeReceiver.class);
		
		intent.putExtra("title", title);
		intent.putExtra("message", body);
		intent.putExtra("key", key);
		intent.putExtra("id", notificationId);
		intent.putExtra("iconName", iconName);
		
		
		// With notificationId as the request code, scheduling the same id again yields an equal
		// PendingIntent, so the new alarm replaces the old one and FLAG_UPDATE_CURRENT swaps in
		// the new extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_currentActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC_WAKEUP fires at that wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

		// Kept so that ClearNotifications() can cancel this alarm, also after a restart.
		SharedPreferences settings = m_currentActivity.getSharedPreferences(GA_SHARED_PREF, Context.MODE_PRIVATE);
		// A copy is made because the set returned by getStringSet must not be modified in place.
		Set<String> ids = new HashSet<String>(settings.getStringSet(NOTIFICATION_IDS, new HashSet<String>()));
		ids.add(String.valueOf(notificationId));
		// commit writes synchronously, so the id is stored before this method returns.
		settings.edit().putStringSet(NOTIFICATION_IDS, ids).commit();
	}

	/**
	 * A null okStr or cancelStr leaves that button off the dialog.
	 */
	protected void showDialog(String title, String message, final String okStr, final String cancelStr, final String callbackHandler, Boolean cancellable){
		AlertDialog.Builder alert = new AlertDialog.Builder(m_currentActivity).setMessage(message).setTitle(title);  
		
		
		
		
		if (okStr != null)
		{
			alert.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if (m_log)
	        				Log.d(TAG, "okStr clicked, sending msg back to : " + callbackHandler);
	        				UnityPlayer.UnitySendMessage(callbackHandler, "onDialogReturnedYes", "");
	                	}
	        });
		}
		
		if (cancelStr != null)
		{
			alert.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if (m_log)
	                		Log.d(TAG, "cancelStr clicked, sending msg back to : " + callbackHandler);
						UnityPlayer.UnitySendMessage(callbackHandler, "onDialogReturnedNo", "");
	                	}
					});
			
		}
		
		//init callback and cancellable
		alert.setCancelable(cancellable);
		// Back or an outside touch, allowed only when cancellable, sends the same
		// "onDialogReturnedNo" as the negative button.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			  public void onCancel(DialogInterface dialog) {
					if (m_log)
						Log.d(TAG, "cancel happens.");
	            	UnityPlayer.UnitySendMessage(callbackHandler, "onDialogReturnedNo", "");
			  }
			});
		
		AlertDialog dialog = alert.create();  
		dialog.show();
	}

	public void ClearNotifications(){
		
		if(m_log)
			Log.d(TAG, "ClearNotifications!");

		// Clear all shown notifications
		NotificationManager notificationManager = (NotificationManager) m_currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// Cancel the scheduled pending intent of each id that setNotification used

		AlarmManager alarmManager = (AlarmManager) m_currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_currentActivity, NativeReceiver.class);	
		// The intent carries no extras, yet it still matches the scheduled one, because
		// PendingIntent matching ignores extras; parseInt reverses the String.valueOf used when
		// the id was stored.
		for (String id : m_currentActivity.getSharedPreferences(GA_SHARED_PREF, Context.MODE_PRIVATE).getStringSet(NOTIFICATION_IDS, new HashSet<String>()))
			alarmManager.cancel(PendingIntent.getBroadcast(m_currentActivity, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT));		

	}

	public void ClearNotifications(int notificationId){
		
		if(m_log)
			Log.d(TAG, "ClearNotifications!");

		// Clear the shown notification with this id
		NotificationManager notificationManager = (NotificationManager) m_currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);

		// Cancel the scheduled pending intent for this id

		AlarmManager alarmManager = (AlarmManager) m_currentActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_currentActivity, NativeReceiver.class);	
		// This is the same matching rule as in the loop above: target NativeReceiver plus request
		// code notificationId.
		alarmManager.cancel(PendingIntent.getBroadcast(m_currentActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));		


	}

	public String GetInstallSource(){
		return m_source;
	}
	
	public String GetCurrentLanguage(){
		
		// Returns language and country joined by an underscore, such as "en_US".
		return m_currentActivity.getResources().getConfiguration().locale.toString();				
	}
	
	public String GetKeyHash(){
		
		String key = null;
		
		try {
			String pName = m_currentActivity.getApplicationContext().getPackageName();

			PackageInfo packageInfo = m_currentActivity.getPackageManager().getPackageInfo(pName, PackageManager.GET_SIGNATURES);

			// key is overwritten on each pass, so with several signatures the last one's hash is
			// returned; it stays null if any exception is caught.
			for (Signature signature : packageInfo.signatures) {

				MessageDigest messageDigest = MessageDigest.getInstance("SHA");

				messageDigest.update(signature.toByteArray());

				// "SHA" selects SHA-1, whose 20-byte digest encodes to 28 Base64 characters;
				// Base64.DEFAULT also appends a line break.
				key = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));

				if (m_log)
					Log.d(TAG, "Key Hash= " + key);
			}
		} catch (PackageManager.NameNotFoundException e) {

			Log.e(TAG, "GetKeyHash NameNotFoundException", e);
		} catch (NoSuchAlgorithmException e) {

			Log.e(TAG, "GetKeyHash NoSuchAlgorithmException", e);
		} catch (Exception e) {
			Log.e(TAG, "GetKeyHash Exception", e);
		}
		return key;		
	}
}
