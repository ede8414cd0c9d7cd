/*
 * Declares the SDK's public surface: account calls (initialize, login, logout, switch, ticket),
 * payment, config and agreement lookups, extension requests, and forwarders for the host
 * activity's lifecycle and input events. Asynchronous results return through the single Callback
 * type as a code, a message and a string map.
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

/**
 * SDK对外接口
 */
public interface IGHomeApi {

    /**
     * 接口回调: code 0 成功, 其他为错误码; data 为扩展数据
     */
    interface Callback {
        /**
         * Implementations in this SDK pass an unmodifiable empty map on many failures, so
         * receivers should read data but not write to it.
         */
        void callback(int code, String msg, Map<String, String> data);
    }

    void setGameEngine(String gameEngine);

    void setReleaseEnvironment(boolean release);

    /**
     * In GHomeChannelBase this callback also receives later channel-side events: code 1 for a
     * logout and code 3 with the new userid and ticket after an account switch.
     */
    void initialize(Activity activity, String gameId, Callback callback);

    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    void loginArea(Activity activity, String areaId);

    void loginArea(Activity activity, String areaId, String groupId);

    void switchAccount(Activity activity, Callback callback);

    /**
     * processCallback gets the logout step's result and apiCallback gets the login that follows
     * it.
     */
    void switchAccount(Activity activity, Callback processCallback, Callback apiCallback);

    void getTicket(Activity activity, String appId, String areaId, Callback callback);

    void doPrivacyAgreement(Activity activity, String appId, Callback callback);

    void kickOff(Activity activity);

    void onAttachedToWindow();

    /**
     * Each lifecycle stage is declared under both a bare and an on-prefixed name, so an
     * implementation has to supply both.
     */
    void pause(Activity activity);

    void onPause(Activity activity);

    void resume(Activity activity);

    void onResume(Activity activity);

    void stop(Activity activity);

    void onStop(Activity activity);

    void start(Activity activity);

    void onStart(Activity activity);

    void restart(Activity activity);

    void onRestart(Activity activity);

    void create(Activity activity);

    void onCreate(Activity activity);

    void destroy(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onBackPressed(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    boolean onKeyUp(Activity activity, int keyCode, KeyEvent event);

    void showFloatIcon(Activity activity, boolean show, int position);

    void getAreaConfig(Activity activity, Callback callback);

    void getProductConfig(Activity activity, Callback callback);

    /**
     * GHomeChannelBase forwards this form to the groupId form with an empty groupId.
     */
    void pay(Activity activity, String orderId, String areaId, String productId, String extend, Callback callback);

    void pay(Activity activity, String groupId, String orderId, String areaId, String productId, String extend,
             Callback callback);

    /**
     * The test's reply for an invalid request echoes the command number under
     * doExtendRequestCommand.
     */
    void doExtend(Activity activity, int requestCommand, Map<String, String> params, Callback callback);

    void writtenOff(Activity activity, Callback writtenOffCallback);

    void scanQRCode(Activity activity, String data, Callback scanQRCallback);

    void changeThirdBindPhone(Activity activity, String data, Callback changeThirdBindPhoneCallback);

    String getGHomeDeviceId(Activity activity);

    String getApplicationSuperChannel();

    String getApplicationSuperChannel(Context context);

    String getApplicationChannel();

    String getApplicationChannel(Context context);

    void onUserAgreement(Activity activity, boolean agree, boolean v2);

    void getAgreementContent(Activity activity, String appId, Callback callback);

    void getAgreement(Activity activity, String appId, Callback callback);

    /**
     * isForLogin marks a lookup made for the login that follows.
     */
    void getAgreementStatus(Activity activity, String appId, boolean isForLogin, Callback callback);
}
