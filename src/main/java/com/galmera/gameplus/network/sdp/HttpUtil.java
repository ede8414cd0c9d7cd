/*
 * Runs GET requests asynchronously through GLRequestExecutor and hands the outcome to a
 * StringCallback on the main thread. get and getNoHead differ only in whether withChannelHeaders
 * reaches the GLGetRequest constructor.
 */
package com.galmera.gameplus.network.sdp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmera.gameplus.api.impl.network.GLGetRequest;
import com.galmera.gameplus.api.impl.network.GLRequestExecutor;

public class HttpUtil {
    private static final String TAG = "Http";
    /**
     * Bound to the main looper; every callback in this class is posted through it, whatever thread
     * the request finishes on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private constructor: the class offers only static methods.
     */
    private HttpUtil() {
    }


    public interface OnErrorCallback {
        void onFailure(ResultCode code, Exception e);
    }

    /**
     * The success path receives the raw body; failures arrive through the inherited onFailure with
     * a ResultCode and the exception.
     */
    public interface StringCallback extends OnErrorCallback {

        void onResponse(String result);
    }

    public static void get(String url, StringCallback callback) {
        Log.d("HttpClient","get 8 0");
        GLRequestExecutor.doAsync(new GLGetRequest(url) {
            @Override
            protected void onSuccess(final String result) {
                // Posting instead of calling directly moves the callback onto the main thread;
                // result is final so the Runnable can capture it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }

            @Override
            protected void onFailure(final ResultCode code, final Exception e) {
                // The base class's own failure handling runs first, on the request's thread,
                // before the callback is queued.
                super.onFailure(code, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, e);
                    }
                });
            }

        });
    }

    public static void getNoHead(String url, StringCallback callback,Boolean withChannelHeaders) {
        Log.d("HttpClient","get 8 0");
        GLRequestExecutor.doAsync(new GLGetRequest(url,withChannelHeaders) {
            @Override
            protected void onSuccess(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }

            @Override
            protected void onFailure(final ResultCode code, final Exception e) {
                super.onFailure(code, e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(code, e);
                    }
                });
            }

        });
    }


}
