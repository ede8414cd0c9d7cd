/*
 * Reads and writes string values in one private preferences file named by Config.GAME_PLUS_ID.
 * Each call looks the file up again from the given context.
 */
package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmera.gameplus.config.Config;

/**
 * The SDK's stored values, in one preferences file named after Config.GAME_PLUS_ID.
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Config.GAME_PLUS_ID, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferencesValue(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * apply() writes to disk in the background, but a later read in the same process already sees
	 * the new value.
	 */
	public static void setSharedPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}
}
