/*
 * Drives the three libraries in turn on one Robolectric activity, as a game would: the Xplore
 * plugin's dialog, notification and device queries, then the promotion SDK against a local
 * PromoServer, then Google and Play Games sign-in. Every step prints its outcome with a [game]
 * prefix. Work the libraries post to the main looper runs only when idle() or waitFor() advance
 * that looper, so each call that queues UI work is followed by one of them. Listener calls from
 * both libraries are caught by dynamic proxies that record the method name and arguments in heard,
 * and waitFor polls that list.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.IAPCPromoListener;
import com.briviria.apcp.Interstitial.InterstitialActivity;
import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesActivity;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.gpglib.GPGLib;
import com.briviria.gpglib.IGPGLibListener;
import com.briviria.gpglib.ui.GPGLoginActivity;
import com.briviria.plugins.xplore.XplorePlugin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

/**
 * Plays the Unity game's part for the three parts, under Robolectric, and prints what each call
 * answered. Run it with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Each listener call as its method name plus arguments. It is a concurrent list, so adds and
     * the streams inside waitFor conditions can overlap without a ConcurrentModificationException.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void playTheGame() throws Exception {
        // setup() takes the activity through create, start and resume. All three parts share this
        // one live activity and its application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The parts run in this order. promotion stops its own server before sign-in begins.
        xplore(activity);
        promotion(activity.getApplication());
        signIn(activity);
    }

    void xplore(Activity activity) throws Exception {
        // Set before the plugin is built, so every plugin call below sees this activity as the
        // current one.
        UnityPlayer.currentActivity = activity;
        XplorePlugin plugin = new XplorePlugin();
        // Opens the rate dialog. idle() runs whatever the call posted before ShadowAlertDialog is
        // asked for the latest dialog.
        plugin.callDialog("Rate us", "Enjoying the game?", "Yes", "Later", "DialogHandler", true);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) print("Unity received " + item.msg);

        plugin.setNotification("Come back", "Your energy is full", 60, "energy", 1, "icon_not");
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The delay is rounded from milliseconds to whole seconds, e.g. 59 987 ms left prints 60
        // s. The printed value shows how the 60 argument was applied.
        print("notification alarm in " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
        // Sends the alarm's PendingIntent at once instead of advancing the clock. idle() lets the
        // resulting work run before the notifications are read.
        alarm.operation.send();
        idle();
        // get(0) needs at least one posted notification. An empty list throws
        // IndexOutOfBoundsException.
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        print("notification shown: " + shown.extras.getString(Notification.EXTRA_TITLE) + " on channel " + shown.getChannelId());

        print("GetCurrentLanguage: " + plugin.GetCurrentLanguage());
        print("GetKeyHash: " + plugin.GetKeyHash());
        // The quotes make an empty or blank install source visible in the output.
        print("GetInstallSource: '" + plugin.GetInstallSource() + "'");
    }

    void promotion(Application app) throws Exception {
        // Each run gets a fresh temp folder. The server serves its files, and fileUrl gives the
        // URL the JSON points the SDK at.
        File folder = Files.createTempDirectory("promo").toFile();
        PromoServer server = new PromoServer(folder);
        // Writes eight single-colour PNGs. The two headers are 720×120 and the rest are 120×120,
        // which matches the 120 frame size in the position data below.
        for (String image : Arrays.asList("close", "header_l", "header_p", "banner1", "banner2", "frame_l", "frame_p", "content"))
            png(new File(folder, image + ".png"), image.startsWith("header") ? 720 : 120, 120);
        // The more-games reply: a theme with close and header images plus a content colour, and
        // two entries built by game().
        write(new File(folder, "moregames.json"), "{\"theme\": {\"closeBtnUrl\": \"" + server.fileUrl("close.png")
                + "\", \"headerImgL\": \"" + server.fileUrl("header_l.png") + "\", \"headerImgP\": \"" + server.fileUrl("header_p.png")
                + "\", \"contentColor\": [32, 32, 64]}, \"gameList\": [" + game(server, 1) + ", " + game(server, 2) + "]}");
        // One layout serves both orientations. InterstitialPositionData turns each pair into a
        // Rect or Point, e.g. closeSize [20, 20] and closeOffset (50, -50).
        String position = "{\"frameSize\": [120, 120], \"frameBtnSize\": [100, 100], \"closeSize\": [20, 20], \"contentSize\": [100, 100],"
                + " \"frameOffset\": [0, 0], \"frameBtnOffset\": [0, 0], \"closeOffset\": [50, -50], \"contentOffset\": [0, 0]}";
        // The reply for location main_menu, in a subfolder that write() creates. It has both
        // orientations' frame and content images, so it parses whichever orientations the game
        // supports.
        write(new File(folder, "interstitial/main_menu.json"), "{\"interstitialId\": \"sale\", \"closeImg\": \"" + server.fileUrl("close.png")
                + "\", \"frameImgL\": \"" + server.fileUrl("frame_l.png") + "\", \"frameImgP\": \"" + server.fileUrl("frame_p.png")
                + "\", \"contentImgL\": \"" + server.fileUrl("content.png") + "\", \"contentImgP\": \"" + server.fileUrl("content.png")
                + "\", \"storeUrl\": \"market://details?id=com.example.sale\", \"portrait\": " + position + ", \"landscape\": " + position + "}");

        // Set before initialize, so every request from initialisation on goes to the local server.
        SdkProperties.setBaseUrl(server.baseUrl());
        // The proxy implements each IAPCPromoListener method by recording the call and returning
        // null, which suits methods that are all void. args is null for methods with no
        // parameters, so only the name is kept.
        IAPCPromoListener listener = (IAPCPromoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IAPCPromoListener.class}, (proxy, method, args) -> heard(method.getName() + (args == null ? "" : Arrays.toString(args))));
        APCPromo.initialize(app, "example-game", listener);
        // The prefix match counts onInitialized whether success came back true or false.
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("onInitialized")));

        MoreGamesManager.getInstance().cacheMoreGames();
        // The prefix matches both onMoreGamesCachedReady and onMoreGamesCachedError.
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("onMoreGamesCached")));
        MoreGamesManager.getInstance().showMoreGames();
        // showMoreGames only records a started intent on the application. The activity is built
        // from that intent here.
        ActivityController<MoreGamesActivity> panel = Robolectric.buildActivity(MoreGamesActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        print("more-games panel open with " + MoreGamesManager.getInstance().getGameData().gameList.length + " games");
        panel.get().onBackPressed();
        // Runs main-looper work due within the next second, so delayed work posted by the back
        // press is done before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("more-games panel finishing: " + panel.get().isFinishing());
        // Finishes the activity's lifecycle as the system would after finish. idle() runs whatever
        // that posts.
        panel.pause().stop().destroy();
        idle();

        // Each location caches on its own background task. The first onInterstitialCached call,
        // ready or error for any location, ends the wait.
        InterstitialManager.getInstance().cacheAllInterstitials();
        waitFor(() -> heard.stream().anyMatch(h -> h.startsWith("onInterstitialCached")));
        InterstitialManager.getInstance().showInterstitial("main_menu");
        // As with the panel, showInterstitial only leaves an intent to start, and the activity is
        // built from it here.
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        interstitial.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("interstitial finishing: " + interstitial.isFinishing());
        // Waits for at least two analytics request bodies to reach the server, then prints them
        // before stopping it.
        waitFor(() -> server.analyticsBodies().size() >= 2);
        for (String body : server.analyticsBodies()) print("analytics received " + body);
        server.stop();
    }

    void signIn(Activity activity) throws Exception {
        // Unlike the promo proxy, args is passed to Arrays.toString as is, which prints "null" for
        // a method with no parameters.
        IGPGLibListener listener = (IGPGLibListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGPGLibListener.class}, (proxy, method, args) -> heard(method.getName() + Arrays.toString(args)));
        // Built with false and configured with a web client id. Its result is read as a Google id
        // and an ID token.
        GPGLib google = GPGLib.buildLibrary(false);
        google.configure(activity, listener, false, false, true, "web-client-id");
        google.signIn();
        // signIn leaves GPGLoginActivity to be started. answerSignInScreen completes it with the
        // chosen account.
        answerSignInScreen(activity, "player@example.com");
        print("Google: signed in " + google.isSignedIn() + ", id " + google.getGoogleId() + ", ID token " + google.getIdToken());
        // Signed out before the Play Games library signs in on the same activity.
        google.signOut();

        // Registers a player under the account before the Play Games sign-in, and its id and name
        // are printed afterwards.
        Games.players.put("player@example.com", new Player("p-1", "Pat"));
        GPGLib games = GPGLib.buildLibrary(true);
        games.configure(activity, listener, false, true, false, null);
        games.signIn();
        answerSignInScreen(activity, "player@example.com");
        print("Play Games: player " + games.getPlayerId() + " named " + games.getPlayerName());
    }

    /** The sign-in stand-in's screen, answered as a player would: choosing the account. */
    static void answerSignInScreen(Activity activity, String account) {
        // Builds the login activity from the intent signIn left on the game's activity. The screen
        // that login then starts is answered with RESULT_OK and the data
        // GoogleSignIn.answerSignInScreen makes for the account.
        GPGLoginActivity login = Robolectric.buildActivity(GPGLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent screen = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(screen, Activity.RESULT_OK, GoogleSignIn.answerSignInScreen(screen, account));
    }

    /**
     * Builds one gameList entry, e.g. n = 2 gives gameId game2, banner2.png and store id
     * com.example.game2.
     */
    static String game(PromoServer server, int n) {
        return "{\"name\": \"Game " + n + "\", \"gameId\": \"game" + n + "\", \"iconUrl\": \"\", \"desc\": \"Another game\", \"bannerUrl\": \""
                + server.fileUrl("banner" + n + ".png") + "\", \"storeUrl\": \"market://details?id=com.example.game" + n + "\"}";
    }

    static void png(File file, int width, int height) throws Exception {
        // A width×height ARGB_8888 bitmap filled with one colour. The quality of 100 has no
        // effect, because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void write(File file, String text) throws Exception {
        // Creates missing parent folders, which interstitial/ needs. Files.write replaces any
        // existing file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Handler shared by both proxies. It records and prints the call, and its null return becomes
     * the result of the void method.
     */
    Object heard(String call) {
        heard.add(call);
        print("listener heard " + call);
        return null;
    }

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    static void idle() {
        // Runs every main-looper task due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: up to 40 s, as init may retry once. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds of a 20 ms sleep make 40 000 ms. Background threads such as the SDK's tasks
        // and image downloads progress while this thread sleeps, and the UI callbacks they post
        // run on the next idle. A condition still false at the limit just returns. The final idle
        // runs whatever the last round posted.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
