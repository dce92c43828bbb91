/*
 * Callbacks the game implements. Ready or error comes for each cache request and closed for each
 * shown screen, and the interstitial calls carry their location key.
 */
package com.briviria.apcp;

/**
 * What the game hears from the SDK. Every call arrives on the UI thread.
 */
public interface IAPCPromoListener {
    void onInitialized(boolean success, String errorMessage);

    void onMoreGamesCachedReady();

    void onMoreGamesCachedError(String errorMessage);

    void onMoreGamesClosed();

    void onInterstitialCachedReady(String locationKey);

    void onInterstitialCachedError(String locationKey, String errorMessage);

    void onInterstitialClosed(String locationKey);
}
