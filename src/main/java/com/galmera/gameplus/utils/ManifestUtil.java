package com.galmera.gameplus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values the app's manifest carries: the meta-data of the application element and the version.
 * Missing values are returned as "" so they can go straight into request headers.
 */
public class ManifestUtil {

	/** Meta-data naming the (sub) channel the package is published through. */
	public static final String KEY_APPLICATION_CHANNEL = "APPLICATION_CHANNEL";
	/** Meta-data naming the channel SDK's market code. */
	public static final String KEY_APPLICATION_SUPER_CHANNEL = "APPLICATION_SUPER_CHANNEL";

	/** The application meta-data value of key as text, or "" when absent. */
	public static String getMetaData(Context context, String key) {
		if (context == null) {
			return "";
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || metaData.get(key) == null) {
				return "";
			}
			return String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getApplicationChannel(Context context) {
		return getMetaData(context, KEY_APPLICATION_CHANNEL);
	}

	public static String getApplicationChannel() {
		return getApplicationChannel(EnvUtil.getApplicationContext());
	}

	public static String getApplicationSuperChannel(Context context) {
		return getMetaData(context, KEY_APPLICATION_SUPER_CHANNEL);
	}

	public static String getApplicationSuperChannel() {
		return getApplicationSuperChannel(EnvUtil.getApplicationContext());
	}

	public static String getApkVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
