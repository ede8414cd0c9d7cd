package com.galmera.gameplus.api.impl.network;

/**
 * A request sent through the shared OkHttp client; the success map carries the HTTP status and
 * the response text under these keys.
 */
public interface OkHttpRequestBase {
	String RESPONSE_CODE_KEY = "response_code";
	String RESPONSE_STRING_KEY = "response_string";

	void doRequest();
}
