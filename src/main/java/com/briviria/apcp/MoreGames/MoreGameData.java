/*
 * Downloads the more-games JSON, parses it into a theme and a list of games, and then caches the
 * theme's three images to local files. cacheMoreGame starts or resumes this chain: it fetches data
 * on a background task when none is parsed, re-caches only the images when the data is present, or
 * reports success when both are ready. Every outcome goes through sendMoreGameCachedResult, which
 * clears the in-progress flag, counts consecutive failures and notifies the APCPromo listener on
 * the UI thread. closeMoreGame may drop the cache and start caching again, and clickOnMoreGameItem
 * opens a game's links by grid position.
 */
package com.briviria.apcp.MoreGames;

import android.os.AsyncTask;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.Analytics.AnalyticsManager;
import com.briviria.apcp.ImageManager.ICacheThreadListener;
import com.briviria.apcp.ImageManager.ImageCacheResult;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.misc.Utilities;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.SessionTokenRequestContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameData {
    /**
     * Set when a caching pass starts and cleared only in sendMoreGameCachedResult; while true,
     * cacheMoreGame returns at once and isCached reports false.
     */
    public boolean isCaching = false;
    /**
     * True once the downloaded JSON has been fully parsed into gameTheme and gameList; cleared by
     * cleanUpCache or after the third failure in a row.
     */
    public boolean isDataCached = false;
    /**
     * Consecutive failed results; any success resets it to zero.
     */
    public int failCount = 0;

    public MoreGameTheme gameTheme= new MoreGameTheme();
    /**
     * Null until setMoreGameData first succeeds; positions from the grid index straight into this
     * array.
     */
    public MoreGameListItem[] gameList;

    /**
     * Resets flags and the theme's URLs and paths but leaves gameList as it is; the next
     * successful parse replaces it.
     */
    public void cleanUpCache()
    {
        isCaching = false;
        isDataCached = false;
        failCount = 0;
        gameTheme.cleanUpCache();
    }

    /**
     * True only when no pass is running, the data is parsed, and all three theme image files exist
     * on disk.
     */
    public boolean isCached()
    {
        if(isCaching)
            return false;
        if(!isDataCached)
            return false;
        return gameTheme.isImagesCached();
    }

    /**
     * Resumes from the first step that is not done, so repeated calls don't re-download data that
     * is already parsed.
     */
    public void cacheMoreGame()
    {
        if(isCaching)
            return;
        isCaching = true;
        if(!isDataCached)
        {
            // The request and the parse run off the calling thread; a request error, or any
            // exception including a JSONException from setMoreGameData, becomes a failure result.
            AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SessionTokenRequestContent content = new SessionTokenRequestContent(SdkProperties.getMoreGamesUrl());
                                content.makeRequest();
                                if (content.getErrorMessage() != null)
                                    MoreGameData.this.sendMoreGameCachedResult(false, content.getErrorMessage());
                                else {
                                    setMoreGameData(content.getData());
                                }
                            } catch (Exception ex) {
                                MoreGameData.this.sendMoreGameCachedResult(false, ex.getMessage());
                            }

                        }
                    });
        }
        else if(!gameTheme.isImagesCached())
        {
            // Data is already parsed, so only the image files are fetched again.
            cacheImages();
        }
        else{
            // Nothing left to do; this still goes through sendMoreGameCachedResult so isCaching is
            // cleared and the listener hears of it.
            sendMoreGameCachedResult(true, null);
        }
    }

    public void closeMoreGame()
    {
        // The manager and listener are told first; the cache is changed only after that.
        MoreGamesManager.getInstance().setMoreGameClosed();

        if(APCPromo.getListener() != null)
            APCPromo.getListener().onMoreGamesClosed();

        // cleanUpCache runs before cacheMoreGame, so with both settings on, a close triggers a
        // fresh download of the data.
        if(!ClientProperties.isMoreGameCachedOnStartOnly())
            cleanUpCache();

        if(ClientProperties.isAutoCacheMoreGame())
            cacheMoreGame();
    }
    /**
     * Tries the deep link, then the store link, then the alternative link, stopping at the first
     * one Utilities.openUrl reports as opened; the click event is sent only when one of the first
     * two opens.
     */
    public void clickOnMoreGameItem(int position)
    {
        if( Utilities.openUrl(gameList[position].deepLinkUrl)){
            AnalyticsManager.sendMoreGameClickEvent(ClientProperties.getGameId(), gameList[position].gameId);
        }
        else if( Utilities.openUrl(gameList[position].storeUrl)){
            AnalyticsManager.sendMoreGameClickEvent(ClientProperties.getGameId(), gameList[position].gameId);
        }
        else
            Utilities.openUrl(gameList[position].alternativeUrl);
    }
    public void openMoreGame()
    {
        AnalyticsManager.sendMoreGameViewEvent(ClientProperties.getGameId());
    }
    /**
     * Throws JSONException when "theme" or "gameList" is missing or malformed; isDataCached is set
     * only after every item parses, so a failure part way leaves it false. An empty array gives a
     * zero-length gameList.
     */
    protected void setMoreGameData(JSONObject data) throws JSONException {
        gameTheme.setData(data.getJSONObject("theme"));

        JSONArray gameListJson = data.getJSONArray("gameList");
        gameList = new MoreGameListItem[gameListJson.length()];
        for(int i =0; i<gameListJson.length();i++)
        {
            gameList[i] =MoreGameListItem.dataFromJson( gameListJson.getJSONObject(i));
        }
        isDataCached = true;
		cacheImages();
    }

    /**
     * Requests the close button, landscape header and portrait header in that order. A non-null
     * return from findImageOperation is stored as the path at once; otherwise the listener stores
     * the path when it reports SUCCESS and sends success once all three files exist.
     */
    protected void cacheImages()
    {
		try {
            String closePath = ImageManager.getInstance().findImageOperation("MoreGame_Close", gameTheme.closeBtnUrl, gameTheme.getCloseName(), new ICacheThreadListener() {
                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String path) {
                    if (result == ImageCacheResult.SUCCESS) {
                        gameTheme.setClosePath(path);
                        if (gameTheme.isImagesCached())
                            sendMoreGameCachedResult(true, null);
                    } else
                        sendMoreGameCachedResult(false, "MoreGame_Close cache fail!");
                }
            });
            if(closePath != null)
                gameTheme.setClosePath(closePath);
        }
        catch (JSONException ex){
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_Close", ex);
            sendMoreGameCachedResult(false, "MoreGame_Close=> Exception: " + ex.getMessage());
            return;
        }
        catch (Exception e)
        {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_Close", e);
            sendMoreGameCachedResult(false, "MoreGame_Close=> Exception: " + e.getMessage());
            return;
        }
        try {
            String headerLPath = ImageManager.getInstance().findImageOperation("MoreGame_HeaderL", gameTheme.headerLUrl, gameTheme.getHeaderLName(), new ICacheThreadListener() {
                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String path) {
                    if (result == ImageCacheResult.SUCCESS) {
                        gameTheme.setHeaderLPath(path);
                        if (gameTheme.isImagesCached())
                            sendMoreGameCachedResult(true, null);
                    } else
                        sendMoreGameCachedResult(false, "MoreGame_HeaderL cache fail!");
                }
            });
            if(headerLPath != null)
                gameTheme.setHeaderLPath(headerLPath);
        }
        catch (JSONException ex){
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderL", ex);
            sendMoreGameCachedResult(false, "MoreGame_HeaderL=> Exception: " + ex.getMessage());
            return;
        }
        catch (Exception e)
        {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderL", e);
            sendMoreGameCachedResult(false, "MoreGame_HeaderL=> Exception: " + e.getMessage());
            return;
        }
        try {
            String headerPPath = ImageManager.getInstance().findImageOperation("MoreGame_HeaderP", gameTheme.headerPUrl, gameTheme.getHeaderPName(), new ICacheThreadListener() {
                @Override
                public void onImageDone(String imageId, ImageCacheResult result, String path) {
                    if (result == ImageCacheResult.SUCCESS) {
                        gameTheme.setHeaderPPath(path);
                        if (gameTheme.isImagesCached())
                            sendMoreGameCachedResult(true, null);
                    } else
                        sendMoreGameCachedResult(false, "MoreGame_HeaderP cache fail!");
                }
            });
            if(headerPPath != null)
                gameTheme.setHeaderPPath(headerPPath);
        }
        catch (JSONException ex){
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderP", ex);
            sendMoreGameCachedResult(false, "MoreGame_HeaderP=> Exception: " + ex.getMessage());
            return;
        }
        catch (Exception e)
        {
            DeviceLog.exception("cacheImageFromImageManager::MoreGame_HeaderP", e);
            sendMoreGameCachedResult(false, "MoreGame_HeaderP=> Exception: " + e.getMessage());
            return;
        }

        // Covers the case where all three paths came back directly from findImageOperation, so no
        // listener would report success.
        if(gameTheme.isImagesCached())
            sendMoreGameCachedResult(true, null);
    }

    /**
     * Updates state before notifying, so a listener that calls cacheMoreGame from its callback
     * finds isCaching already false. Example: three failed passes move failCount 1, 2, 3, then
     * back to 0 with isDataCached false.
     */
    protected void sendMoreGameCachedResult(final boolean success, final String errMsg)
    {
        isCaching = false;
        if(success)
            failCount = 0;
        else {
            failCount ++;
            // after three failures in a row, the data is fetched again next time
            if(failCount == 3){
                failCount = 0;
                isDataCached = false;
            }
        }
        DeviceLog.debug("sendMoreGameCachedResult, Result: "+success
                +", error: "+ errMsg);

        // State is still updated when no listener is set; only the notification is skipped.
        if(APCPromo.getListener() == null)
            return;
        if(success)
        {
            // Listener callbacks are posted to the UI thread because results can arrive from the
            // background task or image callbacks.
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    APCPromo.getListener().onMoreGamesCachedReady();
                }
            });
        }
        else
        {
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    APCPromo.getListener().onMoreGamesCachedError(errMsg);
                }
            });

        }
    }


}
