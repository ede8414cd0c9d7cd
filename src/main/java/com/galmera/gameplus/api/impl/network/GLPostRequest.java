/*
 * Sends one form-encoded POST on the shared OkHttp client and returns the outcome on the main
 * thread. After construction, doRequest builds the body and headers, then enqueues the call.
 * OkHttp's callback runs on a background thread and posts a result map through mHandler to
 * onSuccess or onFailure, which a subclass overrides. Both callbacks also report the outcome and
 * elapsed time to HttpUtil.reportTimeCostNew.
 */
package com.galmera.gameplus.api.impl.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.gameplus.utils.EnvUtil;
import com.galmera.gameplus.utils.log.Log;
import com.galmera.gameplus.utils.network.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GLPostRequest implements OkHttpRequestBase {
	private static final String TAG = "OkHttpGLPostRequest";
	public static final String POST = "post";

	private String uri;
	private String postStr = "";
	private String signStr = "";
	private Context context = null;
	private Map<String, String> response = null;
	private Map<String, String> headers = null;

	/**
	 * Bound to the main looper at construction, so onSuccess and onFailure run on the UI thread
	 * whichever thread builds or runs the request.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());


	public GLPostRequest(Context context, Map<String, String> headers, String uri, String postStr, final String signStr) {
		this.context = context;
		this.headers = headers;
		this.uri = uri;
		this.postStr = postStr;
		this.signStr = signStr;
	}

	public GLPostRequest(String uri, String postStr, String signStr) {
		this(null, null, uri, postStr, signStr);
	}

	private Headers getHeaders() {
		Headers.Builder headersbuilder = new Headers.Builder();
		if (headers != null && headers.size() > 0) {
			Set<Map.Entry<String, String>> entrys = headers.entrySet();
			Iterator<Map.Entry<String, String>> it = entrys.iterator();
			Map.Entry<String, String> entry;
			while (it.hasNext()) {
				entry = it.next();
				// Null values are skipped; a name or value that Headers.Builder rejects is logged
				// and only that header is dropped.
				if (entry.getValue() == null)
					continue;
				try {
					headersbuilder.add(entry.getKey(), entry.getValue());
				} catch (Exception e) {
					Log.error(TAG, "add header error");
				}
			}
		}
		if(signStr != null){
			headersbuilder.add("X-SIGNATURE", signStr);
		}
		return headersbuilder.build();
	}

	@Override
	public void doRequest() {
		
		MediaType MEDIA_TYPE_FORM
			= MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
		RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, postStr);
		Request.Builder builder = new Request.Builder();

		builder.url(this.uri);

		builder.post(body);
		

		// Request.Builder.headers replaces every header set so far, so the whole set must come
		// from getHeaders.
		builder.headers(getHeaders());
		
		Request request = builder.build();
		
		// Taken before enqueue, so the reported cost includes queueing as well as the network.
		final long startTime = System.currentTimeMillis();
		
		Call call = OkHttpClientInstance.getInstance().newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				onFailureOnUI(new HashMap<String, String>() {
					{
						put("error_code", 0 + "");
						put("error_reason", e.toString());
						put("message", e.toString());
					}
				});
				// An empty returnCode becomes api_return_code -1 in the report, and status 0 gives
				// "httpResponseCode:0:" plus the exception text.
				reportTimeCost("", "", e.toString(), startTime, 0);
			}

			@Override
			public void onResponse(Call call, Response res) throws IOException {
				
				// The body can be read only once, so this one string feeds both the callback map
				// and the report.
				final String result = res.body().string();
				
				if (res != null && res.isSuccessful()) {
					final String code = String.valueOf(res.code());
					
					onSuccessOnUI(res.code(), new HashMap<String, String>() {
					{
						put(OkHttpRequestBase.RESPONSE_CODE_KEY, code);
						put(OkHttpRequestBase.RESPONSE_STRING_KEY, result);
					}
					
				});
						
				} else {
					// Non-2xx answers still carry error_code "0", with the body as reason; the
					// HTTP code reaches only the report, so a 404 gives api_return_code 404 there.
					onFailureOnUI(new HashMap<String, String>() {
					{
						put("error_code", 0 + "");
						put("error_reason", result);
						put("message", result);
					}
				});
				}
				reportTimeCost(result, String.valueOf(res.code()), res.message(), startTime, res.code());
			}
		});
	}

	/**
	 * Each outcome, answer or failure, goes to the event log as an apiStatic record with the time
	 * since startTime, through the application context when the request has none.
	 */
	private void reportTimeCost(String result, String returnCode, String message, long startTime, int statusCode) {
		HttpUtil.reportTimeCostNew(context != null ? context : EnvUtil.getApplicationContext(), uri, postStr,
				result, returnCode, message, startTime, String.valueOf(statusCode), statusCode);
	}

	/**
	 * Drops the status code before calling the map-only form; a subclass overrides this one to see
	 * the code.
	 */
	protected void onSuccess(int statusCode, Map<?, ?> map) {
		onSuccess(map);
	}

	protected void onSuccess(Map<?, ?> map) {
	}

	protected void onSuccessOnUI(final int code, final Map<?, ?> map) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				onSuccess(code, map);
			}
		});
	}

	protected void onFailure(Map<?, ?> map) {

	}

	protected void onFailureOnUI(final Map<?, ?> map) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				onFailure(map);
			}
		});
	}


}
