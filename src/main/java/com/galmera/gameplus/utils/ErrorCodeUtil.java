package com.galmera.gameplus.utils;

import com.velrizo.sdk.common.Constants;

/**
 * Texts and display types of the SDK's error codes, read from the one code table
 * (com.velrizo.sdk.common.Constants).
 */
public class ErrorCodeUtil {

	/** The table's text for code, or defaultMessage when the code has none. */
	public static String getMessageByErrorCode(String code, String defaultMessage) {
		String msg = null;
		try {
			msg = Constants.getErrorMsg(Integer.parseInt(code));
		} catch (NumberFormatException e) {
			// not a numeric code: no table entry
		}
		return StringUtils.isEmpty(msg) ? defaultMessage : msg;
	}

	/** A code the table knows is shown as a toast; any other code is not shown. */
	public static int getTypeByErrorCode(String code) {
		return getMessageByErrorCode(code, null) == null ? AlertAndToastUtil.TYPE_NONE : AlertAndToastUtil.TYPE_TOAST;
	}
}
