/*
 * Turns one orientation object of the interstitial reply into Rects and Points.
 */
package com.briviria.apcp.Interstitial;

import android.graphics.Point;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sizes and offsets of one orientation's interstitial, in frame image pixels. Each is a [x, y] or
 * [width, height] array in the data.
 */
public class InterstitialPositionData {
    public Rect frameSize, frameBtnSize, closeSize, contentSize;
    public Point frameOffset, frameBtnOffset, closeOffset, contentOffset;

    public InterstitialPositionData(JSONObject data) throws JSONException {
        // All eight keys are required. A missing key or an array shorter than two throws
        // JSONException, which fails the whole InterstitialData.
        frameSize = size(data.getJSONArray("frameSize"));
        frameBtnSize = size(data.getJSONArray("frameBtnSize"));
        closeSize = size(data.getJSONArray("closeSize"));
        contentSize = size(data.getJSONArray("contentSize"));
        frameOffset = offset(data.getJSONArray("frameOffset"));
        frameBtnOffset = offset(data.getJSONArray("frameBtnOffset"));
        closeOffset = offset(data.getJSONArray("closeOffset"));
        contentOffset = offset(data.getJSONArray("contentOffset"));
    }

    private static Rect size(JSONArray value) throws JSONException {
        // e.g. [120, 120] gives Rect(0, 0, 120, 120), so width() and height() equal the pair.
        return new Rect(0, 0, value.getInt(0), value.getInt(1));
    }

    private static Point offset(JSONArray value) throws JSONException {
        return new Point(value.getInt(0), value.getInt(1));
    }
}
