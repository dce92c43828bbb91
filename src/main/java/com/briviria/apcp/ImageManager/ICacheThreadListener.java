/*
 * Told when an image request ends, with its id, result and path.
 */
package com.briviria.apcp.ImageManager;

public interface ICacheThreadListener {
    void onImageDone(String imageId, ImageCacheResult result, String path);
}
