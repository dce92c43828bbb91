/*
 * Builds analytics message bodies for more-game and interstitial view and click events and passes
 * each one to AnalyticsThread.addNewOperation. That call queues the body for a background thread,
 * which POSTs it and retries on failure. Callers need no setup.
 */
package com.briviria.apcp.Analytics;

import com.briviria.apcp.requestcontent.RequestContentCreator;

// This class is the interface class to the Analytics.  No setting up for this class to work.
public class AnalyticsManager {
    /**
     * The timestamp is taken when the event is reported, as epoch milliseconds in decimal. Retries
     * by the analytics thread resend the same body, so they keep this original time.
     */
    public static void sendMoreGameViewEvent(String gameId) {
        long currentTime = System.currentTimeMillis();
        String msgBody = RequestContentCreator.getAnalyticsMoreGameView(String.valueOf(currentTime), gameId);
        AnalyticsThread.addNewOperation(msgBody);
    }

    public static void sendMoreGameClickEvent(String gameId, String advertiseId) {
        long currentTime = System.currentTimeMillis();
        String msgBody = RequestContentCreator.getAnalyticsMoreGameClick(String.valueOf(currentTime), gameId,
                advertiseId);
        AnalyticsThread.addNewOperation(msgBody);
    }

    public static void sendInterstitialViewEvent(String gameId, String interstitialId, String actionLocationKey) {
        long currentTime = System.currentTimeMillis();
        String msgBody = RequestContentCreator.getAnalyticsInterstitialView(String.valueOf(currentTime), gameId,
                interstitialId, actionLocationKey);
        AnalyticsThread.addNewOperation(msgBody);
    }

    public static void sendInterstitialClickEvent(String gameId, String interstitialId, String actionLocationKey) {
        long currentTime = System.currentTimeMillis();
        String msgBody = RequestContentCreator.getAnalyticsInterstitialClick(String.valueOf(currentTime), gameId,
                interstitialId, actionLocationKey);
        AnalyticsThread.addNewOperation(msgBody);
    }
}
