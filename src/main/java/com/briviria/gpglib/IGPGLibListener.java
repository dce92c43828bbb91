/*
 * Callback contract the game implements. Each method reports the outcome of one asynchronous call
 * with a success flag and, where there is one, a result or failure text.
 */
package com.briviria.gpglib;

/**
 * Results of the library's calls, handed in by the game through configure.
 */
public interface IGPGLibListener {

    void onSignInResult(boolean isSuccess, String message);

    void onSignOutResult(boolean isSuccess);

    void onRequestAuthCodeResult(boolean isSuccess, String result);

    /** Play Games: once per achievement loaded, with its GPGAchievement.AchievementString. */
    void onGetAchievementResult(boolean isSuccess, String result);

    /** Play Games: the saved data read, or the failure's status code. */
    void onReadDataResult(boolean isSuccess, String result);

    /**
     * Play Games: only whether the commit succeeded, with no further detail.
     */
    void onWriteDataResult(boolean isSuccess);
}
