/*
 * getLaunchIntentForPackage finds this app's own launcher activity, so the tapped notification
 * always opens the game itself, and a missing key is passed on as null.
 */
package com.briviria.plugins.xplore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened by a tapped local notification. It opens the game carrying the notification's "key"
 * extra, and finishes.
 */
public class NativeNotification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String key = getIntent().getStringExtra("key");
		Log.d(XplorePlugin.TAG, "NativeNotification key: " + key);

		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// launch is null when the package declares no launcher activity. Then nothing opens, and
		// the activity only finishes.
		if (launch != null) {
			launch.putExtra("key", key);
			startActivity(launch);
		}
		finish();
	}
}
