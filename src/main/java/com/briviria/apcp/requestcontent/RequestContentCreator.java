/*
 * Builds JSON request bodies as text by joining strings. Every method puts ts first, as a bare
 * number. The session-based methods then add sessionToken, read from ClientProperties. The
 * analytics methods add a type and an action, then close a nested data object before the outer
 * brace. Each value is written between quotes as given, so a null argument or getter result
 * becomes the text "null" in quotes.
 */
package com.briviria.apcp.requestcontent;

import com.briviria.apcp.device.Device;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import java.util.Locale;

public class RequestContentCreator {
	/**
	 * InitRequestContent sends this body. With ts "1500" it begins {"ts": 1500,"gameId": "…", then
	 * runs through the device and client fields, ending with customLang.
	 */
	public static String getInitContent(String ts) {
		String content = "{";
		
		// ts goes in unquoted, so the caller must pass numeric text or the output is not valid
		// JSON.
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;

		String gameId = "\"gameId\": " + "\"" + ClientProperties.getGameId() + "\"" + ",";
		content += gameId;

		String gameVersion = "\"gameVersion\": " + "\"" + ClientProperties.getAppVersion() + "\"" + ",";
		content += gameVersion;

		// The platform value is fixed to Android and does not come from Device.
		String platform = "\"platform\": " + "\"Android\",";
		content += platform;

		String platformVersion = "\"platformVersion\": " + "\"" + Device.getOsVersion() + "\"" + ",";
		content += platformVersion;

		String referrer = "\"referrer\": " + "\"" + ClientProperties.getInstallReferrer() + "\"" + ",";
		content += referrer;

		String deviceId = "\"deviceId\": " + "\"" + Device.getAdvertisingTrackingId() + "\"" + ",";
		content += deviceId;

		String customId = "\"customId\": " + "\"" + ClientProperties.getCustomId() + "\"" + ",";
		content += customId;

		String sdkVersion = "\"sdkVersion\": " + "\"" + SdkProperties.getVersionName() + "\"" + ",";
		content += sdkVersion;

        // Locale.toString gives forms such as en_US, joining language and country with an
        // underscore.
        String systemLang = "\"systemLang\": " + "\"" + Locale.getDefault().toString() + "\"" + ",";
        content += systemLang;

        // customLang is the last field, so it has no trailing comma and the brace that follows
        // closes the object cleanly.
        String customLang = "\"customLang\": " + "\"" + ClientProperties.getCustomLang() + "\"";
        content += customLang;

		content += "}";

        return content;
	}	
	
	/**
	 * Holds only ts and sessionToken, for example {"ts": 1500,"sessionToken": "abc"}.
	 */
	public static String getDefaultContent(String ts) {
		String content = "{";
		
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;
		
		String sessionToken = "\"sessionToken\": " + "\"" + ClientProperties.getSessionToken() + "\"";
		content += sessionToken;
		
		content += "}";
		
		return content;
	}
	
	/**
	 * Like getDefaultContent but adds locationKey, which is last and so has no trailing comma.
	 */
	public static String getInterstitialContent(String ts, String locationKey) {
		String content = "{";
		
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;
		
		String sessionToken = "\"sessionToken\": " + "\"" + ClientProperties.getSessionToken() + "\"" + ",";
		content += sessionToken;
		
		String location = "\"locationKey\": " + "\"" + locationKey + "\"";
		content += location;
		
		content += "}";
		
		return content;
	}
	
	/**
	 * Logs a moregame view. With ts "1500", token "t" and source "g1" it yields {"ts":
	 * 1500,"sessionToken": "t","type": "moregame","action": "view","data": {"sourceGameId" :
	 * "g1"}}.
	 */
	public static String getAnalyticsMoreGameView(String ts, String sourceGameId){
		String content = "{";
		
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;
		
		String sessionToken = "\"sessionToken\": " + "\"" + ClientProperties.getSessionToken() + "\"" + ",";
		content += sessionToken;
		
		String type = "\"type\": " + "\"moregame\"" + ",";
		content += type;
		
		String action = "\"action\": " + "\"view\"" + ",";
		content += action;
		
		// The data object is built in its own string and closes its own brace before the outer one
		// is added.
		String data = "\"data\": {";
		
		data += "\"sourceGameId\" : " + "\""+sourceGameId+"\"";
		
		data += "}";
		
		content += data;		
		
		content += "}";
		
		return content;
	}
	
	/**
	 * Same layout as the view event, but action is click and data also carries targetGameId after
	 * a comma.
	 */
	public static String getAnalyticsMoreGameClick(String ts, String sourceGameId, String targetGameId){
		String content = "{";
		
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;
		
		String sessionToken = "\"sessionToken\": " + "\"" + ClientProperties.getSessionToken() + "\"" + ",";
		content += sessionToken;
		
		String type = "\"type\": " + "\"moregame\"" + ",";
		content += type;
		
		String action = "\"action\": " + "\"click\"" + ",";
		content += action;
		
		String data = "\"data\": {";
		
		data += "\"sourceGameId\" : " + "\""+sourceGameId+"\"" +",";
		data += "\"targetGameId\" : " + "\""+targetGameId+"\"";
		
		data += "}";
		
		content += data;		
		
		content += "}";
		
		return content;
	}
	
	/**
	 * Interstitial events put sourceGameId, interstitialId and locationKey in data, in that order.
	 */
	public static String getAnalyticsInterstitialView(String ts, String sourceGameId, String interstitialId, String locationKey){
		String content = "{";
		
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;
		
		String sessionToken = "\"sessionToken\": " + "\"" + ClientProperties.getSessionToken() + "\"" + ",";
		content += sessionToken;
		
		String type = "\"type\": " + "\"interstitial\"" + ",";
		content += type;
		
		String action = "\"action\": " + "\"view\"" + ",";
		content += action;
		
		String data = "\"data\": {";
		
		data += "\"sourceGameId\" : " + "\""+sourceGameId+"\"" + ",";
		data += "\"interstitialId\" : " + "\""+interstitialId+"\"" + ",";
		data += "\"locationKey\" : " + "\""+locationKey+"\"";
		
		data += "}";
		
		content += data;		
		
		content += "}";
		
		return content;	
	}
	
	/**
	 * Same as getAnalyticsInterstitialView except that action is click.
	 */
	public static String getAnalyticsInterstitialClick(String ts, String sourceGameId, String interstitialId,String locationKey){
		String content = "{";
		
		String currentTs = "\"ts\": " + ts + ",";			
		content += currentTs;
		
		String sessionToken = "\"sessionToken\": " + "\"" + ClientProperties.getSessionToken() + "\"" + ",";
		content += sessionToken;
		
		String type = "\"type\": " + "\"interstitial\"" + ",";
		content += type;
		
		String action = "\"action\": " + "\"click\"" + ",";
		content += action;
		
		String data = "\"data\": {";
		
		data += "\"sourceGameId\" : " + "\""+sourceGameId+"\"" + ",";
		data += "\"interstitialId\" : " + "\""+interstitialId+"\"" + ",";
		data += "\"locationKey\" : " + "\""+locationKey+"\"";
		
		data += "}";
		
		content += data;		
		
		content += "}";
		
		return content;
	}
}
