/*
 * Static SDK settings: a fixed version name, an initialized flag, and the server base URL from
 * which the init, more-games, interstitial and analytics endpoints are built. Each endpoint getter
 * is a plain concatenation of the base and a path segment, so setBaseUrl has to run before any of
 * them is used.
 */
package com.briviria.apcp.properties;

/**
 * The SDK's own settings. Every server URL is made from one base URL, which the game sets.
 */
public class SdkProperties {
    private static final String VERSION_NAME = "1.0.0";
    private static String _baseUrl;
    private static boolean _initialized = false;

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static boolean isInitialized() {
        return _initialized;
    }

    public static void setInitialized(boolean initialized) {
        _initialized = initialized;
    }

    /**
     * The base URL ends with a slash, e.g. "http://promo.example/api/".
     */
    public static void setBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
    }

    public static String getDefaultUrl() {
        return _baseUrl;
    }

    public static String getInitUrl() {
        return _baseUrl + "init";
    }

    public static String getMoreGamesUrl() {
        return _baseUrl + "moregames";
    }

    public static String getInterstitialUrl() {
        return _baseUrl + "interstitial";
    }

    public static String getAnalyticsUrl() {
        return _baseUrl + "analytics";
    }
}
