/*
 * Tells whether a string is non-null and has at least one character.
 */
package com.galmera.gameplus.utils.sdp;

public class StringUtil {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
