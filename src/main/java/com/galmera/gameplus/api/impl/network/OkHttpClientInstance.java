package com.galmera.gameplus.api.impl.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client the SDK's requests share (connection pool and dispatcher).
 */
public class OkHttpClientInstance {

	private static OkHttpClient instance;

	public static synchronized OkHttpClient getInstance() {
		if (instance == null) {
			instance = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(10, TimeUnit.SECONDS)
					.build();
		}
		return instance;
	}
}
