/*
 * Static reads of the OS version, advertising id, connectivity and screen size. All but the first
 * two need ClientProperties to hold the application context.
 */
package com.briviria.apcp.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.briviria.apcp.properties.ClientProperties;

// What the SDK reads about the device, through the application context.
public class Device {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAdvertisingTrackingId() {
        // null until AdvertisingId's fetch has found an id.
        return AdvertisingId.getAdvertisingTrackingId();
    }

    public static boolean isActiveNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ClientProperties.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which is reported as not connected.
        return info != null && info.isConnected();
    }

    public static int getScreenWidth() {
        // In pixels, read from the application's resources when called.
        return ClientProperties.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ClientProperties.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
