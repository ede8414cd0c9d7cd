package com.galmera.gameplus.utils.log;

/**
 * Error output of the network helpers.
 */
public class Log {

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
