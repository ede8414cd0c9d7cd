/*
 * Tells whether an app is installed by asking PackageManager for that package's info.
 */
package com.velrizo.gshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class GShareUtils
{
	/**
	 * Whether the app with this package name is installed.
	 */
	public static boolean isAvailable(Context context, String strPackageName)
	{
		if (context == null || strPackageName == null)
		{
			return false;
		}

		try
		{
			// A successful lookup means installed; NameNotFoundException or null input returns
			// false.
			context.getPackageManager().getPackageInfo(strPackageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
