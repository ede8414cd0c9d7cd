package com.galmera.gameplus.utils;

import android.content.Context;

/**
 * The application context the SDK's static helpers use; set at SDK init.
 */
public class EnvUtil {

	private static Context applicationContext;

	public static void setApplicationContext(Context context) {
		applicationContext = context == null ? null : context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
