package com.briviria.apcp.Analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * BroadcastReceiver that extracts the "referrer" extra from the received intent and stores it
 * within the app's private data folder as a simple file named "apcpInstallData", and in the
 * preference GA_SHARED_PREF / REFERRER_SOURCE.
 */
public final class CampaignTrackingReceiver extends BroadcastReceiver 
{
	public void onReceive(Context context, Intent intent) 
	{
		try 
		{
			String referrerString = intent.getStringExtra("referrer");
			Log.i("APCPromo", "Receiver Received: " + referrerString);
			
			// Read before the file is opened, so a broadcast without a referrer leaves the stored one.
			byte[] referrerBytes = referrerString.getBytes();
			// MODE_PRIVATE replaces any earlier file, so only the latest referrer is kept.
			try (FileOutputStream fos = context.openFileOutput("apcpInstallData", Context.MODE_PRIVATE))
			{
				fos.write( referrerBytes );
				fos.flush();
			}
			// XplorePlugin.GetInstallSource reads the same referrer from this preference.
			context.getSharedPreferences("GA_SHARED_PREF", Context.MODE_PRIVATE).edit().putString("REFERRER_SOURCE", referrerString).commit();
		} 
		catch (Exception e) 
		{
			// Any failure, including a missing referrer extra, is only logged, so onReceive never
			// throws.
			Log.e("APCPromo", "CampaignTrackingReceiver::Error storing install campaign." + e);
		}
	}
}
