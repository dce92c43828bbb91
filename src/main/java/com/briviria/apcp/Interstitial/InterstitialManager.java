/*
 * Fetches each special location's interstitial data on a background task, hands it to
 * InterstitialData for image caching, and opens InterstitialActivity for a location.
 * mInterstitials is written from download threads and read when showing, hence a concurrent map.
 * determineLocations must run before cacheAllInterstitials, or there are no locations to cache.
 */
package com.briviria.apcp.Interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.RequestContentCreator;
import com.briviria.apcp.requestcontent.SessionTokenRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton holding the interstitial of each special location.
 */
public class InterstitialManager {
    static protected InterstitialManager mInstance = null;

    // A location's data is kept once all its images are cached.
    final Map<String, InterstitialData> mInterstitials = new ConcurrentHashMap<>();
    private List<String> mLocations = new ArrayList<>();
    private int mAnimationType;

    public static InterstitialManager getInstance() {
        if (mInstance == null) {
            mInstance = new InterstitialManager();
        }
        return mInstance;
    }

    public void setAnimationType(int type) {
        mAnimationType = type;
    }

    public int getAnimationType() {
        return mAnimationType;
    }

    // The locations are the special locations of the last init reply.
    public void determineLocations() {
        // A copy, so later changes to the ClientProperties list don't alter the locations being
        // walked.
        mLocations = new ArrayList<>(ClientProperties.getSpecialLocations());
    }

    public void cacheAllInterstitials() {
        // Each location gets its own task, so one failure doesn't stop the others.
        for (String locationKey : mLocations) {
            cacheInterstitial(locationKey);
        }
    }

    /**
     * Fetches the location's data off the calling thread, then caches its images. A failure goes
     * to the listener.
     */
    public void cacheInterstitial(final String locationKey) {
        // AsyncTask.execute uses the shared serial executor, so the location fetches run one after
        // another.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    // The anonymous subclass supplies a body built from this location key and the
                    // request's timeStamp.
                    SessionTokenRequestContent content = new SessionTokenRequestContent(SdkProperties.getInterstitialUrl()) {
                        @Override
                        protected String getBody() {
                            return RequestContentCreator.getInterstitialContent(this.timeStamp, locationKey);
                        }
                    };
                    content.makeRequest();
                    error = content.getErrorMessage();
                    // On success InterstitialData takes over caching and its own report, and
                    // returning skips the error report below.
                    if (error == null) {
                        new InterstitialData(locationKey, content.getData()).cacheImages();
                        return;
                    }
                } catch (Exception e) {
                    DeviceLog.exception("InterstitialManager::cacheInterstitial " + locationKey, e);
                    // An exception without a message gives null as the error text.
                    error = e.getMessage();
                }
                final String errorMessage = error;
                if (APCPromo.getListener() != null) {
                    Utilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            APCPromo.getListener().onInterstitialCachedError(locationKey, errorMessage);
                        }
                    });
                }
            }
        });
    }

    public InterstitialData getInterstitialDataFromLocationKey(String locationKey) {
        // null until all the location's images are cached.
        return mInterstitials.get(locationKey);
    }

    public void showInterstitial(String locationKey) {
        Context context = ClientProperties.getApplicationContext();
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("locationKey", locationKey);
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
