/*
 * Callbacks that WebRequest makes on its own calling thread: one when the status and headers
 * arrive, then one per chunk read.
 */
package com.briviria.apcp.request;

import java.util.List;
import java.util.Map;

public interface IWebRequestProgressListener {
    void onRequestStart(String url, long fileTotal, int responseCode, Map<String, List<String>> headerFields);

    void onRequestProgress(String url, long callbackTime, long newTotal);
}
