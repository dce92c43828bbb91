/*
 * Tests SDK initialization against the local server, first through initialize() and then by
 * stepping the InitializeThread states by hand. An InitializeStateInitialization's execute()
 * returns a retry state six times. On the seventh call it returns an error state when the server
 * sent an error reply, and a network-error state when no JSON came back. The network-error state
 * blocks until a connectivity broadcast reports a connection, and then hands back the same
 * initialization step so that it can start over.
 */
package com.briviria.apcp.configuration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.briviria.apcp.PromoTestBase;
import com.briviria.apcp.configuration.InitializeThread.*;
import com.briviria.apcp.device.AdvertisingId;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.SessionTokenRequestContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public class InitializeThreadTest extends PromoTestBase {
    @Test
    public void initializeKeepsTokenAndLocations() throws Exception {
        // With interstitial/main.json served, "main" becomes the only special location.
        write("interstitial/main.json", "{}");
        initialize("game1");
        assertEquals(Arrays.asList("init true null"), heard);
        assertTrue(SdkProperties.isInitialized());
        assertNotNull(ClientProperties.getSessionToken());
        assertEquals(Arrays.asList("main"), ClientProperties.getSpecialLocations());
    }

    @Test
    public void loopbackBaseUrlIsAnAdBlocker() throws Exception {
        // A base URL on localhost is refused as an ad blocker before any init request reaches the
        // server.
        SdkProperties.setBaseUrl(server.baseUrl().replace("0.0.0.0", "localhost"));
        initialize("game1");
        assertEquals(Arrays.asList("init false AD_BLOCKER_DETECTED"), heard);
        assertTrue(server.initBodies().isEmpty());
    }

    @Test
    public void errorRepliesAreReportedAndRetried() throws Exception {
        initialize("game1");
        // Without a game id, the server answers with an error reply instead of failing to connect,
        // so the steps end in the error state.
        ClientProperties.setGameId(null);
        InitializeStateInitialization initialization = new InitializeStateInitialization();
        for (int i = 0; i < 6; i++)
            assertTrue(initialization.execute() instanceof InitializeStateRetry);
        // once retries run out the game hears of the failure
        ((InitializeStateError) initialization.execute()).execute();
        // Two lines are expected because the successful init above already added one.
        waitFor(() -> heard.size() == 2);
        assertTrue(heard.toString(), heard.get(1).startsWith("init false Error Code: "));

        // A token the server never issued gets the server's error code 2.
        ClientProperties.setSessionToken("stale");
        SessionTokenRequestContent content = new SessionTokenRequestContent(SdkProperties.getMoreGamesUrl());
        content.makeRequest();
        assertEquals("Error Code: 2, Message: Unknown session token", content.getErrorMessage());
    }

    @Test
    public void spentRetriesWaitForConnectedEvent() throws Exception {
        // Fetched first, as initialize() does, so the steps don't wait out the advertising id's
        // retry delay.
        fetchAdId();
        // No JSON comes back from here, so every attempt throws.
        SdkProperties.setBaseUrl(server.baseUrl() + "files/");
        InitializeStateInitialization initialization = new InitializeStateInitialization();
        for (int i = 0; i < 6; i++)
            assertTrue(initialization.execute() instanceof InitializeStateRetry);
        InitializeStateNetworkError networkError = (InitializeStateNetworkError) initialization.execute();

        // execute() blocks until it sees a connection, so it runs on another thread. The test sets
        // a connected Wi-Fi network and keeps broadcasting CONNECTIVITY_ACTION while idling the
        // main looper, where the receiver runs.
        CompletableFuture<Object> next = CompletableFuture.supplyAsync(networkError::execute);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> {
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            return next.isDone();
        });
        // The network-error state returns the very initialization object it came from.
        assertSame(initialization, next.get());
    }

    private void fetchAdId() throws Exception {
        AdvertisingId.init(context);
        waitFor(AdvertisingId::isAdvertisingIdDone);
    }
}
