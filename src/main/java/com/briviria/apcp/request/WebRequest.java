/*
 * Wraps HttpURLConnection for one blocking request. connect applies the timeouts, method and
 * headers, writes an optional UTF-8 body, reads the status into _responseCode and notifies the
 * listener. copy then streams the reply body and reports the running byte count after each chunk.
 * makeRequest buffers the whole reply as a string, while makeStreamRequest writes into the
 * caller's stream. setBody and setProgressListener take effect only when called before either make
 * method, and both make methods block the calling thread until the body is read.
 */
package com.briviria.apcp.request;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request. makeRequest returns the reply body whatever its status; makeStreamRequest
 * writes the body to a stream and throws for an error status.
 */
public class WebRequest {
    private final URL _url;
    private final String _method;
    private final Map<String, List<String>> _headers;
    private final int _connectTimeout;
    private final int _readTimeout;
    private String _body;
    /**
     * Stays -1 until connect has read a status line.
     */
    private int _responseCode = -1;
    private IWebRequestProgressListener _progressListener;

    public WebRequest(String url, String method, Map<String, List<String>> headers) throws MalformedURLException {
        // Both timeouts default to 30000 ms, which is 30 seconds.
        this(url, method, headers, 30000, 30000);
    }

    public WebRequest(String url, String method, Map<String, List<String>> headers, int connectTimeout, int readTimeout) throws MalformedURLException {
        // new URL rejects a malformed string or an unknown protocol with MalformedURLException
        // before any network work.
        _url = new URL(url);
        _method = method;
        _headers = headers;
        _connectTimeout = connectTimeout;
        _readTimeout = readTimeout;
    }

    public void setBody(String body) {
        _body = body;
    }

    public void setProgressListener(IWebRequestProgressListener listener) {
        _progressListener = listener;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    public String makeRequest() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpURLConnection connection = connect();
        // For 400 and above, getInputStream would throw, so the error stream is read instead.
        // getErrorStream may return null, which copy treats as an empty body, giving "".
        copy(_responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream(), out);
        return out.toString("UTF-8");
    }

    public long makeStreamRequest(OutputStream out) throws IOException {
        HttpURLConnection connection = connect();
        if (_responseCode >= 400) {
            // The body is not read, so the caller sees only an IOException naming the status and
            // URL, such as "HTTP 404 for " followed by the URL.
            connection.disconnect();
            throw new IOException("HTTP " + _responseCode + " for " + _url);
        }
        return copy(connection.getInputStream(), out);
    }

    private HttpURLConnection connect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
        connection.setConnectTimeout(_connectTimeout);
        connection.setReadTimeout(_readTimeout);
        connection.setRequestMethod(_method);
        if (_headers != null) {
            for (Map.Entry<String, List<String>> header : _headers.entrySet()) {
                // Every value in a header's list goes through addRequestProperty, so a key with
                // two values sends both rather than the second replacing the first.
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
        }
        if (_body != null) {
            // setDoOutput must come before getOutputStream, and the body is fully written and
            // closed before the response code is requested.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(_body.getBytes("UTF-8"));
            os.close();
        }
        // getResponseCode sends the request if it has not been sent yet and blocks until the
        // status line arrives or the read timeout expires.
        _responseCode = connection.getResponseCode();
        if (_progressListener != null) {
            // getContentLength gives -1 when the server sends no length, so fileTotal can be -1.
            _progressListener.onRequestStart(_url.toString(), connection.getContentLength(), _responseCode, connection.getHeaderFields());
        }
        return connection;
    }

    private long copy(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        if (in == null) {
            // A null stream, such as an absent error stream, counts as zero bytes.
            return total;
        }
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
            if (_progressListener != null) {
                // The total is reported after every chunk of up to 4096 bytes. A 10000-byte body
                // read in full buffers gives 4096, 8192 and then 10000.
                _progressListener.onRequestProgress(_url.toString(), SystemClock.elapsedRealtime(), total);
            }
        }
        // The input stream is closed once end of stream is reached; the connection is never
        // disconnected here.
        in.close();
        return total;
    }
}
