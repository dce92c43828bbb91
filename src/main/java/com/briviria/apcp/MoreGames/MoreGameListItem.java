/*
 * Holds one game entry parsed from the more-games JSON and derives the image id and file name used
 * to cache its banner.
 */
package com.briviria.apcp.MoreGames;

import com.briviria.apcp.log.DeviceLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreGameListItem {
    public String name;
    public String desc;
    public String gameId;
    public String iconUrl;
    public String bannerUrl;
    public String alternativeUrl;
    public String storeUrl;
    public String deepLinkUrl;

    /**
     * name, gameId, iconUrl, desc and bannerUrl are required and throw JSONException when absent;
     * the three link fields are optional and stay null, which clickOnMoreGameItem's fallback chain
     * then skips.
     */
    public static MoreGameListItem dataFromJson(JSONObject data) throws JSONException {
        MoreGameListItem item = new MoreGameListItem();

        item.name = data.getString("name");
        item.gameId = data.getString("gameId");
        item.iconUrl = data.getString("iconUrl");
        item.desc = data.getString("desc");
        item.bannerUrl = data.getString("bannerUrl");

        if(data.has("deepLinkUrl"))
            item.deepLinkUrl = data.getString("deepLinkUrl");
        if(data.has("storeUrl"))
            item.storeUrl = data.getString("storeUrl");
        if(data.has("alternativeUrl"))
            item.alternativeUrl= data.getString("alternativeUrl");

        return item;
    }
    public String getImageId(){
        // Prefixing the gameId keeps banner cache ids distinct from the theme's own image ids.
        return "MoreGameBanner_"+gameId;
    }
    /**
     * Returns the text after the last slash, for example "a/b/c.png" gives "c.png"; a bannerUrl of
     * "/" splits into an empty array, the index -1 throws, and the catch returns null.
     */
    public String getImageName(){
        if(bannerUrl == null)
            return null;
        try {
            String[] urlSplit = bannerUrl.split("/");
            return urlSplit[urlSplit.length - 1];
        }
        catch (Exception e){
            DeviceLog.exception("MoreGames GetImageName Error",e);
            return null;
        }
    }
}
