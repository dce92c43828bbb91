/*
 * Base class of the promotion server requests. It holds the target URL, the time stamp of the
 * latest send and the error text of the latest reply. Subclasses call super.makeRequest first, so
 * every send gets a fresh time stamp and starts without an error.
 */
package com.briviria.apcp.requestcontent;

import org.json.JSONException;

import java.io.IOException;

/**
 * Base of a request to the promotion server. makeRequest stamps the time and clears the error; a
 * subclass sends the request and sets error when the reply reports a failure.
 */
public class RequestContent {
    protected String url;
    protected String baseUrl;
    protected String timeStamp;
    protected String error;

    public RequestContent(String baseUrl) {
        this.baseUrl = baseUrl;
        this.url = baseUrl;
    }

    public void makeRequest() throws IOException, JSONException {
        // Milliseconds since the epoch, as a decimal string.
        this.timeStamp = String.valueOf(System.currentTimeMillis());
        this.error = null;
    }

    public String getErrorMessage() {
        return error;
    }
}
