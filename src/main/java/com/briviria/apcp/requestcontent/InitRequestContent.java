/*
 * Sends an initialization POST to the base URL and turns the JSON reply into client state. The
 * body comes from RequestContentCreator.getInitContent, using the inherited timeStamp. A status of
 * 0 stores the session token, which getSessionToken then returns, and passes the reply's special
 * locations to ClientProperties. Other replies record a message in the inherited error field
 * instead of throwing. getSessionToken stays null until makeRequest has succeeded.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.request.WebRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestContent extends RequestContent{
	protected String sessionToken = null;

    public String getSessionToken() {
        return sessionToken;
    }


    public InitRequestContent(String baseUrl){
		super(baseUrl);
	}
	
	public void makeRequest() throws IOException, JSONException {
        // The superclass step runs before the body is built, and the body reads the inherited
        // timeStamp.
        super.makeRequest();
		
		// send request 
		DeviceLog.debug("initializing with: " + this.url);
		List<String> contentType = new ArrayList<>();
        contentType.add("application/json; charset=utf-8");
		HashMap<String, List<String>> headers = new HashMap<>();
		headers.put("Content-Type", contentType);
		WebRequest request = new WebRequest(baseUrl, "POST", headers);
		request.setBody(RequestContentCreator.getInitContent(this.timeStamp));
		
		String response = request.makeRequest();
        // A reply that is not valid JSON makes this constructor throw JSONException, which leaves
        // the method through its throws clause rather than setting error.
        JSONObject reply = new JSONObject(response);
        if (reply.has("status")) {
            if (reply.getInt("status") == 0) {
                try {
                    // The token is stored before the locations are read, so if specialLocations is
                    // missing the catch sets error but sessionToken keeps its new value.
                    this.sessionToken = reply.getJSONObject("data").getString("sessionToken");

                    List<String> locations = new ArrayList<>();
                    JSONArray specialLocations = reply.getJSONObject("data").getJSONArray("specialLocations");
                    for (int i = 0; i < specialLocations.length(); i++) {
                        locations.add(specialLocations.getString(i));
                    }
                    ClientProperties.setSpecialLocations(locations);

                } catch (Exception e) {
                    this.error = "sessionToken Paring Error: " + e.getMessage();
                }
            } else {
                // This line sits outside the try, so a non-zero status whose data is not a string
                // throws JSONException to the caller instead of setting error.
                this.error = "Error Code: " + reply.getInt("status") + ", Message: " + reply.getString("data");
            }
        } else {
            // A JSON reply with no status key counts as an error but does not throw.
            this.error = "Invalid JSON Parse Content";
        }
	}
}
