/*
 * Built from one location's server reply, it decides which image URLs to fetch, caches them
 * through ImageManager and reports once to the SDK listener. On success it registers itself in
 * InterstitialManager, where the shown screen later finds it. Click and close open a URL and send
 * the click event, or tell the listener and cache the location again when auto-caching is on.
 */
package com.briviria.apcp.Interstitial;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.ImageManager.ICacheThreadListener;
import com.briviria.apcp.ImageManager.ImageCacheResult;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One location's interstitial: its data from the server, and the local paths of its images. The
 * close image is always cached, the frame and content of an orientation only when the game
 * supports it.
 */
public class InterstitialData {
    public String interstitialId;
    public String mActionLocationKey;
    public InterstitialPositionData portraitPosition;
    public InterstitialPositionData landscapePosition;
    public String deepLinkUrl, storeUrl, alternativeUrl;

    private final Map<String, String> mUrls = new HashMap<>();
    private final Map<String, String> mPaths = new HashMap<>();
    /**
     * Set once the single ready or error result has gone out. Image results after that are
     * ignored.
     */
    private boolean mIsResultSent = false;

    public InterstitialData(String locationKey, JSONObject data) throws JSONException {
        mActionLocationKey = locationKey;
        interstitialId = data.getString("interstitialId");
        portraitPosition = new InterstitialPositionData(data.getJSONObject("portrait"));
        landscapePosition = new InterstitialPositionData(data.getJSONObject("landscape"));
        // Each of these stays null when the reply lacks the key.
        deepLinkUrl = data.optString("deepLinkUrl", null);
        storeUrl = data.optString("storeUrl", null);
        alternativeUrl = data.optString("alternativeUrl", null);

        // mUrls is keyed by image name, and mPaths fills with the same keys, so their sizes match
        // once all are cached.
        mUrls.put("Close", data.getString("closeImg"));
        // With both orientations supported there are five images. getString throws JSONException
        // when a supported orientation's image is missing, which fails the whole construction.
        if (ClientProperties.isSupportLandscape()) {
            mUrls.put("FrameL", data.getString("frameImgL"));
            mUrls.put("ContentL", data.getString("contentImgL"));
        }
        if (ClientProperties.isSupportPortrait()) {
            mUrls.put("FrameP", data.getString("frameImgP"));
            mUrls.put("ContentP", data.getString("contentImgP"));
        }
    }

    public String getClosePath() {
        return mPaths.get("Close");
    }

    public String getFrameLPath() {
        return mPaths.get("FrameL");
    }

    public String getFramePPath() {
        return mPaths.get("FrameP");
    }

    public String getContentLPath() {
        return mPaths.get("ContentL");
    }

    public String getContentPPath() {
        return mPaths.get("ContentP");
    }

    /**
     * Caches every image; the listener hears once, when all are cached or at the first failure.
     */
    public void cacheImages() {
        // Images are requested one by one. One already cached reports at once on this thread, and
        // the rest report from download threads.
        for (final String name : mUrls.keySet()) {
            String url = mUrls.get(name);
            try {
                // The image id joins the interstitial id and the name, e.g.
                // Interstitial_sale_Close, so locations showing the same interstitial share its
                // downloads. The file name is the URL's last segment, e.g. close.png.
                String path = ImageManager.getInstance().findImageOperation("Interstitial_" + interstitialId + "_" + name, url,
                        url.substring(url.lastIndexOf('/') + 1), new ICacheThreadListener() {
                            @Override
                            public void onImageDone(String imageId, ImageCacheResult result, String path) {
                                onImageCached(name, result, path);
                            }
                        });
                // A non-null path means the image was already cached and its listener won't be
                // called, so the success is recorded here.
                if (path != null)
                    onImageCached(name, ImageCacheResult.SUCCESS, path);
            } catch (Exception e) {
                DeviceLog.exception("InterstitialData::cacheImages " + name, e);
                // Any exception from the request is reported as MALFORMED_URL, whatever its cause.
                onImageCached(name, ImageCacheResult.MALFORMED_URL, null);
            }
        }
    }

    /**
     * Completion counts distinct names in mPaths: with five URLs the fifth success publishes. The
     * first failure ends caching with an error.
     */
    private void onImageCached(String name, ImageCacheResult result, String path) {
        final String error;
        synchronized (this) {
            if (mIsResultSent)
                return;
            if (result == ImageCacheResult.SUCCESS) {
                mPaths.put(name, path);
                if (mPaths.size() < mUrls.size())
                    return;
                // Registered before the listener hears ready, so a show that follows
                // onInterstitialCachedReady finds the data.
                InterstitialManager.getInstance().mInterstitials.put(mActionLocationKey, this);
                error = null;
            } else {
                // e.g. "Interstitial_FrameL cache fail: NO_INTERNET".
                error = "Interstitial_" + name + " cache fail: " + result;
            }
            mIsResultSent = true;
        }
        if (APCPromo.getListener() == null)
            return;
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null)
                    APCPromo.getListener().onInterstitialCachedReady(mActionLocationKey);
                else
                    APCPromo.getListener().onInterstitialCachedError(mActionLocationKey, error);
            }
        });
    }

    /**
     * Tries the deep link, then the store URL, then the alternative URL, as a more-games click
     * does. The click event is sent only if the first or second one opens.
     */
    public void clickOnInterstitial() {
        // || short-circuits, so the store URL is tried only when the deep link did not open.
        if (Utilities.openUrl(deepLinkUrl) || Utilities.openUrl(storeUrl))
            AnalyticsManager.sendInterstitialClickEvent(ClientProperties.getGameId(), interstitialId, mActionLocationKey);
        else
            Utilities.openUrl(alternativeUrl);
    }

    public void closeInterstitial() {
        if (APCPromo.getListener() != null) {
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    APCPromo.getListener().onInterstitialClosed(mActionLocationKey);
                }
            });
        }
        // With auto-caching, closing fetches the location again, and its entry in mInterstitials
        // is replaced once the new images are all cached.
        if (ClientProperties.isAutoCacheInterstitial())
            InterstitialManager.getInstance().cacheInterstitial(mActionLocationKey);
    }
}
