/*
 * Stops the same image being downloaded twice. findImageOperation returns a cached path, joins a
 * running download or starts an ImageCacheThread. onImageCachedResult stores the path on success
 * and tells every waiting listener. Both maps are guarded by the instance lock, and listeners are
 * called outside it.
 */
package com.briviria.apcp.ImageManager;

import com.briviria.apcp.properties.ClientProperties;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the images cached in this run, by image id, in the app's cache folder. An image that is
 * asked for while it downloads gets one download, and each asker hears its result.
 */
public class ImageManager {
    private static ImageManager _instance;
    /**
     * Paths of successful downloads by image id. The map lives only in memory, so a new process
     * downloads again.
     */
    private final Map<String, String> _cachedPaths = new HashMap<>();
    private final Map<String, List<ICacheThreadListener>> _pending = new HashMap<>();

    /**
     * Lazy creation under the class lock, so two threads can't make two instances.
     */
    public static synchronized void init() {
        if (_instance == null)
            _instance = new ImageManager();
    }

    public static ImageManager getInstance() {
        init();
        return _instance;
    }

    /**
     * Returns the local path when the image is cached already. Otherwise it starts caching it and
     * returns null, and the listener hears the result.
     */
    public String findImageOperation(String imageId, String url, String fileName, ICacheThreadListener listener) throws JSONException {
        synchronized (this) {
            String path = _cachedPaths.get(imageId);
            // A path whose file has since been deleted is ignored, and the image is downloaded
            // again.
            if (path != null && new File(path).exists())
                return path;
            List<ICacheThreadListener> listeners = _pending.get(imageId);
            // A download for this id is already running, so this listener just waits for its
            // result.
            if (listeners != null) {
                listeners.add(listener);
                return null;
            }
            listeners = new ArrayList<>();
            listeners.add(listener);
            _pending.put(imageId, listeners);
        }
        // The download starts outside the lock, so setting up the thread doesn't block other
        // lookups.
        File folder = new File(ClientProperties.getApplicationContext().getCacheDir(), "apcp");
        folder.mkdirs();
        ImageCacheThread thread = new ImageCacheThread();
        // The file name carries the image id, so two images whose URLs end alike keep a file each.
        thread.setContent(url, fileName == null ? null : new File(folder, imageId + "_" + fileName).getAbsolutePath(), imageId);
        thread.start();
        return null;
    }

    public void onImageCachedResult(String imageId, ImageCacheResult result, String path) {
        List<ICacheThreadListener> listeners;
        // Storing the path and removing the pending list under one lock means a later lookup
        // either finds the path or starts a fresh download, and never joins a list that is already
        // finished. After a failure the next request retries.
        synchronized (this) {
            if (result == ImageCacheResult.SUCCESS)
                _cachedPaths.put(imageId, path);
            listeners = _pending.remove(imageId);
        }
        if (listeners == null)
            return;
        // Listeners run on the reporting thread, outside the lock, so they can call back into
        // findImageOperation.
        for (ICacheThreadListener listener : listeners) {
            listener.onImageDone(imageId, result, path);
        }
    }
}
