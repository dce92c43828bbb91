/*
 * Play Games Services flavour of GPGGoogleLib. It builds the sign-in client from the flags
 * GPGGoogleLib holds, and it loads the current Player before passing a sign-in on to the
 * superclass. After that it serves achievements, leaderboards and saved games through the Games
 * clients for _account. Every public call first asks refused, and while signed out it only logs
 * and returns (null for the getters). Results arrive through Task listeners and go to
 * getListener(), checked for null each time. submitAchievement depends on an earlier successful
 * getAchievements, which fills mAchievementList and sets _isAchievementGet.
 */
package com.briviria.gpglib;

import android.app.Activity;
import android.content.Intent;

import com.briviria.gpglib.internal.GPGAchievement;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sign-in through Google Play Games Services. Signed-in state and results are GPGGoogleLib's.
 */
public class GPGPlayGames extends GPGGoogleLib {

    /**
     * Set only when getCurrentPlayer succeeds in onConnected. getPlayerId and getPlayerName
     * dereference it.
     */
    private Player mPlayer;

    @Override
    protected void configureGoogleSignInClient() {
        // Starts from the standard Play Games sign-in options; the steps below only add to them.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // ServerAuthCode & OfflineAccessType, as GPGGoogleLib asks for them
        if (mIsServerAuthCodeOn) {
            // The same web client id serves both the ID token and the server auth code.
            gsoBuilder.requestIdToken(mServerAuthWebClientId);
            if (_isRequestServerAuthCode) {
                // The second argument is forceCodeForRefreshToken: true asks for a code that
                // yields a refresh token each time.
                gsoBuilder.requestServerAuthCode(mServerAuthWebClientId, _isOfflineAccessType);
            }
        }

        // Saved games live in the app folder
        if (mIsCloudSaveOn) {
            gsoBuilder.requestScopes(new Scope(Scopes.DRIVE_APPFOLDER));
        }

        // Replaces any earlier _signInClient, built from the flags as they stand at this call.
        this._signInClient = GoogleSignIn.getClient(_appContext, gsoBuilder.build());
    }

    /**
     * The player is loaded before the sign-in is reported, so getPlayerId and getPlayerName
     * answer from then on. Without a player the sign-in fails.
     */
    @Override
    public void onConnected(final GoogleSignInAccount account) {
        // The listener is added without an executor, so onComplete runs on the main thread.
        Games.getPlayersClient(_appContext, account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    mPlayer = task.getResult();
                    // GPGPlayGames.super reaches GPGGoogleLib's onConnected from inside the
                    // anonymous listener, where plain super would mean the listener's own
                    // superclass.
                    GPGPlayGames.super.onConnected(account);
                } else {
                    // A failed player load is reported as a failed sign-in, with the ApiException
                    // status code as text.
                    onLoginFailed(statusOf(task));
                }
            }
        });
    }

    @Override
    public String getPlayerId() {
        if (refused()) return null;
        return mPlayer.getPlayerId();
    }

    @Override
    public String getPlayerName() {
        if (refused()) return null;
        return mPlayer.getDisplayName();
    }

    @Override
    public void getAchievements() {
        if (refused()) return;
        // load(true) forces a fresh load from the server instead of a cached copy.
        Games.getAchievementsClient(_appContext, _account).load(true).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
            @Override
            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                LogD("getAchievements() Result: " + task.isSuccessful());
                if (!task.isSuccessful()) {
                    // A failed load is reported once, with the status code as text, and
                    // _isAchievementGet stays as it was.
                    if (getListener() != null) getListener().onGetAchievementResult(false, statusOf(task));
                    return;
                }
                AchievementBuffer buffer = task.getResult().get();
                for (Achievement achievement : buffer) {
                    GPGAchievement gpgAchievement = new GPGAchievement(achievement);
                    // submitAchievement looks achievements up in this map by id. A repeated load
                    // replaces the entries with new GPGAchievement objects.
                    mAchievementList.put(achievement.getAchievementId(), gpgAchievement);
                    if (getListener() != null) getListener().onGetAchievementResult(true, gpgAchievement.AchievementString(achievement.getAchievementId()));
                }
                // Releases the buffer once every achievement in it has been read.
                buffer.release();
                // Set only after a successful load. Until then, submitAchievement logs and sends
                // nothing.
                _isAchievementGet = true;
            }
        });
    }

    /**
     * A standard achievement unlocks at 100; an incremental one sends the steps the percentage
     * reaches. Nothing is sent unless the percentage moves the achievement loaded by
     * getAchievements.
     */
    @Override
    public void submitAchievement(String achievementId, float percent) {
        if (refused()) return;
        GPGAchievement achievement = mAchievementList.get(achievementId);
        if (!_isAchievementGet || achievement == null) {
            LogI("submitAchievement() : getAchievements required! " + achievementId);
            return;
        }
        if (!achievement.setPercentage(percent)) return;

        if (achievement.IsStandardType()) {
            // unlock and setSteps return Tasks that nobody listens to, so the game hears no result
            // for a submission.
            Games.getAchievementsClient(_appContext, _account).unlock(achievementId);
        } else {
            Games.getAchievementsClient(_appContext, _account).setSteps(achievementId, achievement.CurrentStep());
        }
    }

    @Override
    public void submitScore(String leaderboardId, long score) {
        if (refused()) return;
        // No listener callback follows a score submission.
        Games.getLeaderboardsClient(_appContext, _account).submitScore(leaderboardId, score);
    }

    @Override
    public void showAchievement() {
        if (refused()) return;
        showScreen(Games.getAchievementsClient(_appContext, _account).getAchievementsIntent());
    }

    @Override
    public void showLeaderboard() {
        if (refused()) return;
        showScreen(Games.getLeaderboardsClient(_appContext, _account).getAllLeaderboardsIntent());
    }

    @Override
    public void showLeaderboard(String id) {
        if (refused()) return;
        showScreen(Games.getLeaderboardsClient(_appContext, _account).getLeaderboardIntent(id));
    }

    private void showScreen(Task<Intent> intentTask) {
        intentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task<Intent> task) {
                LogD("showScreen() Result: " + task.isSuccessful());
                // The cast requires _appContext to be an Activity. A failed intent task is only
                // logged, and nothing opens.
                if (task.isSuccessful()) ((Activity) _appContext).startActivityForResult(task.getResult(), RC_UNUSED);
            }
        });
    }

    /** Reads the saved game fileName; one that was never written fails. */
    @Override
    public void readData(final String fileName) {
        if (refused()) return;
        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(_appContext, _account);
        // The false argument is createIfNotFound.
        snapshotsClient.open(fileName, false).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                LogD("readData() " + fileName + " Result: " + task.isSuccessful());
                if (!task.isSuccessful()) {
                    if (getListener() != null) getListener().onReadDataResult(false, statusOf(task));
                    return;
                }
                Snapshot snapshot = task.getResult().getData();
                try {
                    // readFully returns the whole contents, which are decoded as UTF-8 to match
                    // writeData's encoding.
                    String data = new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
                    if (getListener() != null) getListener().onReadDataResult(true, data);
                } catch (IOException e) {
                    if (getListener() != null) getListener().onReadDataResult(false, e.getMessage());
                }
                // Runs after either outcome of the read and releases the snapshot without writing
                // anything back.
                snapshotsClient.discardAndClose(snapshot);
            }
        });
    }

    @Override
    public void writeData(final String fileName, final String data) {
        if (refused()) return;
        final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(_appContext, _account);
        // true is createIfNotFound, so the first write to a name creates its snapshot.
        snapshotsClient.open(fileName, true).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                LogD("writeData() " + fileName + " open: " + task.isSuccessful());
                if (!task.isSuccessful()) {
                    if (getListener() != null) getListener().onWriteDataResult(false);
                    return;
                }
                Snapshot snapshot = task.getResult().getData();
                // Replaces the whole contents with the UTF-8 bytes of data.
                snapshot.getSnapshotContents().writeBytes(data.getBytes(StandardCharsets.UTF_8));
                // EMPTY_CHANGE commits the new contents with the metadata unchanged. The listener
                // hears the commit's result, while an open failure is reported above as false.
                snapshotsClient.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                    @Override
                    public void onComplete(Task<SnapshotMetadata> task) {
                        LogD("writeData() " + fileName + " Result: " + task.isSuccessful());
                        if (getListener() != null) getListener().onWriteDataResult(task.isSuccessful());
                    }
                });
            }
        });
    }

    /** Before sign-in each Play Games call refuses as GPGLib's does. */
    private boolean refused() {
        if (isSignedIn()) return false;
        LogI("Sign In with Google Play Games Services required!");
        return true;
    }

    private static String statusOf(Task<?> task) {
        // Expects the task to have failed with an ApiException and returns its status code as a
        // decimal string.
        return String.valueOf(((ApiException) task.getException()).getStatusCode());
    }
}
