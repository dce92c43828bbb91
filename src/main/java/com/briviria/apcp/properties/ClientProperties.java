/*
 * Process-wide static store for what the game configures (application context, game id, custom id
 * and language, caching and orientation switches) and what the SDK learns at run time (session
 * token, special locations, version name, install referrer). The fields are plain statics with no
 * synchronization, read and written from whichever thread calls. getAppVersion and
 * getInstallReferrer read through the stored context, so setApplicationContext must come first.
 * Before that, the null context throws inside their try blocks, and they return null and ""
 * respectively.
 */
package com.briviria.apcp.properties;

import android.content.Context;

import com.briviria.apcp.log.DeviceLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the game gives the SDK, and what the SDK learns about this install.
 */
public class ClientProperties {
    /**
     * Kept for the life of the process. Utilities.openUrl starts activities from it with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context _applicationContext;
    private static String _gameId;
    private static String _sessionToken;
    /**
     * Starts as an empty list, so getSpecialLocations returns a list rather than null until
     * setSpecialLocations is handed null.
     */
    private static List<String> _specialLocations = new ArrayList<>();
    private static String _customId;
    private static String _customLang;
    private static boolean _autoCacheMoreGame = false;
    /**
     * Auto-caching of both kinds stays off until the game turns it on.
     */
    private static boolean _autoCacheInterstitial = false;
    private static boolean _moreGameCachedOnStartOnly = false;
    /**
     * Both orientations count as supported until the game says otherwise.
     */
    private static boolean _supportLandscape = true;
    private static boolean _supportPortrait = true;

    public static Context getApplicationContext() {
        return _applicationContext;
    }

    public static void setApplicationContext(Context context) {
        _applicationContext = context;
    }

    public static String getGameId() {
        return _gameId;
    }

    public static void setGameId(String gameId) {
        _gameId = gameId;
    }

    /**
     * The game's version name, or null when the package can't be read.
     */
    public static String getAppVersion() {
        try {
            // versionName comes from the package's own PackageInfo. A NameNotFoundException, or
            // the NullPointerException from a missing context, falls into the catch below.
            return _applicationContext.getPackageManager().getPackageInfo(_applicationContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DeviceLog.exception("ClientProperties::getAppVersion", e);
            return null;
        }
    }

    public static String getSessionToken() {
        return _sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        _sessionToken = sessionToken;
    }

    public static List<String> getSpecialLocations() {
        // Returns the stored list itself, so a caller that changes it changes the shared state.
        return _specialLocations;
    }

    public static void setSpecialLocations(List<String> specialLocations) {
        _specialLocations = specialLocations;
    }

    /**
     * The referrer that CampaignTrackingReceiver stored in "apcpInstallData", or "" when none was
     * stored.
     */
    public static String getInstallReferrer() {
        try {
            // openFileInput reads from the app's private files directory. When the file is absent
            // it throws FileNotFoundException, and the catch turns that into "".
            FileInputStream fis = _applicationContext.openFileInput("apcpInstallData");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at the end of the file.
            while ((read = fis.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            fis.close();
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCustomId() {
        return _customId;
    }

    public static void setCustomId(String customId) {
        _customId = customId;
    }

    public static String getCustomLang() {
        return _customLang;
    }

    public static void setCustomLang(String customLang) {
        _customLang = customLang;
    }

    public static boolean isAutoCacheMoreGame() {
        return _autoCacheMoreGame;
    }

    public static void setAutoCacheMoreGame(boolean autoCache) {
        _autoCacheMoreGame = autoCache;
    }

    public static boolean isAutoCacheInterstitial() {
        return _autoCacheInterstitial;
    }

    public static void setAutoCacheInterstitial(boolean autoCache) {
        _autoCacheInterstitial = autoCache;
    }

    public static boolean isMoreGameCachedOnStartOnly() {
        return _moreGameCachedOnStartOnly;
    }

    public static void setMoreGameCachedOnStartOnly(boolean onStartOnly) {
        _moreGameCachedOnStartOnly = onStartOnly;
    }

    public static boolean isSupportLandscape() {
        return _supportLandscape;
    }

    public static void setSupportLandscape(boolean support) {
        _supportLandscape = support;
    }

    public static boolean isSupportPortrait() {
        return _supportPortrait;
    }

    public static void setSupportPortrait(boolean support) {
        _supportPortrait = support;
    }
}
