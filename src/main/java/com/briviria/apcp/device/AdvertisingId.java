/*
 * Holds the advertising id fetched on a background thread, so callers can check that the fetch is
 * done before reading the id.
 */
package com.briviria.apcp.device;

import android.content.Context;

import com.briviria.apcp.log.DeviceLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id off the calling thread. It is done once a fetch has ended, whether
 * an id was found or not; a later fetch replaces the id when it ends.
 */
public class AdvertisingId {
    private static String _advertisingTrackingId = null;
    private static volatile boolean _advertisingIdDone = false;

    public static void init(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    _advertisingTrackingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    DeviceLog.exception("Couldn't get the advertising id", e);
                }
                // Written after the id, so a reader that sees true through this volatile flag also
                // sees the id stored before it.
                _advertisingIdDone = true;
            }
        };
        thread.setName("APCPAdvertisingIdThread");
        thread.start();
    }

    public static boolean isAdvertisingIdDone() {
        return _advertisingIdDone;
    }

    public static String getAdvertisingTrackingId() {
        return _advertisingTrackingId;
    }
}
