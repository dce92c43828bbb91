/*
 * Tests GPGLib, both with and without Play Games, against GoogleSignIn and Games classes whose
 * static maps of players, achievements, scores and snapshots are cleared before each test. The
 * listener is a dynamic proxy that records every callback as its method name followed by its
 * arguments, and assertCalls checks and then clears that record. Sign-in always goes through
 * GPGLoginActivity, which answerSignIn drives: it answers the sign-in screen with an account or
 * cancels it. Play Games screens are checked through the intents started for a result.
 */
package com.briviria.gpglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briviria.gpglib.internal.GPGAchievement;
import com.briviria.gpglib.ui.GPGLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPGLibTest {
    final List<String> calls = new ArrayList<>();
    /**
     * Each call is recorded as, for example, "onSignInResult[true, Connected]". Returning null
     * fits the void callbacks.
     */
    final IGPGLibListener listener = (IGPGLibListener) Proxy.newProxyInstance(IGPGLibListener.class.getClassLoader(),
            new Class<?>[] {IGPGLibListener.class}, (proxy, method, args) -> {
                calls.add(method.getName() + Arrays.toString(args));
                return null;
            });
    Activity activity;
    GPGLib lib;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Signs out any account left over from an earlier test.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        Games.players.clear();
        Games.achievements.clear();
        Games.scores.clear();
        Games.snapshots.clear();
        // Only account u1 has a player, p1 named Pat. playGamesSignInAndPlayer relies on u2 having
        // none.
        Games.players.put("u1", new Player("p1", "Pat"));
    }

    /**
     * playGames picks the Play Games build of the library, and the last three arguments switch
     * cloud save and auth codes on and set the web client id.
     */
    GPGLib build(boolean playGames, boolean cloudSave, boolean authCode, String webClientId) {
        lib = GPGLib.buildLibrary(playGames);
        lib.configure(activity, listener, true, cloudSave, authCode, webClientId);
        return lib;
    }

    /** Plays the sign-in screen that GPGLoginActivity opens: chooses accountId, or cancels on null. */
    void answerSignIn(String accountId) {
        // lib starts GPGLoginActivity from the test activity, and that activity starts the sign-in
        // screen. Its result is then fed back: RESULT_OK with an account answer, or
        // RESULT_CANCELED with no data when accountId is null.
        Intent login = shadowOf(activity).getNextStartedActivity();
        GPGLoginActivity loginActivity = Robolectric.buildActivity(GPGLoginActivity.class, login).setup().get();
        Intent signIn = shadowOf(loginActivity).getNextStartedActivity();
        shadowOf(loginActivity).receiveResult(signIn, accountId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                accountId == null ? null : GoogleSignIn.answerSignInScreen(signIn, accountId));
        assertTrue(loginActivity.isFinishing());
    }

    Intent assertScreen(String action) {
        // Every Play Games screen is started for a result with request code 5001. The intent is
        // returned so callers can read its extras.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, screen.requestCode);
        assertEquals(action, screen.intent.getAction());
        return screen.intent;
    }

    static Achievement achievement(String id, int type, int state, int currentSteps, int totalSteps) {
        // Returns the stored instance, so a test can watch its state change as the library updates
        // it.
        Games.achievements.put(id, new Achievement(id, type, state, currentSteps, totalSteps));
        return Games.achievements.get(id);
    }

    void assertCalls(String expected) {
        // Compares the whole record and then clears it, so each assertion covers only the calls
        // made since the previous one.
        assertEquals(expected, calls.toString());
        calls.clear();
    }

    @Test
    public void signInAndOut() {
        // Signing out while signed out still reports true. Once signed in, a second signIn starts
        // no screen and reports success with an empty message. After signing out, the id token is
        // "" rather than null.
        build(false, false, false, null).signOut();
        lib.signIn();
        answerSignIn("u1");
        assertTrue(lib.isSignedIn());
        assertEquals("u1", lib.getGoogleId());
        assertNull(lib.getIdToken());
        lib.signIn();
        assertNull(shadowOf(activity).getNextStartedActivity());
        lib.signOut();
        assertFalse(lib.isSignedIn());
        assertNull(lib.getGoogleId());
        assertEquals("", lib.getIdToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertCalls("[onSignOutResult[true], onSignInResult[true, Connected], onSignInResult[true, ], onSignOutResult[true]]");
    }

    @Test
    public void silentSignIn() {
        // Silent sign-in with true falls back to the sign-in screen. The rebuilt library with
        // false then succeeds from the last signed-in account.
        build(false, false, false, null).signInSilently(true);
        answerSignIn("u1");
        build(false, false, false, null).signInSilently(false);
        assertEquals("u1", lib.getGoogleId());
        assertCalls("[onSignInResult[true, Connected], onSignInResult[true, Connected]]");

        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        // With no account signed in, silent sign-in with false signs nothing in, opens no screen
        // and sends no callback.
        lib.signInSilently(false);
        assertFalse(lib.isSignedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertCalls("[]");
    }

    @Test
    public void idTokenAndServerAuthCode() {
        // With auth codes on and a web client id, the id token is the account's own. The first
        // getServerAuthCode goes through the sign-in screen again. The second returns the same
        // code without a screen, and a later signIn succeeds with an empty message.
        build(false, false, true, "web").signIn();
        answerSignIn("u1");
        assertNotNull(lib.getIdToken());
        assertEquals(GoogleSignIn.getLastSignedInAccount(activity).getIdToken(), lib.getIdToken());
        lib.getServerAuthCode();
        answerSignIn("u1");
        String code = GoogleSignIn.getLastSignedInAccount(activity).getServerAuthCode();
        assertNotNull(code);
        lib.getServerAuthCode();
        lib.signIn();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertCalls("[onSignInResult[true, Connected], onSignInResult[true, Connected], onRequestAuthCodeResult[true, "
                + code + "], onRequestAuthCodeResult[true, " + code + "], onSignInResult[true, ]]");
    }

    @Test
    public void authCodeRefusalsAndFailedSignIn() {
        // The refusals come in this order. First, not signed in gives SignInRequired. Then, auth
        // codes off gives AuthCodeNotOn!. Then, an empty web id gives WebIdRequired!. With both
        // set, a cancelled sign-in fails with 12501, and the auth code request fails with that
        // same number after "SignInFail: ".
        build(false, false, false, null).getServerAuthCode();
        lib.signIn();
        answerSignIn("u1");
        lib.getServerAuthCode();
        lib.configure(activity, listener, true, false, true, "");
        lib.getServerAuthCode();
        lib.configure(activity, listener, true, false, true, "web");
        lib.getServerAuthCode();
        answerSignIn(null);
        assertFalse(lib.isSignedIn());
        assertCalls("[onRequestAuthCodeResult[false, SignInRequired], onSignInResult[true, Connected], "
                + "onRequestAuthCodeResult[false, AuthCodeNotOn!], onRequestAuthCodeResult[false, WebIdRequired!], "
                + "onSignInResult[false, 12501], onRequestAuthCodeResult[false, SignInFail: 12501]]");
    }

    @Test
    public void playGamesSignInAndPlayer() {
        build(true, false, false, null).signIn();
        answerSignIn("u1");
        assertEquals("p1", lib.getPlayerId());
        assertEquals("Pat", lib.getPlayerName());
        lib.signOut();
        lib.signIn();
        // u2 has no player, so a Play Games sign-in with it fails with 4 and leaves the library
        // signed out.
        answerSignIn("u2");
        assertFalse(lib.isSignedIn());
        assertCalls("[onSignInResult[true, Connected], onSignOutResult[true], onSignInResult[false, 4]]");
    }

    @Test
    public void achievements() {
        Achievement standard = achievement("std", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0);
        Achievement incremental = achievement("inc", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 0, 10);
        build(true, false, false, null).signIn();
        answerSignIn("u1");
        // This submit comes before getAchievements and leaves std locked, as the callbacks at 1
        // and 2 still show 0.0,false. The same submit after getAchievements unlocks it, while 50
        // does not. submitAchievement sends no callback, and getAchievements sends one per
        // achievement.
        lib.submitAchievement("std", 100);
        lib.getAchievements();
        lib.submitAchievement("std", 50);
        assertEquals(Achievement.STATE_REVEALED, standard.getState());
        lib.submitAchievement("std", 100);
        lib.submitAchievement("inc", 35);
        assertEquals(Achievement.STATE_UNLOCKED, standard.getState());
        // 35 percent of 10 steps gives 3.5, which rounds down to 3.
        assertEquals(3, incremental.getCurrentSteps());
        assertTrue(calls.get(1).startsWith("onGetAchievementResult[true, std,0.0,false,"));
        assertTrue(calls.get(2).startsWith("onGetAchievementResult[true, inc,0.0,false,"));
        lib.submitAchievement("inc", 100);
        lib.getAchievements();
        // The second getAchievements again sends std then inc, at indexes 3 and 4.
        assertTrue(calls.get(4).startsWith("onGetAchievementResult[true, inc,100.0,true,"));
        lib.showAchievement();
        assertScreen("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    @Test
    public void leaderboards() {
        build(true, false, false, null).signIn();
        answerSignIn("u1");
        lib.submitScore("lb", 42);
        // Each leaderboard keeps a list with one entry per submitted score.
        assertEquals(Collections.singletonList(42L), Games.scores.get("lb"));
        lib.showLeaderboard();
        assertScreen("com.google.android.gms.games.VIEW_LEADERBOARDS");
        lib.showLeaderboard("lb");
        assertEquals("lb", assertScreen("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void cloudSave() {
        build(true, true, false, null).signIn();
        answerSignIn("u1");
        // With cloud save on, a written slot reads back, and a missing slot fails with 26570.
        // After rebuilding without cloud save, writes report false and reads fail with 4.
        lib.writeData("slot", "hello");
        lib.readData("slot");
        lib.readData("none");
        build(true, false, false, null).signIn();
        answerSignIn("u1");
        lib.writeData("slot", "bye");
        lib.readData("slot");
        assertCalls("[onSignInResult[true, Connected], onWriteDataResult[true], onReadDataResult[true, hello], "
                + "onReadDataResult[false, 26570], onSignInResult[true, Connected], onWriteDataResult[false], "
                + "onReadDataResult[false, 4]]");
    }

    @Test
    public void playGamesCallsBeforeSignInRefuse() {
        // Before sign-in, no Play Games call changes an achievement, stores a score or snapshot,
        // opens a screen or sends a callback, and the player id and name are null.
        Achievement standard = achievement("std", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0);
        build(true, true, false, null);
        assertNull(lib.getPlayerId());
        assertNull(lib.getPlayerName());
        lib.getAchievements();
        lib.submitAchievement("std", 100);
        lib.submitScore("lb", 1);
        lib.showAchievement();
        lib.showLeaderboard();
        lib.showLeaderboard("lb");
        lib.writeData("slot", "x");
        lib.readData("slot");
        assertEquals(Achievement.STATE_REVEALED, standard.getState());
        assertTrue(Games.scores.isEmpty() && Games.snapshots.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertCalls("[]");
    }

    @Test
    public void achievementRules() {
        GPGAchievement steps = new GPGAchievement(achievement("i", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 2, 10));
        // Steps are the percentage of the total, rounded down, and setPercentage returns true only
        // when that changes the steps. For example, 25 percent of 10 is 2.5, which gives the
        // current 2 and returns false, while 59.9 percent gives 5, reported as 50.0. 150 is capped
        // at the total of 10.
        assertFalse(steps.setPercentage(25));
        assertTrue(steps.setPercentage(59.9f));
        assertEquals(5, steps.CurrentStep());
        assertTrue(steps.AchievementString("i").startsWith("i,50.0,false,"));
        assertTrue(steps.setPercentage(150));
        assertEquals(10, steps.CurrentStep());
        GPGAchievement zeroTotal = new GPGAchievement(achievement("z", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 0, 0));
        // With a total of 0, only 100 percent counts, and only the first time.
        assertFalse(zeroTotal.setPercentage(50));
        assertTrue(zeroTotal.setPercentage(100));
        assertFalse(zeroTotal.setPercentage(100));
        GPGAchievement unlocked = new GPGAchievement(achievement("s", Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0, 0));
        assertTrue(unlocked.AchievementString("s").startsWith("s,100.0,true,"));
    }
}
