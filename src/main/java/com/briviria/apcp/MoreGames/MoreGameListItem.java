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
     * name, gameId, iconUrl, desc and bannerUrl are required and throw JSONException if absent.
     * The three link URLs are optional and stay null when missing.
     */
    public static MoreGameListItem dataFromJsonArray(JSONObject data) throws JSONException {
        MoreGameListItem temp = new MoreGameListItem();

        temp.name = data.getString("name");
        temp.gameId = data.getString("gameId");
        temp.iconUrl = data.getString("iconUrl");
        temp.desc = data.getString("desc");
        temp.bannerUrl = data.getString("bannerUrl");

        if(data.has("deepLinkUrl"))
            temp.deepLinkUrl = data.getString("deepLinkUrl");
        if(data.has("storeUrl"))
            temp.storeUrl = data.getString("storeUrl");
        if(data.has("alternativeUrl"))
            temp.alternativeUrl= data.getString("alternativeUrl");

        return temp;
    }
    public String getImageId(){
        return "MoreGameBanner_"+gameId;
    }
    /**
     * Returns the last path segment, e.g. "a/b/c.png" gives "c.png". Returns null when bannerUrl
     * is unset.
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
