/*
 * Sends a JSON POST to baseUrl and reads the reply's integer "status" to decide between keeping
 * "data" and recording an error. getBody is protected, so subclasses can replace the default body
 * built from the fresh time stamp.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.request.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Posts a body that carries the session token and keeps the data object of a status-0 reply.
 * Any other status goes into error as code and message.
 */
public class SessionTokenRequestContent extends RequestContent {
    protected JSONObject data = null;

    public SessionTokenRequestContent(String baseUrl) {
        super(baseUrl);
    }

    public JSONObject getData() {
        return data;
    }

    protected String getBody() {
        return RequestContentCreator.getDefaultContent(this.timeStamp);
    }

    public void makeRequest() throws IOException, JSONException {
        // Must run first: getBody reads the time stamp it sets, and it clears the error left by an
        // earlier call.
        super.makeRequest();

        List<String> contentType = new ArrayList<>();
        contentType.add("application/json; charset=utf-8");
        HashMap<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", contentType);
        WebRequest request = new WebRequest(baseUrl, "POST", headers);
        request.setBody(getBody());

        // The reply is parsed whatever its HTTP status. A body that is not a JSON object with an
        // integer "status" throws JSONException to the caller.
        JSONObject reply = new JSONObject(request.makeRequest());
        if (reply.getInt("status") == 0) {
            this.data = reply.getJSONObject("data");
        } else {
            // On failure "data" is read as a string. Status 4 with data "No data" gives "Error
            // Code: 4, Message: No data", the text the interstitial test waits for.
            this.error = "Error Code: " + reply.getInt("status") + ", Message: " + reply.getString("data");
        }
    }
}
