package com.galmera.gameplus.api.impl.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests off the calling thread.
 */
public class GLRequestExecutor {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** A blocking request (GLGetRequest) runs on the executor. */
	public static void doAsync(Runnable request) {
		executor.execute(request);
	}

	/** An OkHttp request is queued by OkHttp itself, which calls back on its own threads. */
	public static void doAsync(OkHttpRequestBase request) {
		request.doRequest();
	}
}
