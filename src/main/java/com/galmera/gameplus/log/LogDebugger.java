package com.galmera.gameplus.log;

import android.util.Log;

import com.galmera.gameplus.config.Assembly;

/**
 * Debug output of the SDK; println and debug are silent in the release environment, exceptions
 * are always logged.
 */
public class LogDebugger {

	private static final String TAG = "GamePlus";

	public static void println(String msg) {
		if (!Assembly.release) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (!Assembly.release) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void exception(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void exception(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}
}
