/*
 * Stores the game's application context, id and listener, then starts initialisation. The listener
 * kept here is the one every SDK part reads through getListener.
 */
package com.briviria.apcp;

import android.content.Context;

import com.briviria.apcp.configuration.InitializeThread;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;

/**
 * The game's start call. The other settings are given through ClientProperties, SdkProperties and
 * the managers before it.
 */
public class APCPromo {
    private static IAPCPromoListener _listener;

    public static void initialize(Context context, String gameId, IAPCPromoListener listener) {
        // The application context is stored, not the context that was passed in.
        ClientProperties.setApplicationContext(context.getApplicationContext());
        ClientProperties.setGameId(gameId);
        _listener = listener;
        // The listener is set before initialisation starts, so an init result from it can reach
        // the game.
        InitializeThread.initialize();
    }

    public static IAPCPromoListener getListener() {
        return _listener;
    }

    public static void sendToInitListener(final boolean success, final String errorMessage) {
        // Without a listener the result is dropped. Otherwise it is posted to the UI thread.
        if (_listener == null)
            return;
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _listener.onInitialized(success, errorMessage);
            }
        });
    }
}
