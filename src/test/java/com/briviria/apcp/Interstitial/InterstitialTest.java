/*
 * Tests of interstitial caching and display against the fake server. setUp writes a PNG and a GIF
 * into the served folder, writes the JSON for locations "a" and "b" that point at them, and turns
 * auto-caching on. Each test starts the SDK, waits for the "ready" events heard by the base class,
 * and builds an InterstitialActivity from the intent that InterstitialManager starts. The layout
 * test checks every view's position and size against the JSON design sizes scaled to the screen.
 * The other tests check finishing, listener events, analytics bodies and re-caching for close,
 * back, click and cache failures.
 */
package com.briviria.apcp.Interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.briviria.apcp.PromoTestBase;
import com.briviria.apcp.properties.ClientProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import pl.droidsonroids.gif.GifDrawable;

public class InterstitialTest extends PromoTestBase {
    /**
     * The click test gives the shadow package manager an activity for this URL and expects it to
     * be the next activity started.
     */
    static final String STORE = "market://details?id=g";

    @Before
    public void setUp() throws Exception {
        // Clears the manager instance, so no cached state carries over from an earlier test.
        InterstitialManager.mInstance = null;
        // Writes a 4x4 PNG into the folder the fake server serves.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(folder.getRoot(), "p.png")));
        // Writes GIF bytes from an inline literal, so there is a file that the activity loads as a
        // GifDrawable.
        Files.write(new File(folder.getRoot(), "g.gif").toPath(),
                Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
        // "a" is animated in landscape only
        location("a", "p.png", "g.gif", "p.png");
        // "b" uses the GIF as content in both orientations.
        location("b", "p.png", "g.gif", "g.gif");
        ClientProperties.setAutoCacheInterstitial(true);
    }

    @After
    public void noAutoCache() {
        ClientProperties.setAutoCacheInterstitial(false);
    }

    private void location(String key, String close, String contentL, String contentP) throws Exception {
        // Design-space layout. frameSize is filled in per orientation: 400x940 for portrait and
        // 800x640 for landscape.
        String pos = "{'frameSize':[%d,%d],'frameBtnSize':[200,100],'closeSize':[40,40],'contentSize':[360,600],"
                + "'frameOffset':[20,-40],'frameBtnOffset':[0,300],'closeOffset':[160,-420],'contentOffset':[0,-100]}";
        // The single quotes are turned into JSON's double quotes at the end. %4$s reuses the
        // fourth argument, the PNG frame URL, for frameImgP, and interstitialId becomes the key
        // plus "1", such as "a1".
        write("interstitial/" + key + ".json", String.format("{'interstitialId':'%s1','storeUrl':'%s','closeImg':'%s',"
                + "'frameImgL':'%s','frameImgP':'%4$s','contentImgL':'%s','contentImgP':'%s','portrait':%s,'landscape':%s}",
                key, STORE, server.fileUrl(close), server.fileUrl("p.png"), server.fileUrl(contentL), server.fileUrl(contentP),
                String.format(pos, 400, 940), String.format(pos, 800, 640)).replace('\'', '"'));
    }

    /** Starts the SDK with auto-caching on, as a game does, and waits until both locations are cached. */
    private void cached() throws Exception {
        initialize("game");
        waitFor(() -> heard.containsAll(Arrays.asList("interstitial ready a", "interstitial ready b")));
    }

    private ActivityController<InterstitialActivity> show(String key) {
        // showInterstitial starts the activity through the application. The shadow hands that
        // intent back, so Robolectric can build the activity and run it up to resumed.
        InterstitialManager.getInstance().showInterstitial(key);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    private static void assertPlaced(View v, int x, int y, int width, int height) {
        // Compares a single string, so a failure shows all four numbers at once. x and y are
        // truncated to int.
        assertEquals(x + "," + y + " " + width + "x" + height, (int) v.getX() + "," + (int) v.getY() + " "
                + v.getLayoutParams().width + "x" + v.getLayoutParams().height);
    }

    private static void idle() {
        // Advances the main looper by one second, so delayed work such as the close after the
        // slide-out gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cachesTheInterstitialsOfTheInitLocations() throws Exception {
        cached();
        // Any event containing "error" fails the test, and the message lists every event heard.
        assertFalse(heard.toString(), heard.toString().contains("error"));
    }

    @Test
    public void showsTheInterstitialLaidOutForEachOrientation() throws Exception {
        cached();
        ActivityController<InterstitialActivity> controller = show("a");
        InterstitialActivity activity = controller.get();
        // portrait 320x470 is wider than 9:16, so the ratio is 470 / 940
        assertPlaced(activity.frameBg, 70, -20, 200, 470);
        // The expected numbers come from halving and centring. The frame is 200x470 at x
        // (320-200)/2 + 20/2 = 70, y 0 - 40/2 = -20. The button is 100x50 at x (320-100)/2 = 110,
        // y (470-50)/2 + 300/2 = 360. The content also takes the frame offset: x (320-180)/2 +
        // (0+20)/2 = 80, y (470-300)/2 + (-100-40)/2 = 15.
        assertPlaced(activity.frameButton, 110, 360, 100, 50);
        assertPlaced(activity.closeBtnImg, 240, -5, 20, 20);
        assertPlaced(activity.closeBtn, 240, -5, 30, 30);
        assertPlaced(activity.content, 80, 15, 180, 300);
        // a PNG content is shown as a bitmap
        assertFalse(activity.content.getDrawable() instanceof GifDrawable);
        assertNotNull(((BitmapDrawable) activity.content.getDrawable()).getBitmap());
        // The view event reaches the server asynchronously, so the test waits for its analytics
        // body.
        waitFor(() -> server.analyticsBodies().toString().contains("\"action\": \"view\""));
        // turned to landscape 470x320: the ratio is 320 / 640
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertPlaced(activity.frameBg, 45, -20, 400, 320);
        // The content again includes the frame offset: x (470-180)/2 + 20/2 = 155, y (320-300)/2 +
        // (-100-40)/2 = -60.
        assertPlaced(activity.content, 155, -60, 180, 300);
        assertTrue(activity.content.getDrawable() instanceof GifDrawable);
        // a portrait screen narrower than 9:16, 423x800 (made anew): the ratio is 423 / 0.5625 / 940
        RuntimeEnvironment.setQualifiers("w423dp-h800dp-port");
        controller.configurationChange();
        // The ratio is 752/940 = 0.8, so the frame is 320x752 at x (423-320)/2 + 20*0.8 = 67.5,
        // truncated to 67, and y (800-752)/2 - 40*0.8 = -8.
        assertPlaced(controller.get().frameBg, 67, -8, 320, 752);
    }

    @Test
    public void closeButtonAndBackSlideOutThenClose() throws Exception {
        cached();
        InterstitialActivity gif = show("b").get();
        assertTrue(gif.content.getDrawable() instanceof GifDrawable);
        gif.closeBtn.performClick();
        // Right after the click the activity is still open. It finishes only once idle() lets the
        // delayed close run.
        assertFalse(gif.isFinishing());
        idle();
        // A second interstitial is shown while the first has been closing, and both are checked
        // together at the end.
        InterstitialActivity png = show("a").get();
        png.onBackPressed();
        assertFalse(png.isFinishing());
        idle();
        assertTrue(gif.isFinishing() && png.isFinishing());
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("interstitial closed a", "interstitial closed b")));
        // auto-caching is on, so both are cached again
        waitFor(() -> heard.stream().filter(h -> h.startsWith("interstitial ready")).count() == 4);
    }

    @Test
    public void clickSendsTheClickEventAndOpensTheStore() throws Exception {
        // Gives the shadow package manager an activity for the store URL's ACTION_VIEW intent.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), store);
        cached();
        InterstitialActivity activity = show("a").get();
        // Auto-caching is off from here on, so closing after the click starts no new caching.
        ClientProperties.setAutoCacheInterstitial(false);
        activity.frameButton.performClick();
        assertTrue(activity.isFinishing());
        // The next activity started after the click is the view of the store URL.
        assertEquals(STORE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        waitFor(() -> server.analyticsBodies().toString().contains("\"action\": \"click\""));
    }

    @Test
    public void cacheFailuresAreReportedAndAnUnknownKeyClosesAtOnce() throws Exception {
        // Location "c" names a close image the fake server doesn't have, so caching it fails.
        location("c", "none.png", "p.png", "p.png");
        cached();
        waitFor(() -> heard.contains("interstitial error c Interstitial_Close cache fail: FILE_IO_ERROR"));
        // A location whose caching failed has nothing to show, so its activity finishes at once.
        assertTrue(show("c").get().isFinishing());
        // "zz" is not among the init locations, so the server answers status 4, and
        // SessionTokenRequestContent's error text is reported.
        InterstitialManager.getInstance().cacheInterstitial("zz");
        waitFor(() -> heard.contains("interstitial error zz Error Code: 4, Message: No data"));
        assertTrue(show("zz").get().isFinishing());
    }
}
