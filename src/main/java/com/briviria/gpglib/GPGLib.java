/*
 * Base of a single process-wide wrapper around GoogleSignInClient; buildLibrary picks the concrete
 * subclass and Instance returns it. configure must run first: it stores the activity, listener and
 * flags, then has the subclass build the client, and the sign-in entry points check for that
 * context. signInSilently and signIn try silent or cached credentials and otherwise launch
 * GPGLoginActivity with the client's sign-in intent. The public onConnected, onLoginFailed and
 * onDisconnected update _account and the pending auth-code flag and report to the listener. The
 * game-services methods here only log and return null or nothing.
 */
package com.briviria.gpglib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.briviria.gpglib.internal.GPGAchievement;
import com.briviria.gpglib.ui.GPGLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;

public class GPGLib {

    protected static final String TAG = "GPGLib";
    /**
     * Holds the instance made by the latest buildLibrary call; it is null until then.
     */
    static GPGLib selfInstance;

    protected GoogleSignInClient _signInClient;
    protected IGPGLibListener    _listener;
    protected Context            _appContext;

    protected GoogleSignInAccount _account;
    protected boolean   mIsAutoLogin;
    protected boolean   mIsCloudSaveOn;

    protected boolean   mIsServerAuthCodeOn;
    protected String    mServerAuthWebClientId;
    protected boolean   mIsDebugLog;
    protected final int RC_UNUSED             = 5001;

    protected boolean _isAchievementGet      = false;
    /**
     * True while a server auth code is pending; it forces signIn into the interactive flow and is
     * cleared on connect, failure or disconnect.
     */
    protected boolean _isRequestServerAuthCode = false;
    protected boolean _isOfflineAccessType     = false;

    public IGPGLibListener getListener() {
        return this._listener;
    }

    protected Hashtable<String, GPGAchievement> mAchievementList = new Hashtable<>();

    /**
     * Singleton class
     **/
    protected GPGLib() {
    }

    /**
     * Each call creates a fresh instance and replaces the previous one, dropping any configuration
     * and account held by it.
     */
    public static GPGLib buildLibrary(boolean isPlayGames) {
        if (isPlayGames) {
            selfInstance = new GPGPlayGames();
        } else {
            selfInstance = new GPGGoogleLib();
        }

        return selfInstance;
    }

    public static GPGLib Instance() {
        // Only logs; callers still get null and must check it.
        if (selfInstance == null) {
            Log.e(TAG, "Library is not initialized!");
        }
        return selfInstance;
    }

    /** GoogleSignInClient **/
    protected void configureGoogleSignInClient() {
        LogI("configureGoogleSignInClient() : Override me!");
    }

    /** Logs **/
    protected void LogD(String message) {
        // mIsDebugLog is false until configure runs, so, for example, the warning from signIn
        // before configure is never printed.
        if(mIsDebugLog) {
            Log.d(TAG, message);
        }
    }

    protected void LogI(String message) {
        if(mIsDebugLog) {
            Log.i(TAG, message);
        }
    }

    /** Functions **/
    public void configure(Activity context, IGPGLibListener listener, boolean isDebug, boolean isCloudSaveOn, boolean serverAuthCodeOn, String serverAuthWebClientId) {

        this._appContext = context;
        this._listener = listener;

        this.mIsCloudSaveOn = isCloudSaveOn;
        this.mIsServerAuthCodeOn = serverAuthCodeOn;
        this.mServerAuthWebClientId = serverAuthWebClientId;
        this.mIsDebugLog = isDebug;

        // The client is built last so the subclass sees the flags just stored.
        configureGoogleSignInClient();
    }

    /** Sign In Start */
    public void signInSilently(boolean isAutoLogin) {
        if (_appContext == null) {
            LogI("Please Configure First Before Sign In! (Activity)");
            return;
        }

        if (_signInClient == null) {
            LogI("Please Configure First Before Sign In! (SignInClient)");
            return;
        }

        LogD("signInSilently()");
        // Decides what a silent failure does: true falls through to interactive sign-in, false
        // clears the session.
        mIsAutoLogin = isAutoLogin;

        _signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                // Runs asynchronously when the silent attempt finishes, so the listener hears
                // nothing until then.
                if (task.isSuccessful()) {
                    LogI("signInSilently() Result: success");

                    // ServerAuth On but no ID token yet: go through the interactive sign-in
                    if (mIsServerAuthCodeOn && task.getResult().getIdToken() == null) {
                        signIn();

                    }
                    else {
                        onConnected(task.getResult());
                    }
                } else {
                    if (task.getException() != null)
                        LogI("signInSilently() Result: failure :" + ((ApiException) task.getException()).getStatusCode());
                    if (mIsAutoLogin) {
                        signIn();
                    } else {
                        onDisconnected();
                    }
                }
            }
        });
    }

    public void signIn() {
        if (_appContext == null) {
            LogI("Please Configure First Before Sign In!");
            return;
        }

        // A pending code request always goes interactive, even when already signed in, and the
        // client is rebuilt so that it asks for the code.
        if (_isRequestServerAuthCode) {
            configureGoogleSignInClient();
            GPGLoginActivity.launchGPGLibIntent(_appContext, _signInClient.getSignInIntent());
        }
        else if (!isSignedIn()) {
            // The cached account is used directly only in the case below; in every other case the
            // interactive flow is launched.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_appContext);
            if (account != null) {
                // Reuse the saved account only when ServerAuth is on and it already has an ID token
                if (mIsServerAuthCodeOn && account.getIdToken() != null)
                    onConnected(account);

                else {
                    configureGoogleSignInClient();
                    GPGLoginActivity.launchGPGLibIntent(_appContext, _signInClient.getSignInIntent());
                }
            }

            // There have no last saved account... Login Flow!
            else {
                configureGoogleSignInClient();
                GPGLoginActivity.launchGPGLibIntent(_appContext, _signInClient.getSignInIntent());
            }
        }
        else {
            // Already signed in and no code pending: success is reported at once with an empty
            // message and no new sign-in.
            if (getListener() != null) getListener().onSignInResult(true, "");
        }
    }

    /**
     * Only sets the flag; it takes effect on the next signIn, which rebuilds the client.
     */
    public void setRequestServerAuthCode() {
        this._isRequestServerAuthCode = true;
    }

    public void setAccessTypeOffline() {
        this._isOfflineAccessType = true;
    }

    public void signOut() {
        // Not being signed in counts as a successful sign-out; the listener gets true without the
        // client being called.
        if (!isSignedIn()) {
            LogD("signOut() Result: Never Sign In, Success");
            if (getListener() != null) getListener().onSignOutResult(true);
            return;
        }
        _signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                LogD("signOut() Result: " + task.isSuccessful());

                if (getListener() != null) getListener().onSignOutResult(task.isSuccessful());
                // On failure the account stays stored, so isSignedIn keeps its previous answer.
                if (task.isSuccessful())
                    onDisconnected();
            }
        });
    }

    /** Sign In End */

    public boolean isSignedIn() {
        // The base always answers false, so signOut, getIdToken, getServerAuthCode and getGoogleId
        // treat it as signed out.
        LogI("isSignedIn() : Override me!");
        return false;
    }

    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Without a context the account is not stored, and the failure is reported through the
        // auth-code callback.
        if (_appContext == null) {
            LogI("Activity is Null, return false for signIn");
            if (getListener() != null) getListener().onRequestAuthCodeResult(false, "Activity is Null!");
            return;
        }

        this._account = googleSignInAccount;
    }

    public void onLoginFailed(String errorCode) {
        if (getListener() != null) getListener().onSignInResult(false, errorCode);

        // A pending code request is also answered as failed, with the message prefixed by
        // "SignInFail: ".
        if (_isRequestServerAuthCode) {
            _isRequestServerAuthCode = false;
            if (getListener() != null) getListener().onRequestAuthCodeResult(false, "SignInFail: " + errorCode);
        }
        onDisconnected();
    }

    public void onDisconnected() {
        this._account = null;
        // Dropping the flag here discards any code request still pending.
        this._isRequestServerAuthCode = false;
    }

    public String getIdToken() {
        if (!isSignedIn()) {
            LogI("SignIn required!");
            // Returns an empty string when signed out; when signed in it may still be null if the
            // account carries no ID token.
            return "";
        }

        return _account.getIdToken();
    }

    /**
     * The result arrives only through the listener, either at once or after an interactive
     * sign-in; the checks run in order and stop at the first failure.
     */
    public void getServerAuthCode() {

        if (!isSignedIn()) {
            LogI("SignIn required!");
            if (getListener() != null) getListener().onRequestAuthCodeResult(false, "SignInRequired");
            return;
        }

        if (!mIsServerAuthCodeOn) {
            LogI("AuthCode is not On!");
            if (getListener() != null) getListener().onRequestAuthCodeResult(false, "AuthCodeNotOn!");
            return;
        }

        if (mServerAuthWebClientId == null || mServerAuthWebClientId.isEmpty()) {
            LogI("Web ID Required!");
            if (getListener() != null) getListener().onRequestAuthCodeResult(false, "WebIdRequired!");
            return;
        }

        // Already Get ServerAuthCode
        if (_account.getServerAuthCode() != null) {
            if (getListener() != null) getListener().onRequestAuthCodeResult(true, _account.getServerAuthCode());
        } else {
            // With no cached code, the request is marked pending and signIn relaunches interactive
            // sign-in; the subclass's onConnected then delivers the code.
            _isRequestServerAuthCode = true;
            signIn();
        }
    }

    public String getGoogleId() {
        if (isSignedIn())
            return _account.getId();
        LogI("SignIn Required!");
        // Returns null when signed out, unlike getIdToken, which returns an empty string.
        return null;
    }

    /**
     * In this class the game-services methods below only log the message when debug logging is on,
     * then return null or nothing.
     */
    public String getPlayerId() {
        LogI("Sign In with Google Play Games Services required!");
        return null;
    }

    public String getPlayerName() {
        LogI("Sign In with Google Play Games Services required!");
        return null;
    }

    public void getAchievements() {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void submitAchievement(String achievementId, float percent) {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void submitScore(String leaderboardId, long score) {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void showAchievement() {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void showLeaderboard() {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void showLeaderboard(String id) {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void readData(String fileName) {
        LogI("Sign In with Google Play Games Services required!");
    }

    public void writeData(String fileName, String data) {
        LogI("Sign In with Google Play Games Services required!");
    }
}
