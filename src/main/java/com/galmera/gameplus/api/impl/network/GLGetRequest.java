package com.galmera.gameplus.api.impl.network;

import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.network.HttpConnecter;
import com.galmera.gameplus.network.sdp.ResultCode;

/**
 * GET网络请求处理类
 */
public class GLGetRequest implements Runnable {

	public static final String GET = "get";

	private String uri;
	private String method = GET;

	private Boolean withChannelHeaders;

	/**
	 * True selects HttpConnecter.get and false selects getNoHead.
	 */
	public GLGetRequest(String uri, Boolean withChannelHeaders) {
		this.uri = uri;
		this.method = GET;
		this.withChannelHeaders = withChannelHeaders;
	}

	public GLGetRequest(String uri) {
		this(uri, true);
	}

	@Override
	public void run() {
		String result = null;
		Exception ex = null;

		try {
			if (withChannelHeaders) {
				result = HttpConnecter.get(uri);
			} else {
				result = HttpConnecter.getNoHead(uri);
			}
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage(), e);
			ex = e;
		}
		// A null result (a caught exception, or an answer that is not 2xx) goes to onFailure,
		// always with a null code; ex is null when nothing was thrown.
		if (result == null) {
			if (ex == null) {
				LogDebugger.exception("response data is null.");
			}
			onFailure(null, ex);
			return;
		}

		// A body counts only if it starts with { and ends with }. Anything else is logged and goes
		// to onFailure with a null code and no exception.
		if (result.startsWith("{") && result.endsWith("}")) {
			onSuccess(result);
		} else {
			LogDebugger.exception("response data is not json format.");
			onFailure(null, null);
		}
	}

	protected void onSuccess(String data) {
	}

	protected void onFailure(ResultCode code, Exception e) {
	};

}
