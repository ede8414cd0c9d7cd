package com.galmera.gameplus.callback;

/**
 * Result of an area or product configuration request: the code, the server's message and the
 * configuration object as JSON text (null on failure).
 */
public interface ConfigurationCallback {
	void callback(int errorCode, String callbackData, String resultData);
}
