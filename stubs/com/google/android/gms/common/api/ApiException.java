/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.ApiException (Play services
 * are not served on Maven Central): the failure a stand-in task carries, with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    /**
     * Takes a bare code here; the real constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super("Status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
