/*
 * Gives every SDK test a fresh promotion server over its own temporary folder, with the SDK's base
 * URL and application context pointed at it before any test code runs. Subclasses use write() to
 * change what is served, initialize() to start the SDK, and waitFor() to run the main looper until
 * a listener line, a server body or an SDK flag appears. heard is shared between the SDK's
 * threads, which append to it, and the test thread, which reads it. stopServer holds the next test
 * back until the analytics thread has ended.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.briviria.apcp.device.AdvertisingId;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

/**
 * Plays the game's part for the SDK's tests: a promotion server stand-in on a temporary folder,
 * the base URL pointed at it, and a listener that records what the game hears, one line a call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PromoTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected PromoServer server;
    protected Context context;
    /**
     * Copy-on-write, so SDK threads can append while a waitFor condition on the test thread
     * iterates the list.
     */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Each callback appends one line of its kind plus its arguments, and a null prints as "null".
     * For example, a successful init becomes "init true null", which tests compare word for word.
     */
    protected final IAPCPromoListener listener = new IAPCPromoListener() {
        public void onInitialized(boolean success, String errorMessage) { heard.add("init " + success + " " + errorMessage); }
        public void onMoreGamesCachedReady() { heard.add("moregames ready"); }
        public void onMoreGamesCachedError(String errorMessage) { heard.add("moregames error " + errorMessage); }
        public void onMoreGamesClosed() { heard.add("moregames closed"); }
        public void onInterstitialCachedReady(String locationKey) { heard.add("interstitial ready " + locationKey); }
        public void onInterstitialCachedError(String locationKey, String errorMessage) { heard.add("interstitial error " + locationKey + " " + errorMessage); }
        public void onInterstitialClosed(String locationKey) { heard.add("interstitial closed " + locationKey); }
    };

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new PromoServer(folder.getRoot());
        // Set before any SDK call, so every request made in a test goes to this test's server.
        SdkProperties.setBaseUrl(server.baseUrl());
        ClientProperties.setApplicationContext(context);
    }

    /** Lets the analytics thread send what it holds first, so that no body is retried into a later test. */
    @After
    public void stopServer() throws InterruptedException {
        // Waits, at most ten seconds as in waitFor, until no live thread has that name; otherwise
        // the test fails.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("APCPAnalyticsThread")));
        server.stop();
    }

    /**
     * Creates parent folders and overwrites any existing file, so a test can change what the
     * server returns partway through.
     */
    protected void write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle. Idling runs tasks that background threads
        // posted to the main looper, and the 20 ms sleep gives those threads time to post more.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle before the final check. On a timeout the failure message lists everything
        // heard so far.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; heard " + heard, condition.getAsBoolean());
    }

    /** Starts the SDK as the game does and waits for the init result. */
    protected void initialize(String gameId) throws InterruptedException {
        // The advertising id is fetched first, so that init doesn't wait out its retry delay.
        AdvertisingId.init(context);
        waitFor(AdvertisingId::isAdvertisingIdDone);
        APCPromo.initialize(context, gameId, listener);
        // Any init line counts, whether init succeeded or failed.
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("init ")));
    }

    /** As on a device, starting an activity that nothing handles throws. */
    @Before
    public void checkActivities() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }
}
