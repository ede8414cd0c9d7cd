/*
 * Runs the shared account and payment flow for one channel: subclasses supply the channel's own UI
 * steps, URLs, signing key and versions, and this class wraps their results. Initialization fills
 * the static Config fields, starts the event log and installs the crash handler once, then starts
 * the channel with manifest meta-data. That channel's init callback also carries later
 * channel-side logout and account-switch events. Login and in-channel switches send token and
 * game_uin to the login URL through post, which signs the sorted parameters. A successful check
 * leaves the userid in userId and the ticket in Config.TOKEN, and payUI sends them on. Logout and
 * switch paths clear both through forgetAccount before anything else runs.
 */
package com.velrizo.sdk.common;

import android.app.Activity;

import com.galmera.gameplus.api.impl.network.GLPostRequest;
import com.galmera.gameplus.api.impl.network.GLRequestExecutor;
import com.galmera.gameplus.api.impl.network.OkHttpRequestBase;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.exception.GamePlusExceptionHandler;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.EnvUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.SignUtil;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代码层级：渠道适配层 <br/>
 * 类功能：初始化、登录、登出、切换账号、支付的通用流程；渠道相关的部分由子类的channel*方法实现，
 * 渠道登录结果(token, game_uin)在服务端校验后换成userid和ticket返回给调用方。
 */
public abstract class GHomeChannelBase extends GHomeApiBase {

    /**
     * Shared, unmodifiable empty map passed on failures so receivers never get null data; a
     * receiver that tries to put into it gets UnsupportedOperationException.
     */
    protected static final Map<String, String> EMPTY_MAP = Collections.unmodifiableMap(new HashMap<String, String>());

    /** 初始化回调中渠道SDK自身发出的事件码 */
    private static final int EVENT_LOGOUT = 1;
    /**
     * Only these two codes are intercepted; any other code from the channel init callback,
     * including 0, is forwarded unchanged.
     */
    private static final int EVENT_SWITCH_ACCOUNT = 3;

    /** 最近一次登录校验得到的用户ID, 下单时使用; 令牌(服务端给的ticket)在Config.TOKEN */
    private String userId = "";

    /**
     * extData holds appId and clientSecrectKey from the manifest; the callback given here serves
     * both the init result and every later channel-side event.
     */
    protected abstract void channelInitialUI(Activity activity, Map<String, String> extData, Callback callback);

    /**
     * On code 0 the data must carry game_uin and token, because checkLogin reads exactly those two
     * keys.
     */
    protected abstract void channelLoginUI(Activity activity, Callback callback);

    /**
     * Its callback goes straight to the caller, and switchAccountUI only continues to login once
     * it is called.
     */
    protected abstract void channelLogoutUI(Activity activity, Callback callback);

    /**
     * params is the data map from the order response, not the game's own pay arguments.
     */
    protected abstract void channelPayUI(Activity activity, Map<String, String> params, Callback callback);

    protected abstract String getLoginUrl();

    protected abstract String getOrderUrl();

    public abstract String getChannelCode();

    /**
     * Key that post uses to sign every login and order request.
     */
    protected abstract String getChannelKey();

    protected abstract String getChannelSDKVersion();

    protected abstract String getGalmeRaVersion();

    @Override
    protected void initializeUI(final Activity activity, String gameId, final Callback callback) {
        // Config.APP_ID set here is read by checkLogin and payUI for their appId parameter, so
        // initialize has to run before login or pay.
        Config.APP_ID = gameId;
        Config.GHUME_CHANNEL_ID = getChannelCode();
        Config.SDK_VERSION = getGalmeRaVersion();
        Config.CHANNEL_SDK_VERSION = getChannelSDKVersion();
        Config.APP_VERSION = ManifestUtil.getApkVersionName(activity);
        EnvUtil.setApplicationContext(activity.getApplicationContext());

        // Both ids must parse as integers; if either does not, the event log is not started and
        // init goes on with only a debug line.
        try {
            Map<String, Object> logParams = new HashMap<String, Object>();
            logParams.put("appId", Integer.valueOf(gameId));
            logParams.put("gameId", Integer.valueOf(ManifestUtil.getMetaData(activity, "SD_UPDATE_GAMEID")));
            GalmeRaLog.init(activity.getApplicationContext(), Config.GLOG_LOG_URL, logParams);
        } catch (NumberFormatException e) {
            LogDebugger.println("GHomeChannelBase.initializeUI() -> appId/gameId is not a number: " + e);
        }
        // Checking the current default handler means repeated initialize calls install only one
        // GamePlusExceptionHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof GamePlusExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new GamePlusExceptionHandler(activity.getApplicationContext()));
        }
        preGetOaidStr(activity);

        // 渠道参数来自AndroidManifest的meta-data
        Map<String, String> extData = new HashMap<String, String>();
        extData.put("appId", ManifestUtil.getMetaData(activity, "appId"));
        extData.put("clientSecrectKey", ManifestUtil.getMetaData(activity, "clientSecrectKey"));
        // This callback can run many times: once for the init result and again for each logout or
        // switch the channel reports later.
        channelInitialUI(activity, extData, new Callback() {
            @Override
            public void callback(final int code, final String msg, Map<String, String> data) {
                // The old account is dropped before any check, so a failed switch check leaves no
                // userid or token behind.
                if (code == EVENT_LOGOUT || code == EVENT_SWITCH_ACCOUNT) {
                    forgetAccount();
                }
                // A channel logout (code 1) reaches the caller here after the account was cleared;
                // the init result itself also passes through this branch.
                if (code != EVENT_SWITCH_ACCOUNT) {
                    doCallback(activity, callback, code, msg, data);
                    return;
                }
                // 渠道内切换了账号: 与登录一样到服务端校验
                checkLogin(activity, data, new Callback() {
                    @Override
                    public void callback(int checkCode, String checkMsg, Map<String, String> userData) {
                        if (checkCode == 0) {
                            doCallback(activity, callback, EVENT_SWITCH_ACCOUNT, msg, userData);
                        } else {
                            doCallback(activity, callback, EVENT_LOGOUT, checkMsg, EMPTY_MAP);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void loginUI(final Activity activity, final Callback callback) {
        channelLoginUI(activity, new Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // Channel failure codes and messages pass through unchanged; only a code 0 result
                // goes to the server check.
                if (code != 0) {
                    doCallback(activity, callback, code, msg, EMPTY_MAP);
                    return;
                }
                checkLogin(activity, data, callback);
            }
        });
    }

    @Override
    protected void logoutUI(Activity activity, Callback callback) {
        setIsFromLogout(true);
        forgetAccount();
        channelLogoutUI(activity, callback);
    }

    @Override
    protected void switchAccountUI(final Activity activity, final Callback processCallback, final Callback apiCallback) {
        // A switch is a logout followed by a login: processCallback gets the logout result,
        // apiCallback gets the login result, and the login starts whatever code the logout
        // returned.
        logoutUI(activity, new Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                if (processCallback != null) {
                    processCallback.callback(code, msg, data);
                }
                loginUI(activity, apiCallback);
            }
        });
    }

    @Override
    protected void payUI(Activity activity, String orderId, String areaId, String productId, String extend,
                         Callback callback) {
        // Pay without a group sends an empty groupId.
        payUI(activity, "", orderId, areaId, productId, extend, callback);
    }

    @Override
    protected void payUI(final Activity activity, String groupId, String orderId, String areaId, String productId,
                         String extend, final Callback callback) {
        // After forgetAccount, userId is "", so an order placed then carries an empty userid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", Config.APP_ID);
        params.put("areaId", areaId);
        params.put("extend", extend);
        params.put("gameOrderId", orderId);
        params.put("groupId", groupId);
        params.put("productId", productId);
        params.put("userid", userId);
        // Any failed order request is reported as -10869604 with the server's message, and
        // channelPayUI is not called.
        post(getOrderUrl(), params, new Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> order) {
                if (code != 0) {
                    doCallback(activity, callback, -10869604, msg, EMPTY_MAP, "payUI");
                    return;
                }
                // order: money, gorder_id, item_name, productid
                channelPayUI(activity, order, callback);
            }
        });
    }

    @Override
    protected boolean isSdkAgreement() {
        return false;
    }

    @Override
    protected void channelStartSplashActivity(Activity activity) {
    }

    @Override
    protected void beforeLoginAgree(Activity activity, Callback callback) {
        // Answers success at once with no channel step.
        doCallback(activity, callback, 0, "", EMPTY_MAP);
    }

    /**
     * 账号离开(登出、切换账号)时调用: 之后的下单和ticket请求不再带它的userid和令牌(X-TOKEN)
     */
    protected void forgetAccount() {
        userId = "";
        Config.TOKEN = "";
    }

    /**
     * 渠道登录结果(token, game_uin)到服务端校验, 成功回调code 0及userid, ticket(也是之后请求的X-TOKEN); 失败回调-10869608
     */
    private void checkLogin(final Activity activity, Map<String, String> channelData, final Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", Config.APP_ID);
        params.put("game_uin", channelData.get("game_uin"));
        params.put("token", channelData.get("token"));
        post(getLoginUrl(), params, new Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // post always passes a non-null map, so these reads are safe even on failure.
                String userid = data.get("userid");
                String ticket = data.get("ticket");
                // Code 0 alone is not enough: a response missing userid or ticket is also reported
                // as -10869608.
                if (code != 0 || userid == null || ticket == null) {
                    doCallback(activity, callback, -10869608, msg, EMPTY_MAP);
                    return;
                }
                // Stored before the callback, so an order or ticket request started from that
                // callback already uses the new account.
                userId = userid;
                Config.TOKEN = ticket;
                Map<String, String> result = new HashMap<String, String>();
                result.put("userid", userid);
                result.put("ticket", ticket);
                doCallback(activity, callback, 0, msg, result);
            }
        });
    }

    /**
     * 按key排序的参数用渠道密钥签名后POST; 应答为{"return_code":0, "return_message":"", "data":{...}},
     * 回调code为return_code(请求或解析失败为-1), data为应答data中的字符串
     */
    private void post(String url, Map<String, String> params, final Callback callback) {
        // signString holds raw values for signing, while body holds the same pairs with values
        // encoded for the POST body.
        StringBuilder signString = new StringBuilder();
        StringBuilder body = new StringBuilder();
        // The TreeMap copy orders keys by natural String order. For example, {token:t, appId:7,
        // game_uin:5} gives the signed text "appId=7&game_uin=5&token=t".
        for (String key : new TreeMap<String, String>(params).keySet()) {
            // A null value is signed and sent as an empty string, so the key still appears in both
            // strings.
            String value = params.get(key) == null ? "" : params.get(key);
            if (signString.length() > 0) {
                signString.append('&');
                body.append('&');
            }
            signString.append(key).append('=').append(value);
            body.append(key).append('=').append(EncoderUtil.encode(value));
        }
        String sign = SignUtil.sign(getChannelKey(), signString.toString());
        GLRequestExecutor.doAsync(new GLPostRequest(url, body.toString(), sign) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                Map<String, String> data = new HashMap<String, String>();
                try {
                    // A missing response string becomes the text "null", which is not a JSON
                    // object, so it fails with JSONException and takes the -1 path.
                    JSONObject json = new JSONObject(String.valueOf(result.get(OkHttpRequestBase.RESPONSE_STRING_KEY)));
                    JSONObject dataJson = json.optJSONObject("data");
                    if (dataJson != null) {
                        Iterator<String> keys = dataJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // optString turns nested values into text, so numbers and objects in
                            // data reach callers as strings.
                            data.put(key, dataJson.optString(key));
                        }
                    }
                    // A response without return_code is reported as -1.
                    callback.callback(json.optInt("return_code", -1), json.optString("return_message"), data);
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, so data is still empty when
                    // this runs.
                    callback.callback(-1, e.toString(), data);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                callback.callback(-1, String.valueOf(result.get("message")), new HashMap<String, String>());
            }
        });
    }
}
