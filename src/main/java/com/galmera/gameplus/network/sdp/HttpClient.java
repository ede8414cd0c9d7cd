/*
 * Turns an asynchronous GET made through HttpUtil into a typed result for a callback. The raw body
 * string is parsed twice with one shared Gson: first as HpsResponse with HpsResponse.Data to read
 * a possible failReason, then as Response with the callback's generic type so data becomes the
 * caller's model. An empty body, a transport error, malformed JSON or a non-zero return_code all
 * end in cb.onFailure with a ServiceException; only return_code 0 reaches cb.onResponse. The three
 * get overloads differ in callback shape (list or single object) and in whether the request goes
 * through HttpUtil.getNoHead.
 */
package com.galmera.gameplus.network.sdp;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.galmera.gameplus.utils.sdp.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class HttpClient {
    /**
     * Gson instances are thread-safe, so this one instance serves every request.
     */
    private static Gson gson = new Gson();

    /**
     * List variant: the data field is deserialized as an ArrayList whose element type is
     * cb.getGenericType(), then handed to the callback as List<T>.
     */
    @SuppressWarnings("unchecked")
    public static <T> void get(String url, ArrayCallback<T> cb) {
        HttpUtil.get(url, new HttpUtil.StringCallback() {
            @Override
            public void onFailure(ResultCode code, Exception e) {
                Log.d("HttpClient","get 8 1");
                // Transport failures have no parsed body, so the data argument is null.
                cb.onFailure(new ServiceException(code), null);
            }

            @Override
            public void onResponse(String result) {
                // A null, empty or whitespace-only body fails with a fixed code before any
                // parsing.
                if (null == result || TextUtils.isEmpty(result.trim())) {
                    cb.onFailure(new ServiceException(-10869805), null);
                    return;
                }
                try {
                    Response response = null;
                    // First pass: a fixed typed view that exposes return_code and data.failReason
                    // whatever the endpoint's own data model is.
                    ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, HpsResponse.class, HpsResponse.Data.class);
                    HpsResponse hpsResponse = gson.fromJson(result, type);
                    // Gson yields null for input such as the JSON literal null; throwing
                    // JsonSyntaxException routes that case into the catch below.
                    if (hpsResponse == null) {
                        throw new JsonSyntaxException("response is null.");
                    }
                    //ArrayList<T>
                    ParameterizedType paramsType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, cb.getGenericType());
                    // Wrapping the list type in Response lets one fromJson call fill return_code,
                    // return_message and data together.
                    ParameterizedType responseType = $Gson$Types.newParameterizedTypeWithOwner(null, Response.class, paramsType);
                    response = gson.fromJson(result, responseType);
                    //设置有些接口会把具体错误原因放到data.failReason中
                    if (hpsResponse.data != null && StringUtil.isNotEmpty(hpsResponse.data.failReason)) {
                        // The replaced message only matters on failure, since return_message
                        // reaches the callback only through the ServiceException below.
                        response.return_message = hpsResponse.data.failReason;
                    } else if (hpsResponse.data == null && hpsResponse.return_code != 0) {
                        // With no data object and a non-zero code, the failure is reported at
                        // once; its code and message come from the second parse of the same body.
                        cb.onFailure(new ServiceException(response.return_code, response.return_message),(List<T>)response.data);
                        return;
                    }
                    // Example: return_code 0 delivers data to onResponse; any other value, such as
                    // 1, goes to onFailure with that code, the message (possibly replaced by
                    // failReason) and whatever data was parsed.
                    if(response.return_code != 0 ) {
                        cb.onFailure(new ServiceException(response.return_code, response.return_message),(List<T>)response.data);
                    } else {
                        cb.onResponse((List<T>) response.data);
                    }
                } catch (JsonSyntaxException ex) {
                    // Only JsonSyntaxException is caught here; it is mapped to
                    // ResultCode.DefaultException with null data.
                    Log.e("MhhHttp", ex.getMessage(), ex);
                    cb.onFailure(new ServiceException(ResultCode.DefaultException), null);
                }
            }
        });
    }

    /**
     * Single-object variant: data is deserialized directly as cb.getGenericType(), otherwise
     * following the same two-pass rules as the list variant.
     */
    @SuppressWarnings("unchecked")
    public static <T> void get(String url, ObjectCallback<T> cb) {
        Log.d("HttpClient","get 8 0");
        HttpUtil.get(url, new HttpUtil.StringCallback() {
            @Override
            public void onFailure(ResultCode code, Exception e) {
                Log.d("HttpClient","get 8 1");
                cb.onFailure(new ServiceException(code), null);
            }

            @Override
            public void onResponse(String result) {
                Log.d("HttpClient","get 8 2");
                if (null == result || TextUtils.isEmpty(result.trim())) {
                    cb.onFailure(new ServiceException(-10869805), null);
                    return;
                }
                try {
                    Response response = null;
                    ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, HpsResponse.class, HpsResponse.Data.class);
                    HpsResponse hpsResponse = gson.fromJson(result, type);
                    if (hpsResponse == null) {
                        throw new JsonSyntaxException("response is null.");
                    }
                    if (cb == null) {
                        throw new JsonSyntaxException("cb is null.");
                    }
                    // cb.getGenericType() supplies T at runtime, because the erased type parameter
                    // cannot tell Gson what class to build.
                    ParameterizedType responseType = $Gson$Types.newParameterizedTypeWithOwner(null, Response.class, cb.getGenericType());
                    response = gson.fromJson(result, responseType);
                    //设置有些接口会把具体错误原因放到data.failReason中
                    if (hpsResponse.data != null && StringUtil.isNotEmpty(hpsResponse.data.failReason)) {
                        response.return_message = hpsResponse.data.failReason;
                    } else if (hpsResponse.data == null && hpsResponse.return_code != 0) {
                        cb.onFailure(new ServiceException(response.return_code, response.return_message),(T)response.data);
                        return;
                    }
                    if(response.return_code != 0 ) {
                        cb.onFailure(new ServiceException(response.return_code, response.return_message),(T)response.data);
                    } else {
                        cb.onResponse((T) response.data);
                    }
                } catch (JsonSyntaxException ex) {
                    Log.e("MhhHttp", ex.getMessage(), ex);
                    Log.d("HttpClient","get 8 3");
                    cb.onFailure(new ServiceException(ResultCode.DefaultException), null);
                }
            }
        });
    }


    /**
     * Same parsing as the two-argument object variant, but the request is sent through
     * HttpUtil.getNoHead.
     */
    @SuppressWarnings("unchecked")
    public static <T> void get(String url, ObjectCallback<T> cb,Boolean withChannelHeaders) {
        Log.d("HttpClient","get 8 0");
        HttpUtil.getNoHead(url, new HttpUtil.StringCallback() {
            @Override
            public void onFailure(ResultCode code, Exception e) {
                Log.d("HttpClient","get 8 1");
                cb.onFailure(new ServiceException(code), null);
            }

            @Override
            public void onResponse(String result) {
                Log.d("HttpClient","get 8 2");
                if (null == result || TextUtils.isEmpty(result.trim())) {
                    cb.onFailure(new ServiceException(-10869805), null);
                    return;
                }
                try {
                    Response response = null;
                    ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, HpsResponse.class, HpsResponse.Data.class);
                    HpsResponse hpsResponse = gson.fromJson(result, type);
                    if (hpsResponse == null) {
                        throw new JsonSyntaxException("response is null.");
                    }
                    if (cb == null) {
                        throw new JsonSyntaxException("cb is null.");
                    }
                    ParameterizedType responseType = $Gson$Types.newParameterizedTypeWithOwner(null, Response.class, cb.getGenericType());
                    response = gson.fromJson(result, responseType);
                    //设置有些接口会把具体错误原因放到data.failReason中
                    if (hpsResponse.data != null && StringUtil.isNotEmpty(hpsResponse.data.failReason)) {
                        response.return_message = hpsResponse.data.failReason;
                    } else if (hpsResponse.data == null && hpsResponse.return_code != 0) {
                        cb.onFailure(new ServiceException(response.return_code, response.return_message),(T)response.data);
                        return;
                    }
                    if(response.return_code != 0 ) {
                        cb.onFailure(new ServiceException(response.return_code, response.return_message),(T)response.data);
                    } else {
                        cb.onResponse((T) response.data);
                    }
                } catch (JsonSyntaxException ex) {
                    Log.e("MhhHttp", ex.getMessage(), ex);
                    Log.d("HttpClient","get 8 3");
                    cb.onFailure(new ServiceException(ResultCode.DefaultException), null);
                }
            }
        },withChannelHeaders);
    }
}
