package com.velrizo.gshare.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so the library needs no generated R class.
 */
public class ResourceFinder
{
	/**
	 * The string resource with this name, or null when there is none.
	 */
	public static String getString(Context context, String strName)
	{
		int nId = context.getResources().getIdentifier(strName, "string", context.getPackageName());
		return nId == 0 ? null : context.getString(nId);
	}
}
