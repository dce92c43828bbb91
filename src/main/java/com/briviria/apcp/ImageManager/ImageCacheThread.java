/*
 * Downloads one file from a source URL to a target path on its own thread and reports the outcome
 * to ImageManager through setResult. setContent must be called before start(). run first checks
 * the image id, source, target and network, in that order. It then streams the response body into
 * the target file, truncating any file already there. A download that fails after the file was
 * opened deletes that file, so a failed download leaves no partial image behind.
 */
package com.briviria.apcp.ImageManager;

import android.os.SystemClock;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.request.IWebRequestProgressListener;
import com.briviria.apcp.request.WebRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//ImageCacheThread is a background thread to download and cache the content
public class ImageCacheThread extends Thread {
    protected String source;
    protected String target;
    protected String imageId;
    protected long startTime;
    /**
     * Filled from the size announced when the request starts; nothing in this class reads it.
     */
    protected long fileTotal;
    protected File targetFile;

    /**
     * Both timeouts are in milliseconds and are passed unchanged to every WebRequest.
     */
    private static int _connectTimeout = 30000;
    private static int _readTimeout = 30000;

    /**
     * Null arguments are accepted here; run turns a null into a failure result instead of starting
     * a download.
     */
    public void setContent(String source, String target, String imageId) {
        this.source = source;
        this.target = target;
        this.imageId = imageId;
    }

    @Override
    public void run() {
        // The first missing value decides the result. A null id is replaced with "Unknown" so the
        // manager always receives a non-null id.
        if (imageId == null) {
            imageId = "Unknown";
            setResult(ImageCacheResult.MALFORM_IMAGEID);
            return;
        } else {
            if (source == null) {
                setResult(ImageCacheResult.MALFORMED_URL);
                return;
            }

            if (target == null) {
                setResult(ImageCacheResult.MALFORM_TARGET);
                return;
            }

            if (!Device.isActiveNetworkConnected()) {
                setResult(ImageCacheResult.NO_INTERNET);
                return;
            }

            // in this version, we're not storing these data
            startTime = SystemClock.elapsedRealtime();
            targetFile = new File(target);

            // Passing false truncates any existing file at target instead of appending to it. The
            // stream is closed on every path, before a failed download's file is deleted.
            try (FileOutputStream stream = new FileOutputStream(targetFile, false)) {
                // A start of 0 adds no Range header, so the whole file is fetched from its first
                // byte.
                WebRequest webRequest = getWebRequest(source, 0, _connectTimeout, _readTimeout);

                // Only the start callback is used, to keep the announced total size; progress
                // callbacks are ignored.
                webRequest.setProgressListener(new IWebRequestProgressListener() {
                    @Override
                    public void onRequestStart(String url, long fileTotal, int responseCode, Map<String, List<String>> headerFields) {
                        // getting the file total size
                        ImageCacheThread.this.fileTotal = fileTotal;
                    }

                    @Override
                    public void onRequestProgress(String url, long callbackTime, long newTotal) {
                    }
                });
                webRequest.makeStreamRequest(stream);
                stream.close();
                setResult(ImageCacheResult.SUCCESS);
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so its catch must come before the
                // IOException one. This path does not delete the target file.
                DeviceLog.exception("Couldn't create target file", e);
                setResult(ImageCacheResult.FILE_NOT_FOUND);
            } catch (MalformedURLException e) {
                // malformed URL
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                DeviceLog.exception("Malformed URL", e);
                setResult(ImageCacheResult.MALFORMED_URL);
            } catch (IOException e) {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                DeviceLog.exception("Couldn't request stream", e);
                setResult(ImageCacheResult.FILE_IO_ERROR);
            }
        }
    }

    /**
     * localPath is the absolute path of the target only on SUCCESS and an empty string for every
     * other result.
     */
    protected void setResult(ImageCacheResult result) {
        long endTime = SystemClock.elapsedRealtime();
        long totalTime = endTime - startTime;
        String localPath = result == ImageCacheResult.SUCCESS ? targetFile.getAbsolutePath() : "";
        ImageManager.getInstance().onImageCachedResult(imageId, result, localPath);
    }

    /**
     * When start is above zero, a Range header asks for the rest of the file. For example, start
     * 1024 sends "bytes=1024-", which resumes at byte 1024.
     */
    private WebRequest getWebRequest(String source, long start, int connectTimeout, int readTimeout) throws MalformedURLException {
        Map<String, List<String>> headers = new HashMap<>();
        if (start > 0) {
            List<String> rangeValue = new ArrayList<>(Arrays.asList("bytes=" + start + "-"));
            headers.put("Range", rangeValue);
        }
        return new WebRequest(source, "GET", headers, connectTimeout, readTimeout);
    }
}
