package com.galmera.gameplus;

import android.app.Activity;

import com.galmera.gameplus.api.impl.network.GLPostRequest;
import com.galmera.gameplus.api.impl.network.GLRequestExecutor;
import com.galmera.gameplus.api.impl.network.OkHttpRequestBase;
import com.galmera.gameplus.callback.ConfigurationCallback;
import com.galmera.gameplus.callback.GetTicketCallback;
import com.galmera.gameplus.config.Assembly;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.network.RequestConstant;
import com.galmera.gameplus.network.sdp.ResultCode;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game platform calls of the SDK: engine and environment, the game area, and the back-end
 * lookups (ticket, area and product configuration). A lookup is a signed form POST answered with
 * {"return_code":0,"return_message":"...","data":{...}}; its result reaches the callback on the
 * main thread.
 */
public class GamePlus {

	public static void setGameEngine(String gameEngine) {
		Config.GAME_ENGINE = gameEngine;
	}

	public static void setReleaseEnvironment(boolean release) {
		Assembly.release = release;
	}

	/** The area later requests name in their X-AREA header. */
	public static void my_setGameArea(Activity activity, String areaId) {
		Config.AREA_ID = areaId == null ? "" : areaId;
	}

	public static void my_setGameArea(Activity activity, String areaId, String groupId) {
		my_setGameArea(activity, areaId);
		Config.GROUP_ID = groupId == null ? "" : groupId;
	}

	/** The CPS child channel is the channel the package is published through. */
	public static String getCPSChildChannelCode() {
		return ManifestUtil.getApplicationChannel();
	}

	/** Asks for a ticket of the logged-in account (X-TOKEN) in areaId; the ticket is the message. */
	public static void my_getTicket(Activity activity, String appId, String areaId, final GetTicketCallback callback) {
		String body = "appId=" + EncoderUtil.encode(appId) + "&areaId=" + EncoderUtil.encode(areaId);
		post(RequestConstant.getTicketUrl(), body, new Result() {
			@Override
			void onResult(int code, String message, JSONObject data) {
				Map<String, String> map = new HashMap<String, String>();
				String ticket = data == null ? "" : data.optString("ticket");
				if (code == 0) {
					map.put("ticket", ticket);
					callback.callback(code, ticket, map);
				} else {
					callback.callback(code, message, map);
				}
			}
		});
	}

	public static void my_getAreaConfiguration(ConfigurationCallback callback) {
		getConfiguration(RequestConstant.getAreaConfigUrl(), callback);
	}

	public static void my_getProductConfiguration(ConfigurationCallback callback) {
		getConfiguration(RequestConstant.getProductConfigUrl(), callback);
	}

	private static void getConfiguration(String url, final ConfigurationCallback callback) {
		post(url, "appId=" + EncoderUtil.encode(Config.APP_ID), new Result() {
			@Override
			void onResult(int code, String message, JSONObject data) {
				callback.callback(code, message, data == null ? null : data.toString());
			}
		});
	}

	private abstract static class Result {
		/** data is the answer's data object, null when it has none. */
		abstract void onResult(int code, String message, JSONObject data);
	}

	private static void post(final String url, String body, final Result result) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-APP-ID", Config.APP_ID);
		headers.put("X-TOKEN", Config.TOKEN);
		headers.put("X-AREA", Config.AREA_ID);
		headers.put("X-GROUPID", Config.GROUP_ID);
		String sign = SignUtil.sign(Config.RANDOM_KEY, body);
		GLRequestExecutor.doAsync(new GLPostRequest(null, headers, url, body, sign) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				String text = String.valueOf(map.get(OkHttpRequestBase.RESPONSE_STRING_KEY));
				try {
					JSONObject json = new JSONObject(text);
					result.onResult(json.getInt("return_code"), json.optString("return_message"), json.optJSONObject("data"));
				} catch (Exception e) {
					LogDebugger.exception(url + " answered no result: " + text, e);
					result.onResult(ResultCode.DefaultException.code, "response data is not json format.", null);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				result.onResult(ResultCode.DefaultException.code, String.valueOf(map.get("message")), null);
			}
		});
	}
}
