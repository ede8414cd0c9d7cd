/*
 * Stores the latest agreement version and its service and privacy URLs as three strings in the
 * SDK's preferences file, under the Config agreement keys, through SharedPreferencesUtil.
 */
package com.galmera.gameplus.impl;

import android.content.Context;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.SharedPreferencesUtil;

/**
 * Keeps the latest user-agreement version and its two URLs.
 */
public class AgreementUtilNew {

	/**
	 * Makes three separate edits, so the three values are not written as one unit.
	 */
	public static void updateAgreementVersion(Context context, String version, String serviceUrl, String privacyUrl) {
		SharedPreferencesUtil.setSharedPreferences(context, Config.KEY_AGREEMENT_VERSION, version);
		SharedPreferencesUtil.setSharedPreferences(context, Config.KEY_AGREEMENT_SERVICE_URL, serviceUrl);
		SharedPreferencesUtil.setSharedPreferences(context, Config.KEY_AGREEMENT_PRIVACY_URL, privacyUrl);
	}
}
