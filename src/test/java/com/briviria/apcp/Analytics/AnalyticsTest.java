/*
 * Tests of the analytics path against PromoTestBase's fake server. They check that the init body
 * carries the stored install referrer, the game id and the advertising id, and that queued events
 * reach the server in the order sent. A third test checks that an event sent with a stale session
 * token asks for six retries, then ends without the server ever recording it.
 */
package com.briviria.apcp.Analytics;

import static org.junit.Assert.*;

import android.content.Intent;

import com.briviria.apcp.PromoTestBase;
import com.briviria.apcp.device.AdvertisingId;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.requestcontent.RequestContentCreator;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalyticsTest extends PromoTestBase {
    @Test
    public void initBodyCarriesStoredReferrer() throws Exception {
        // An id fetched in an earlier test stays until this app's fetch ends.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        // init fetches the id asynchronously, so waitFor polls until the stored id equals the one
        // read directly.
        AdvertisingId.init(context);
        waitFor(() -> adId.equals(AdvertisingId.getAdvertisingTrackingId()));
        // Delivers the install-referrer broadcast by hand, so the receiver stores the referrer
        // that getInstallReferrer reads back into the init body.
        new CampaignTrackingReceiver().onReceive(context,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=promo"));
        initialize("game1");
        // The fake server keeps every init body it received; the first is the one this initialize
        // sent.
        JSONObject body = new JSONObject(server.initBodies().get(0));
        assertEquals("utm_source=promo", body.getString("referrer"));
        assertEquals("game1", body.getString("gameId"));
        assertEquals(adId, body.getString("deviceId"));
    }

    @Test
    public void eventsReachServerInOrder() throws Exception {
        initialize("game1");
        AnalyticsManager.sendMoreGameViewEvent("game1");
        AnalyticsManager.sendMoreGameClickEvent("game1", "game2");
        AnalyticsManager.sendInterstitialViewEvent("game1", "i1", "main");
        AnalyticsManager.sendInterstitialClickEvent("game1", "i1", "main");
        // Events are sent off the test thread, so the test waits until all four bodies have
        // arrived before reading them.
        waitFor(() -> server.analyticsBodies().size() == 4);
        List<String> events = new ArrayList<>();
        for (String body : server.analyticsBodies()) {
            JSONObject event = new JSONObject(body);
            // Reduces each body to its type and action, such as "moregame view".
            events.add(event.getString("type") + " " + event.getString("action"));
        }
        assertEquals(Arrays.asList("moregame view", "moregame click", "interstitial view", "interstitial click"), events);
    }

    @Test
    public void refusedEventIsRetriedThenDropped() throws Exception {
        ClientProperties.setSessionToken("stale");
        // The inner operation needs an enclosing AnalyticsThread, created here only to hold it, so
        // that execute can be called directly on the test thread.
        AnalyticsThread.AnalyticsObjectOperation operation = new AnalyticsThread().new AnalyticsObjectOperation(
                RequestContentCreator.getAnalyticsMoreGameView("1", "game1"));
        for (int i = 0; i < 6; i++)
            assertTrue(operation.execute() instanceof AnalyticsThread.AnalyticsRetryOperation);
        assertNull(operation.execute());
        // The refused event never appears among the bodies the fake server recorded.
        assertTrue(server.analyticsBodies().isEmpty());
    }
}
