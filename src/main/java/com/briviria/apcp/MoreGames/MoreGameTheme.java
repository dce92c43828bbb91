/*
 * Holds the more-games theme: three image URLs and a content color parsed from JSON, plus the
 * local file paths once those images are cached. isImagesCached is the readiness test used by
 * MoreGameData and checks that all three files still exist on disk. The name getters derive cache
 * file names from the URLs, and cleanUpCache returns every field to its empty state.
 */
package com.briviria.apcp.MoreGames;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameTheme {
    /**
     * URLs come from the keys "headerImgP", "headerImgL" and "closeBtnUrl"; they are null until
     * setData runs.
     */
    public String headerPUrl,headerLUrl, closeBtnUrl;
    public int contentColor;

    /**
     * Local file paths, set by MoreGameData's cacheImages and null until each image is cached.
     */
    protected String closePath,headerPPath, headerLPath;
    public MoreGameTheme(){
        cleanUpCache();
    }

    /**
     * Throws JSONException when any of the four keys is missing, leaving the fields read so far
     * already set.
     */
    public void setData(JSONObject themeData) throws JSONException {
        closeBtnUrl = themeData.getString("closeBtnUrl");
        headerLUrl = themeData.getString("headerImgL");
        headerPUrl = themeData.getString("headerImgP");
        contentColor = Utilities.getColorFromArray(Utilities.castJsonArraytoIntArray(themeData.getJSONArray("contentColor")));
    }

    public void cleanUpCache()
    {
        closeBtnUrl = null;
        headerPUrl = null;
        headerLUrl = null;
        contentColor = 0;

        closePath = null;
        headerPPath = null;
        headerLPath = null;
    }

    /**
     * A path being set is not enough: a file deleted from disk makes this false, which makes
     * MoreGameData fetch the images again.
     */
    public boolean isImagesCached()
    {
        DeviceLog.debug("IsImageCahced?");
        if(closePath != null && headerPPath != null && headerLPath != null)
        {
            return  new File(closePath).exists()
                    && new File(headerPPath).exists()
                    && new File(headerLPath).exists();
        }

        return false;
    }

    public void setClosePath(String path) {
        closePath = path;
    }

    public void setHeaderLPath(String headerLPath) {
        this.headerLPath = headerLPath;
    }

    public void setHeaderPPath(String headerPPath) {
        this.headerPPath = headerPPath;
    }

    public String getClosePath() {
        return closePath;
    }

    public String getHeaderPPath() {
        return headerPPath;
    }

    public String getHeaderLPath() {
        return headerLPath;
    }
    /**
     * Last segment after "/", for example "x/y/close.png" gives "close.png"; trailing empty parts
     * are dropped by split, and a URL of "/" alone ends up returning null.
     */
    public String getCloseName(){
        if(closeBtnUrl == null)
            return null;
        try {
            String[] urlSplit = closeBtnUrl.split("/");
            return urlSplit[urlSplit.length - 1];
        }
        catch (Exception e){
            DeviceLog.exception("MoreGame getCloseName Error",e);
            return null;
        }
    }
    /**
     * Same derivation as getCloseName, applied to the portrait header URL.
     */
    public String getHeaderPName(){
        if(headerPUrl == null)
            return null;
        try {
            String[] urlSplit = headerPUrl.split("/");
            return urlSplit[urlSplit.length - 1];
        }
        catch (Exception e){
            DeviceLog.exception("MoreGame getHeaderPName Error",e);
            return null;
        }
    }
    /**
     * Same derivation as getCloseName, applied to the landscape header URL.
     */
    public String getHeaderLName(){
        if(headerLUrl == null)
            return null;
        try {
            String[] urlSplit = headerLUrl.split("/");
            return urlSplit[urlSplit.length - 1];
        }
        catch (Exception e){
            DeviceLog.exception("MoreGame getHeaderLName Error",e);
            return null;
        }
    }
}
