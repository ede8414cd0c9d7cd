package com.galmera.gameplus.network;

import com.galmera.gameplus.config.Config;

/**
 * Service addresses, built from the configured domains on each call.
 */
public class RequestConstant {

	/** Agreement versions and contents of an app and scene. */
	public static String getAgreementAll() {
		return Config.DOMAIN_AGREEMENT + "/v1/agreement/all";
	}

	/** Crash reports of GamePlusExceptionHandler. */
	public static String getExceptionReportUrl() {
		return Config.DOMAIN + "/v1/exception/report";
	}

	/** Configuration of the game areas. */
	public static String getAreaConfigUrl() {
		return Config.DOMAIN + "/v1/config/area";
	}

	/** Configuration of the products on sale. */
	public static String getProductConfigUrl() {
		return Config.DOMAIN + "/v1/config/product";
	}

	/** A ticket for the logged-in account in one area. */
	public static String getTicketUrl() {
		return Config.DOMAIN + "/v1/account/ticket";
	}
}
