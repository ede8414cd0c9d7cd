package com.galmera.gameplus.utils;

import android.content.Context;

import com.tellanix.ghomelog.GalmeRaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the SDK's API calls, callbacks and lifecycle steps to the event log (GalmeRaLog): the
 * event id is the kind of call, the record names the call and carries its parameters.
 */
public class GLogUtil {

	/**
	 * Parses defaultValue as a JSON object and adds each param to it; defaultValue itself when that
	 * fails.
	 */
	public static String getJsonParams(Map<String, String> params, String defaultValue) {
		try {
			JSONObject json = new JSONObject(defaultValue);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
			return json.toString();
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static void gLogPost(Context context, String eventId, String apiName, String sourceData) {
		post(context, eventId, apiName, sourceData, null);
	}

	/** The same post, also telling whether the player had agreed to the user agreement. */
	public static void gLogPost(Context context, String eventId, String apiName, String sourceData, boolean agree) {
		post(context, eventId, apiName, sourceData, agree);
	}

	private static void post(Context context, String eventId, String apiName, String sourceData, Boolean agree) {
		// A callback without an activity is logged with the application context.
		Context ctx = context != null ? context : EnvUtil.getApplicationContext();
		if (ctx == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("api_name", apiName);
		params.put("api_params", StringUtils.getSubString(sourceData, 500));
		if (agree != null) {
			params.put("is_agree", agree ? "1" : "0");
		}
		GalmeRaLog.onEvent(ctx, eventId, params);
	}
}
