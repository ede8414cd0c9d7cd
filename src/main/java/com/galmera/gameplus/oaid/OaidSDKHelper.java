package com.galmera.gameplus.oaid;

import android.content.Context;

import com.tellanix.ghomelog.model.IMEIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the device identifiers for the SDK. The OAID is handed out only by a vendor's OAID
 * supplier, which this build does not bundle, so onOaidCallback is not called and
 * Config.DEVICE_OAID keeps its value; OnIdsAvalid receives the ids the device itself gives.
 */
public class OaidSDKHelper {

	public interface AppIdsUpdater {
		/** All ids found, as a JSON object. */
		void OnIdsAvalid(String ids);

		/** The OAID, once a supplier gives one. */
		void onOaidCallback(String ids);
	}

	private final AppIdsUpdater updater;

	public OaidSDKHelper(AppIdsUpdater updater) {
		this.updater = updater;
	}

	public void getDeviceIds(Context context) {
		JSONObject ids = new JSONObject();
		try {
			ids.put("androidId", IMEIUtil.getDeviceIdAndroidId(context));
		} catch (JSONException e) {
			// a String value cannot fail
		}
		if (updater != null) {
			updater.OnIdsAvalid(ids.toString());
		}
	}
}
