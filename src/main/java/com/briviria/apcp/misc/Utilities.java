/*
 * Static helpers shared by the SDK: opening a URL in another app through the context held by
 * ClientProperties, posting work to the main thread, and turning JSON integer arrays into packed
 * colour ints. When setApplicationContext has not run, the context is null, so startActivity
 * throws inside the try and openUrl logs the exception and returns false.
 */
package com.briviria.apcp.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;

import org.json.JSONArray;
import org.json.JSONException;

public class Utilities {
    /**
     * Opens the URL with whatever handles it. True only when something opened it: with nothing to
     * handle it, startActivity throws. (No resolveActivity check first: from Android 11 on it can't
     * see other apps without a queries entry in the manifest.)
     */
    public static boolean openUrl(String url) {
        if (url == null || url.isEmpty())
            return false;
        Context context = ClientProperties.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context is the application's, not an activity's, and starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DeviceLog.exception("openUrl: " + url, e);
            return false;
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // Each call makes a new Handler on the main looper, and the runnable runs later, after the
        // main thread's current work, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * [r, g, b] or [r, g, b, a], each 0 to 255.
     */
    public static int getColorFromArray(int[] color) {
        // A three-element array is fully opaque: [255, 0, 0] gives 0xFFFF0000. An array of fewer
        // than three elements throws ArrayIndexOutOfBoundsException.
        int alpha = color.length > 3 ? color[3] : 255;
        return Color.argb(alpha, color[0], color[1], color[2]);
    }

    public static int[] castJsonArraytoIntArray(JSONArray array) throws JSONException {
        int[] result = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // A non-numeric element makes getInt throw JSONException, and an empty array gives an
            // empty int[].
            result[i] = array.getInt(i);
        }
        return result;
    }
}
