/*
 * Stand-in for Google Play services' com.google.android.gms.common.Scopes (Play services are not
 * served on Maven Central): the scope URIs used here.
 */
package com.google.android.gms.common;

public final class Scopes {
    public static final String GAMES_LITE = "https://www.googleapis.com/auth/games_lite";
    public static final String DRIVE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";

    private Scopes() {
    }
}
