// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
// Sign-in hands out a uin and token made from a counter; billing answers "not paid" unless a
// test sets it paid with setPaid; the SDK-side logout / account-switch events fire only when a
// test calls sdkLogout / sdkSwitchAccount.
package com.flamingo.sdk.access;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

public class GPApiFactory {

    private static final Api API = new Api();

    public static IGPApi getGPApi() {
        return API;
    }

    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(API);
    }

    /** Test hook: whether the next purchases are paid. */
    public static void setPaid(boolean paid) {
        API.paid = paid;
    }

    /** Test hook: the player logs out from the SDK's own UI. */
    public static void sdkLogout() {
        API.uin = null;
        API.token = null;
        if (API.observer != null) {
            API.observer.onSdkLogout();
        }
    }

    /** Test hook: the player switches to another account from the SDK's own UI. */
    public static void sdkSwitchAccount() {
        API.signIn();
        if (API.observer != null) {
            API.observer.onSdkSwitchAccount();
        }
    }

    static final class Api implements IGPApi {
        private final AtomicInteger counter = new AtomicInteger();
        private volatile boolean paid;
        private boolean initialized;
        private IGPSDKInnerEventObserver observer;
        private String uin;
        private String token;

        void signIn() {
            int n = counter.incrementAndGet();
            uin = String.valueOf(100000 + n);
            token = "gp-token-" + n;
        }

        @Override
        public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
            this.observer = observer;
        }

        @Override
        public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
            GPSDKInitResult result = new GPSDKInitResult();
            initialized = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
            result.mInitErrCode = initialized ? 0 : 2;
            obsv.onInitFinish(result);
        }

        @Override
        public void login(Activity activity, IGPUserObsv obsv) {
            GPUserResult result = new GPUserResult();
            if (initialized) {
                signIn();
            }
            result.mErrCode = initialized ? 0 : 1;
            obsv.onFinish(result);
        }

        @Override
        public void reLogin(Activity activity, IGPUserObsv obsv) {
            login(activity, obsv);
        }

        @Override
        public String getLoginToken() {
            return token;
        }

        @Override
        public String getLoginUin() {
            return uin;
        }

        @Override
        public void logout() {
            uin = null;
            token = null;
        }

        @Override
        public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
            GPPayResult result = new GPPayResult();
            result.mErrCode = paid && uin != null ? 0 : 1;
            obsv.onPayFinish(result);
        }

        @Override
        public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv) {
            GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
            result.mResultCode = initialized ? 0 : 1;
            obsv.onUploadFinish(result);
        }

        @Override
        public void exit(IGPExitObsv obsv) {
            GPExitResult result = new GPExitResult();
            result.mResultCode = 1;
            obsv.onExitFinish(result);
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }
}
