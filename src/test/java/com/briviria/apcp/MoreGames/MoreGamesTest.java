/*
 * Tests the more-games panel from caching to closing against the local promotion server. setUp
 * clears both managers, writes the panel's images and moregames.json into the served folder, and
 * then initializes the SDK. Each display test goes through open(): cache, wait for the cached
 * flag, show, wait for the view analytics body, then build MoreGamesActivity from the intent the
 * manager started. Results are read from the listener's heard lines, the server's analytics bodies
 * and the activity's views.
 */
package com.briviria.apcp.MoreGames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.briviria.apcp.PromoTestBase;
import com.briviria.apcp.R;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.properties.ClientProperties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class MoreGamesTest extends PromoTestBase {
    @Before
    public void setUp() throws Exception {
        // Both managers keep a single instance for the whole JVM, so clearing them makes every
        // test start with nothing cached. ImageManager's field is private, so it is cleared
        // through reflection.
        MoreGamesManager.mInstance = null;
        Field f = ImageManager.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        // With both caching switches off, the panel caches only when a test calls cacheMoreGames,
        // and closing drops the cache instead of fetching it again.
        ClientProperties.setAutoCacheMoreGame(false);
        ClientProperties.setMoreGameCachedOnStartOnly(false);
        // Every image has its own width (400 and 160 for the headers, 300 and 200 for the
        // banners), so later assertions can tell which file a view shows from its bitmap width.
        png("c.png", 20, 20);
        // Images whose URLs end in the same file name each keep their own.
        png("l/h.png", 400, 50);
        png("p/h.png", 160, 40);
        png("b1/banner.png", 300, 80);
        png("b2/banner.png", 200, 80);
        data("c.png");
        initialize("g0");
    }

    /**
     * Writes a blank RGB PNG of the given size under the served folder, creating subfolders first,
     * so the server returns it at server.fileUrl(name).
     */
    void png(String name, int w, int h) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /**
     * The JSON uses single quotes. close names the file the close button URL points at, so a name
     * that is not served makes caching fail. In game, the first plain %s and %1$s both take
     * argument 1, and the second plain %s takes argument 2. For example, format(game, 2, ...)
     * gives gameId g2, the banner b2/banner.png and game 2's link fields.
     */
    void data(String close) throws Exception {
        String game = "{'name':'G','gameId':'g%s','iconUrl':'','desc':'','bannerUrl':'" + server.fileUrl("b%1$s/banner.png") + "',%s}";
        write("moregames.json", "{'theme':{'closeBtnUrl':'" + server.fileUrl(close) + "','headerImgL':'" + server.fileUrl("l/h.png")
                + "','headerImgP':'" + server.fileUrl("p/h.png") + "','contentColor':[1,2,3]},'gameList':["
                + String.format(game, 1, "'deepLinkUrl':'g1://play','storeUrl':'market://g1'") + ","
                + String.format(game, 2, "'storeUrl':'market://g2','alternativeUrl':'https://g2.example'") + "]}");
    }

    /** Caches and shows the panel as the game does; the view event reaches the server. */
    ActivityController<MoreGamesActivity> open() throws Exception {
        // The body count is taken first, so the wait below looks only for a body sent by this
        // showing.
        int n = server.analyticsBodies().size();
        MoreGamesManager.getInstance().cacheMoreGames();
        waitFor(() -> MoreGamesManager.getInstance().isMoreGameCached());
        MoreGamesManager.getInstance().showMoreGames();
        waitFor(() -> server.analyticsBodies().size() > n);
        assertTrue(server.analyticsBodies().get(n).contains("\"view\""));
        // showMoreGames only starts the activity through the application, so the test takes the
        // recorded intent and drives the activity itself.
        return Robolectric.buildActivity(MoreGamesActivity.class, next()).setup();
    }

    /**
     * Each call removes one recorded start and returns null once none are left.
     */
    Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    void slideOut(ActivityController<MoreGamesActivity> c) {
        // One second on the main looper lets the close animation finish. After that the activity
        // must be finishing, and once it is destroyed the listener must have heard the closed
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertTrue(heard.contains("moregames closed"));
    }

    @Test
    public void cachesThemeImagesAndReportsMissingTheme() throws Exception {
        MoreGamesManager.getInstance().cacheMoreGames();
        waitFor(() -> heard.contains("moregames ready"));
        assertTrue(MoreGamesManager.getInstance().isMoreGameCached());
        // This list has no theme key. The manager is cleared so that a new one loads this file,
        // and its error text ends with the parser's "No value for theme".
        write("moregames.json", "{'gameList':[]}");
        MoreGamesManager.mInstance = null;
        MoreGamesManager.getInstance().cacheMoreGames();
        waitFor(() -> heard.contains("moregames error No value for theme"));
        assertFalse(MoreGamesManager.getInstance().isMoreGameCached());
    }

    @Test
    public void failedImageRefetchesDataOnThirdFailureInARow() throws Exception {
        // The close image is not served, so every attempt fails. heard already holds the init
        // line, so waiting for size n waits for one new line per call. The good data is written
        // after the first failure, yet the second and third attempts still fail and only the
        // fourth reports ready, because the data is fetched again only after the third failure in
        // a row.
        data("none.png");
        for (int i = 2; i < 6; i++) {
            final int n = i;
            MoreGamesManager.getInstance().cacheMoreGames();
            waitFor(() -> heard.size() >= n);
            data("c.png");
        }
        String fail = "moregames error MoreGame_Close cache fail!";
        assertEquals(Arrays.asList(fail, fail, fail, "moregames ready"), heard.subList(1, 5));
    }

    @Test
    public void showsPanelAndClosesWithButton() throws Exception {
        ActivityController<MoreGamesActivity> c = open();
        MoreGamesActivity a = c.get();
        // A second show while the panel is open starts no new activity.
        MoreGamesManager.getInstance().showMoreGames();
        assertNull(next());
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // The test waits until the name label is hidden before reading the banner. The widths
            // 300 and 200 show that items 0 and 1 each got their own banner.png.
            waitFor(() -> item.findViewById(R.id.game_name).getVisibility() == View.GONE);
            ImageView banner = item.findViewById(R.id.game_banner);
            assertEquals(300 - 100 * i, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        }
        ImageView header = a.findViewById(R.id.briviria_logo);
        // The default qualifiers are portrait, so the header comes from p/h.png.
        assertEquals(160, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        // 320 px screen over a 160 px header: scale 2
        View close = a.findViewById(R.id.CloseButton);
        assertEquals(260f, close.getX(), 0);
        assertEquals(20f, close.getY(), 0);
        assertEquals(40, close.getLayoutParams().width);
        // After the change to landscape the header is reloaded from l/h.png, which is 400 wide.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(400, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        close.performClick();
        slideOut(c);
        // With both caching switches off, closing leaves the panel uncached.
        assertFalse(MoreGamesManager.getInstance().isMoreGameCached());
    }

    @Test
    public void headerThatDoesNotDecodeLeavesCloseButtonAtTop() throws Exception {
        // With invalid image data refused, the landscape header gives no bitmap. After rotating,
        // the panel stays open and the close button is not moved down, so it stays at y 0.
        write("l/h.png", "not an image");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device
        ActivityController<MoreGamesActivity> c = open();
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertFalse(c.get().isFinishing());
        assertEquals(0f, c.get().findViewById(R.id.CloseButton).getY(), 0);
    }

    @Test
    public void clickOpensDeepLinkElseStoreElseAlternative() throws Exception {
        GridView grid = open().get().findViewById(R.id.gridView);
        // At first only g1 and https have handlers. Game 1 opens its deep link, and game 2 has no
        // store handler, so it falls to its alternative URL. Once a market handler exists, game 2
        // opens its store URL. next() hands back the latest start first, so the URLs come out in
        // the reverse order of the clicks.
        handle("g1");
        handle("https");
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        handle("market");
        grid.performItemClick(null, 1, 0);
        waitFor(() -> server.analyticsBodies().size() == 3);
        for (String url : new String[] {"market://g2", "https://g2.example", "g1://play"})
            assertEquals(url, next().getDataString());
        // Body 0 is the view event from open(), and bodies 1 and 2 carry the clicks on g1 and g2.
        assertTrue(server.analyticsBodies().get(1).matches(".*click.*\"g1\".*"));
        assertTrue(server.analyticsBodies().get(2).matches(".*click.*\"g2\".*"));
    }

    /**
     * Registers an activity in package "app." plus the scheme, with a VIEW filter for that scheme.
     * Under checkActivities(true), intents with that scheme then resolve instead of throwing.
     */
    void handle(String scheme) {
        ComponentName app = new ComponentName("app." + scheme, "A");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void backClosesAndRecachesAsSettingsSay() throws Exception {
        // With caching at start only, closing keeps the panel cached.
        ClientProperties.setMoreGameCachedOnStartOnly(true);
        ActivityController<MoreGamesActivity> c = open();
        c.get().onBackPressed();
        slideOut(c);
        assertTrue(MoreGamesManager.getInstance().isMoreGameCached());
        ClientProperties.setMoreGameCachedOnStartOnly(false);
        ClientProperties.setAutoCacheMoreGame(true);
        c = open();
        // With auto caching on, closing fetches the data again. Since moregames.json now has no
        // theme, the missing-theme error shows that a new fetch took place.
        write("moregames.json", "{}");
        c.get().onBackPressed();
        slideOut(c);
        waitFor(() -> heard.contains("moregames error No value for theme"));
    }
}
