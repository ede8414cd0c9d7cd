/*
 * Serves as the abstract base behind the SDK's public calls, turning each call from the game into
 * a logged event followed by work on the UI thread. Almost every public method first posts an
 * event through GLogUtil.gLogPost, tagged GHOME_SDK_API_CALL for API calls or
 * GHOME_SDK_LIFECYCLE_CALL for Activity hooks, then uses runOnUiThread to reach a protected ...UI
 * method that a subclass implements or overrides. Results go back through the static doCallback
 * overloads, which look up the message for the code with ErrorCodeUtil and call the Callback on
 * the Activity's UI thread when an Activity is given. The agreement calls go through ServiceApi
 * and the two nested callback classes, which can also update Config globals and stored
 * preferences. State shared across calls includes the reflected singleton, logoutTime (which login
 * compares against) and isFromLogout (which subclasses set and getAgreementStatus reads).
 */
package com.velrizo.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.api.impl.network.GLPostRequest;
import com.galmera.gameplus.api.impl.network.GLRequestExecutor;
import com.galmera.gameplus.callback.ConfigurationCallback;
import com.galmera.gameplus.callback.GetTicketCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.impl.AgreementUtilNew;
import com.galmera.gameplus.impl.bean.AgreementDetail;
import com.galmera.gameplus.impl.bean.GetAgreementVersionAContent;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.network.sdp.ObjectCallbackImp;
import com.galmera.gameplus.network.sdp.ServiceException;
import com.galmera.gameplus.newsdpmobile.ServiceApi;
import com.galmera.gameplus.oaid.OaidSDKHelper;
import com.galmera.gameplus.utils.AlertAndToastUtil;
import com.galmera.gameplus.utils.DESUtil;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.ErrorCodeUtil;
import com.galmera.gameplus.utils.GLogUtil;
import com.galmera.gameplus.utils.ManifestUtil;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.SignUtil;
import com.galmera.gameplus.utils.StringUtils;
import com.tellanix.ghomelog.GalmeRaLog;
import com.tellanix.ghomelog.model.IMEIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 代码层级：SDK业务逻辑层 <br/>
 * 类功能：作为SDK外部调用接口，将接口调用方发过来的调用操作提供为具体业务流程（包括参数处理）
 */
public abstract class GHomeApiBase implements IGHomeApi {

    /**
     * Declared static, unlike the two tags below, because the static doCallback overload that
     * takes an apiMethodName uses it to tag its callback event.
     */
    protected static final String GHOME_SDK_API_CALLBACK = "GHomeApiCallback";
    /**
     * Event tag for the public API calls such as login, pay and the agreement methods;
     * onBackPressed also uses this tag.
     */
    protected final String GHOME_SDK_API_CALL = "GHomeApiCall";
    /**
     * Event tag for the Activity lifecycle hooks, key events, onNewIntent and the state save and
     * restore calls.
     */
    protected final String GHOME_SDK_LIFECYCLE_CALL = "lifeCycle";
    private static final String TAG = "GHomeApiBase";

    /**
     * Set by getInstance on the first successful reflective creation and returned from then on; it
     * stays null for as long as creation keeps failing.
     */
    private static GHomeApiBase instance;
    /**
     * Sent as the last gLogPost argument by login only; initialize passes a literal false instead.
     * No code in this class assigns it, so it stays false unless a subclass sets it.
     */
    protected boolean agreeFlag = false;

    /**
     * Created lazily by reflection from com.velrizo.sdk.GHome, which must extend this class and have
     * a no-argument constructor. If loading or creating it fails, the trace is printed, null is
     * returned, and the next call tries again.
     */
    public static GHomeApiBase getInstance() {
        // Creation happens only while instance is null, so after one success every later call
        // returns the same object without reflection.
        if (instance == null) {
            try {
                @SuppressWarnings("rawtypes")
                Class cls = Class.forName("com.velrizo.sdk.GHome");
                if (cls != null) {
                    instance = (GHomeApiBase) cls.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public void setGameEngine(final String gameEngine) {
        LogDebugger.println("GHomeApiBase.setGameEngine() -> gameEngine=" + gameEngine);
        // Forwarded straight to GamePlus, with no event post and no UI thread hop; it runs on the
        // caller's thread.
        GamePlus.setGameEngine(gameEngine);
        LogDebugger.println("GHomeApiBase.setGameEngine() -> end");
    }

    @Override
    public void setReleaseEnvironment(final boolean release) {
        LogDebugger.println("GHomeApiBase.setReleaseEnvironment() -> release=" + release);
        // Like setGameEngine, this passes the flag straight to GamePlus on the caller's thread and
        // posts no event.
        GamePlus.setReleaseEnvironment(release);
        LogDebugger.println("GHomeApiBase.setReleaseEnvironment() -> end");
    }

    @Override
    public void initialize(final Activity activity, final String gameId, final Callback callback) {
        LogDebugger.println("GHomeApiBase.initialize() -> " + " activity=" + activity + " gameId=" + gameId + " callback=" + callback);

        // gameId is the only value put into this event's data; the other API calls mostly build
        // their data from a null map.
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("gameId", gameId);
        String sourceData = GLogUtil.getJsonParams(infoMap, "{}");
        // The event is posted on the caller's thread before initializeUI is scheduled, so it goes
        // out even if the UI work later fails.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "initialize", sourceData, false);

        // initialize returns as soon as the Runnable is queued; the result reaches the caller only
        // when the subclass's initializeUI calls back.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initializeUI(activity, gameId, callback);
            }
        });
    }

    @Override
    public void login(final Activity activity, final Callback callback) {
        LogDebugger.println("GHomeApiBase.login() -> " + " activity=" + activity + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "login", sourceData, agreeFlag);

        // This time is compared with the most recent logout, or with object creation if logout has
        // never been called.
        final long curClickTime = System.currentTimeMillis();
        // Worked example: logout stamps 1000 ms and login arrives at 1040 ms, so diff is 40, below
        // 100, and the thread sleeps; a login at 1150 ms gives diff 150 and goes straight on. A
        // negative diff, from a clock change, also counts as under 100.
        long diff = curClickTime - logoutTime;
        if (diff < 100) { // 如果间隔100毫秒内则等待100毫秒之后再调用登录
            LogDebugger.println("GHomeApiBase.login() -> " + " curClickTime=" + curClickTime + " logoutTime=" + logoutTime);
            try {
                // The sleep is a fixed 100 ms, not 100 minus diff, so in the example above loginUI
                // is queued at least 140 ms after the logout. The pause happens on the thread that
                // called login.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the trace is printed and login goes ahead without
                // waiting out the rest of the delay.
                e.printStackTrace();
            }
        }

        // Queued only after the optional wait, so loginUI never runs within 100 ms of a logout
        // stamp, measured from when login was called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginUI(activity, callback);
            }
        });
    }

    /**
     * Starts at the moment this object is created, so a login in the first 100 ms after creation
     * is delayed just as one straight after a logout would be.
     */
    private long logoutTime = System.currentTimeMillis();

    @Override
    public void logout(final Activity activity, final Callback callback) {
        // Stamped first, before the event post and the UI hop, so a login issued right after
        // logout returns already sees the new time.
        logoutTime = System.currentTimeMillis();
        LogDebugger.println("GHomeApiBase.logout() -> " + " activity=" + activity + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "logout", sourceData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoutUI(activity, callback);
            }
        });
    }

    @Override
    public void loginArea(final Activity activity, final String areaId) {
        LogDebugger.println("GHomeApiBase.loginArea() -> " + " activity=" + activity + " areaId=" + areaId);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        // The event carries no areaId, because the data map passed is null; only the method name
        // tells the events apart.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "loginArea", sourceData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginAreaUI(activity, areaId);
            }
        });
    }

    /**
     * Default area handling passes the id straight to GamePlus.my_setGameArea; subclasses may
     * override it and still be reached through loginArea.
     */
    protected void loginAreaUI(final Activity activity, final String areaId) {
        Log.d(TAG, "GHomeApiBase.loginAreaUI() -> areaId=" + areaId);
        GamePlus.my_setGameArea(activity, areaId);
    }

    @Override
    public void loginArea(final Activity activity, final String areaId, final String groupId) {
        Log.d(TAG, "GHomeApiBase.loginArea() -> " + " activity=" + activity + " areaId=" + areaId + " groupId=" + groupId);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        // A separate event name, loginArea_groupId, marks calls made with a groupId, even though
        // the area and group values are not sent.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "loginArea_groupId", sourceData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginAreaUI(activity, areaId, groupId);
            }
        });
    }

    /**
     * Group-aware counterpart of the two-argument hook; it forwards both ids to the three-argument
     * GamePlus.my_setGameArea.
     */
    protected void loginAreaUI(Activity activity, String areaId, String groupId) {
        Log.d(TAG, "GHomeApiBase.loginAreaUI() -> areaId=" + areaId + " groupId=" + groupId);
        GamePlus.my_setGameArea(activity, areaId, groupId);
    }

    @Override
    public void switchAccount(final Activity activity, final Callback callback) {
        LogDebugger.println("GHomeApiBase.switchAccount() -> " + " activity=" + activity + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "switchAccount", sourceData);
        // Unlike most entry points here, this one handles a null Activity: it reports the code in
        // code_ACTIVITY_IS_NULL to the callback right away on the calling thread and never reaches
        // switchAccountUI.
        if (activity == null) {
            if (callback != null) {
                String code_ACTIVITY_IS_NULL = "-10869612";
                String defaultMessage = "";
                // ErrorCodeUtil is given the code together with an empty default message, and
                // whatever it returns becomes the callback message.
                String msg = ErrorCodeUtil.getMessageByErrorCode(code_ACTIVITY_IS_NULL, defaultMessage);
                // The code string is parsed back to an int for the callback, and an empty map is
                // sent rather than null so callers can read from it.
                callback.callback(Integer.parseInt(code_ACTIVITY_IS_NULL), msg, new HashMap<String, String>());
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The single callback is passed as apiCallback and processCallback is null, so
                    // a subclass's switchAccountUI must treat a null processCallback as normal.
                    switchAccountUI(activity, null, callback);
                }
            });
        }
    }

    @Override
    public void switchAccount(Activity activity, Callback processCallback,Callback apiCallback) {
        LogDebugger.println("GHomeApiBase.switchAccount() -> " + " activity=" + activity + " agreementCallback=" + processCallback+ ", apiCallback: "+apiCallback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "switchAccount_apiCallback", sourceData);
        if (activity == null) {
            if (apiCallback != null) {
                String code_ACTIVITY_IS_NULL = "-10869612";
                String defaultMessage = "";
                String msg = ErrorCodeUtil.getMessageByErrorCode(code_ACTIVITY_IS_NULL, defaultMessage);
                apiCallback.callback(Integer.parseInt(code_ACTIVITY_IS_NULL), msg, new HashMap<String, String>());
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchAccountUI(activity, processCallback, apiCallback);
                }
            });
        }
    }

    @Override
    public void getTicket(final Activity activity, final String appId, final String areaId, final Callback callback) {
        Log.d(TAG, "GHomeApiBase.getTicket() -> " + " activity=" + activity + " appId=" + appId + " areaId=" + areaId +
                " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getTicket", sourceData);
        // getTicketUI runs on the UI thread; the ticket arrives later through GamePlus's
        // GetTicketCallback, not from this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTicketUI(activity, appId, areaId, callback);
            }
        });
    }

    protected void getTicketUI(final Activity activity, String appId, String areaId, final Callback callback) {
        Log.d(TAG, "GHomeApiBase.getTicketUI() ->appId=" + appId + " areaId=" + areaId);
        // The GamePlus result is turned into a doCallback call; callbackData is used both as the
        // message and as the server message.
        GamePlus.my_getTicket(activity, appId, areaId, new GetTicketCallback() {
            @Override
            public void callback(int errorCode, String callbackData, Map<String, String> data) {
                // The eight-argument doCallback drops the type value 5, the first message and the
                // empty default message; it forwards only errorCode, callbackData as the message,
                // and data.
                doCallback(activity, callback, 5, callbackData, "", errorCode, callbackData,
                        data);
                LogDebugger.println("GHomeApiBase.getTicketUI() -> end");
            }
        });
    }

    @Override
    public void doPrivacyAgreement(Activity activity, String appId, Callback callback) {
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("appId", appId);
        String sourceData = GLogUtil.getJsonParams(infoMap, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "doPrivacyAgreement", sourceData);
        LogDebugger.println("GHomeApiBase.doPrivacyAgreement() -> " + " activity=" + activity
                + " appId=" + appId + " callback=" + callback);
    }

    @Override
    public void kickOff(final Activity activity) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "kickOff", sourceData);
        LogDebugger.println("GHomeApiBase.kickOff()");
    }

    @Override
    public void onAttachedToWindow() {

        LogDebugger.println("GHomeApiBase.onAttachedToWindow()");

    }

    @Override
    public void pause(final Activity activity) {
        LogDebugger.println("GHomeApiBase.pause()");
        onPause(activity);
    }

    @Override
    public void onPause(final Activity activity) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onPause", sourceData);
        LogDebugger.println("GHomeApiBase.onPause()");
    }

    @Override
    public void resume(final Activity activity) {
        LogDebugger.println("GHomeApiBase.resume()");
        onResume(activity);
    }

    @Override
    public void onResume(final Activity activity) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onResume", sourceData);
        LogDebugger.println("GHomeApiBase.onResume()");
    }

    @Override
    public void stop(final Activity activity) {
        LogDebugger.println("GHomeApiBase.stop()");
        onStop(activity);
    }

    @Override
    public void onStop(final Activity activity) {
        LogDebugger.println("GHomeApiBase.onStop()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onStop", sourceData);
    }

    @Override
    public void start(final Activity activity) {
        LogDebugger.println("GHomeApiBase.start()");
        onStart(activity);
    }

    @Override
    public void onStart(final Activity activity) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onStart", sourceData);
        LogDebugger.println("GHomeApiBase.onStart()");
    }

    @Override
    public void restart(final Activity activity) {
        LogDebugger.println("GHomeApiBase.restart()");
        onRestart(activity);
    }

    @Override
    public void onRestart(final Activity activity) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onRestart", sourceData);
        LogDebugger.println("GHomeApiBase.onRestart()");
    }

    @Override
    public void create(final Activity activity) {
        LogDebugger.println("GHomeApiBase.create()");
        onCreate(activity);
    }

    @Override
    public void onCreate(final Activity activity) {
        // The post is made only once GalmeRaLog reports it is initialized. Earlier calls only
        // print.
        if (GalmeRaLog.isIsInitialized()) {
            String sourceData = GLogUtil.getJsonParams(null, "{}");
            GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onCreate", sourceData);
        }
        LogDebugger.println("GHomeApiBase.onCreate()");
    }

    @Override
    public void destroy(final Activity activity) {
        LogDebugger.println("GHomeApiBase.destroy()");
        onDestroy(activity);
    }

    @Override
    public void onDestroy(final Activity activity) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onDestroy", sourceData);
        LogDebugger.println("GHomeApiBase.onDestroy()");
    }

    @Override
    public void onNewIntent(final Intent intent) {
        LogDebugger.println("GHomeApiBase.onNewIntent(intent)");
        // Passes a null Activity, so the two-argument version below skips its event post and only
        // prints.
        onNewIntent(null, intent);
    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {
        // The event is posted only when an Activity is given; the Intent itself is never sent.
        if (activity != null) {
            String sourceData = GLogUtil.getJsonParams(null, "{}");
            GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onNewIntent", sourceData);
        }
        LogDebugger.println("GHomeApiBase.onNewIntent(activity, intent)");
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        LogDebugger.println("GHomeApiBase.onActivityResult()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onActivityResult", sourceData);
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogDebugger.println("GHomeApiBase.onRequestPermissionsResult()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onRequestPermissionsResult", sourceData);

    }

    @Override
    public void onSaveInstanceState(final Activity activity, Bundle outState) {
        LogDebugger.println("GHomeApiBase.onSaveInstanceState()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onSaveInstanceState", sourceData);

    }

    @Override
    public void onRestoreInstanceState(final Activity activity, Bundle savedInstanceState) {
        LogDebugger.println("GHomeApiBase.onRestoreInstanceState()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onRestoreInstanceState", sourceData);

    }

    @Override
    public void onBackPressed(final Activity activity) {
        LogDebugger.println("GHomeApiBase.onBackPressed()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        // Unlike the other Activity hooks, back presses are tagged GHOME_SDK_API_CALL rather than
        // the lifecycle tag.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "onBackPressed", sourceData);

    }

    @Override
    public void onWindowFocusChanged(final Activity activity, boolean hasFocus) {
        LogDebugger.println("GHomeApiBase.onWindowFocusChanged()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onWindowFocusChanged", sourceData);

    }

    @Override
    public void onConfigurationChanged(final Activity activity, Configuration newConfig) {
        LogDebugger.println("GHomeApiBase.onConfigurationChanged()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onConfigurationChanged", sourceData);

    }

    @Override
    public boolean onKeyDown(final Activity activity, int keyCode, KeyEvent event) {
        LogDebugger.println("GHomeApiBase.onKeyDown()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onKeyDown", sourceData);

        // Returning false tells the host that the base class did not consume the key, so normal
        // key handling goes on.
        return false;
    }

    @Override
    public boolean onKeyUp(final Activity activity, int keyCode, KeyEvent event) {
        LogDebugger.println("GHomeApiBase.onKeyUp()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onKeyUp", sourceData);

        // The base class also reports key-up events as not handled.
        return false;
    }

    @Override
    public void showFloatIcon(final Activity activity, final boolean show, final int position) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "showFloatIcon", sourceData);
        LogDebugger.println("GHomeApiBase.showFloatIcon() -> " + " activity=" + activity + " show=" + show
                + " position=" + position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFloatIconUI(activity, show, position);
            }
        });
    }

    /**
     * Base version does nothing visible; subclasses override it to act on show and position.
     */
    protected void showFloatIconUI(Activity activity, boolean show, int position) {
        LogDebugger.println("GHomeApiBase.showFloatIconUI() ->" + "show=" + show + " position=" + position);
    }

    @Override
    public void getAreaConfig(final Activity activity, final Callback callback) {
        LogDebugger.println("GHomeApiBase.getAreaConfig() -> " + " activity=" + activity + " callback=" + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAreaConfigUI(activity, callback);
            }
        });
    }

    protected void getAreaConfigUI(final Activity activity, final Callback callback) {
        LogDebugger.println("GHomeApiBase.getAreaConfigUI()");
        // The configuration comes back asynchronously; resultData is wrapped under the key "data",
        // and the type value 6 is dropped by the eight-argument doCallback.
        GamePlus.my_getAreaConfiguration(new ConfigurationCallback() {
            @Override
            public void callback(int errorCode, String callbackData, String resultData) {
                // A fresh map is built for each result, so callers always get the "data" key,
                // whose value may be null if resultData is.
                Map<String, String> extData = new HashMap<String, String>();
                extData.put("data", resultData);
                doCallback(activity, callback, 6,
                        callbackData, "", errorCode, callbackData, extData);
            }
        });
    }

    @Override
    public void getProductConfig(final Activity activity, final Callback callback) {
        LogDebugger.println("GHomeApiBase.getProductConfig() -> " + " activity=" + activity + " callback=" + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProductConfigUI(activity, callback);
            }
        });
    }

    protected void getProductConfigUI(final Activity activity, final Callback callback) {
        LogDebugger.println("GHomeApiBase.getProductConfigUI()");
        // Same shape as the area lookup, but uses GamePlus.my_getProductConfiguration and passes
        // type 7, which doCallback also drops.
        GamePlus.my_getProductConfiguration(new ConfigurationCallback() {
            @Override
            public void callback(int errorCode, String callbackData, String resultData) {
                Map<String, String> extData = new HashMap<String, String>();
                extData.put("data", resultData);
                doCallback(activity, callback, 7, callbackData, "",
                        errorCode, callbackData, extData);
            }
        });
    }

    @Override
    public void pay(final Activity activity, final String orderId, final String areaId, final String productId,
                    final String extend, final Callback callback) {
        LogDebugger.println("GHomeApiBase.pay() ->" + " activity=" + activity + " orderId=" + orderId + " areaId=" + areaId
                + " productId=" + productId + " extend=" + extend + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        // Both pay overloads post under the same name "pay" with no data, so the events do not
        // show which overload was used or which order it was for.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", sourceData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payUI(activity, orderId, areaId, productId, extend, callback);
            }
        });
    }

    @Override
    public void pay(final Activity activity, final String groupId, final String orderId, final String areaId,
                    final String productId, final String extend, final Callback callback) {
        LogDebugger.println("GHomeApiBase.pay() ->" + " activity=" + activity + " groupId=" + groupId + " orderId=" + orderId
                + " areaId=" + areaId + " productId=" + productId + " extend=" + extend + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        // The groupId variant differs only in calling the seven-argument payUI; the event and
        // thread hop are the same.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", sourceData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payUI(activity, groupId, orderId, areaId, productId, extend, callback);
            }
        });
    }

    @Override
    public void doExtend(final Activity activity, final int requestCommand, final Map<String, String> params,
                         final Callback callback) {
        LogDebugger.println("GHomeApiBase.doExtend() ->" + " activity=" + activity + " command=" + requestCommand
                + " params=" + params + " callback=" + callback);
        // The params map is turned into the event data, and the event name carries the command;
        // for example, command 1003 is posted as "doExtend_1003".
        String sourceData = GLogUtil.getJsonParams(params, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "doExtend_" + requestCommand, sourceData);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doExtendUI(activity, requestCommand, params, callback);
            }
        });
    }


    /**
     * Each abstract hook in this group is called only from inside a runOnUiThread Runnable in this
     * class, so implementations run on the UI thread.
     */
    protected abstract void payUI(Activity activity, String orderId, String areaId, String productId, String extend,
                                  Callback callback);

    protected abstract void payUI(Activity activity, String groupId, String orderId, String areaId, String productId,
                                  String extend, Callback callback);

    protected abstract void loginUI(Activity activity, Callback callback);

    protected abstract void switchAccountUI(Activity activity, Callback processCallback, Callback apiCallback);

    protected abstract void initializeUI(Activity activity, String gameId, Callback callback);

    protected abstract void logoutUI(Activity activity, Callback callback);

    /**
     * Sends a role report to getReportUrl in the background. The signature covers a plain string
     * with keys in alphabetical order, while the encrypted body holds URL-encoded values in a
     * different order; results are only logged, and nothing goes back to a Callback.
     */
    protected void reportRole(String fromWhere, String areaId, String level, String roleName) {

        try {
            // Example: fromWhere "1", areaId "s1", level "10", roleName "A" gives
            // "areaId=s1&from=1&level=10&roleName=A", and that exact text is what gets signed.
            String orderString = "areaId=" + areaId + "&from=" + fromWhere + "&level=" + level + "&roleName=" + roleName;

            // The signature is taken over the raw, unencoded values, before orderString is
            // replaced below, so the two steps must stay in this order.
            String sign = SignUtil.sign(Config.RANDOM_KEY, orderString);

            // For the same example the body becomes "roleName=A&level=10&from=1&areaId=s1", with
            // each value passed through EncoderUtil.encode first.
            orderString = "roleName=" + EncoderUtil.encode(roleName) + "&level=" + EncoderUtil.encode(level)
                    + "&from=" + EncoderUtil.encode(fromWhere) + "&areaId=" + EncoderUtil.encode(areaId);

            // The encoded string is encrypted with DESUtil.des3encrypt, and the ciphertext and the
            // separate signature are both handed to the request.
            String desOrderString = DESUtil.des3encrypt(orderString, Config.RANDOM_KEY);

            String url = getReportUrl();
            // doAsync returns at once; success or failure is known only inside the overrides
            // below, which just print.
            GLRequestExecutor.doAsync(new GLPostRequest(url, desOrderString, sign) {

                @Override
                protected void onSuccess(Map<?, ?> jsonResult) {
                    LogDebugger.println("角色信息上报成功");
                }

                @Override
                protected void onFailure(Map<?, ?> jsonResult) {
                    // A null or empty failure map ends quietly, with nothing printed.
                    if (jsonResult == null || jsonResult.size() <= 0) {
                        return;
                    }
                    LogDebugger.println("角色信息上报失败：" + jsonResult.get("message").toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static final String getReportUrl() {
        // Config.DOMAIN is read on each call, so a domain set before reportRole runs is the one
        // used.
        return Config.DOMAIN + "/v1/account/reportRole";
    }

    /**
     * Handles only command 1003, a role submission read from params["data"]. Every error callback
     * carries extMap, which holds the command as "doExtendRequestCommand".
     */
    protected void doExtendUI(final Activity activity, final int requestCommand, final Map<String, String> params, final Callback callback) {
        LogDebugger.println("GHomeApiBase.doExtendUI() ->command=" + requestCommand + " params=" + params + " callback="
                + callback);
        Map<String, String> extMap = new HashMap<String, String>();
        extMap.put("doExtendRequestCommand", String.valueOf(requestCommand));

        if (requestCommand == 1003) {
            if (params == null) {
                // A null params map is answered with code -10869612 and the text from
                // Constants.getErrorMsg. The five-argument doCallback then passes that text
                // through ErrorCodeUtil as well.
                doCallback(activity, callback, -10869612,
                        Constants.getErrorMsg(-10869612), extMap);
            } else {

                try {
                    // The value under "data" must be JSON object text; if it is missing or does
                    // not parse, the exception lands in the catch below.
                    String data = params.get("data");
                    JSONObject dataObject = new JSONObject(data);

                    /*** zoneId 区服标识 ***/
                    String zoneId = dataObject.optString("zoneId", "");

                    /*** level 角色等级 ***/
                    String level = dataObject.optString("roleLevel", "");

                    /*** roleName 角色昵称 ***/
                    String roleName = dataObject.optString("roleName", "");

                    if (requestCommand == 1003) {
                        /*** submitType 提交的类型,可能为createRole 和 levelUp ***/
                        String submitType = dataObject.optString("submitType", "levelUp");

                        if ("createRole".equals(submitType)) {
                            //创建角色接口
                            reportRole("1", zoneId, level, roleName);
                        } else {
                            //升级接口
                            reportRole("2", zoneId, level, roleName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures reuse code -10869612, but with a message that includes the
                    // exception text instead of the Constants message.
                    doCallback(activity, callback, -10869612,
                            "ENTER_GAEM 获取\"data\"失败: " + e.toString(), extMap);
                }

            }

        } else {
            // Any command other than 1003 gets code -10869613 together with extMap.
            doCallback(activity, callback, -10869613,
                    Constants.getErrorMsg(-10869613), extMap);
        }

    }

    /**
     * Looks up the message for the code, shows it at once on the calling thread using the type
     * ErrorCodeUtil gives for the code, then queues the callback on the UI thread. Without an
     * Activity there is no toast and the callback runs inline.
     */
    protected static void doToastAndCallback(Activity activity, Callback callback, int code, String msg, Map<String, String> data) {
        LogDebugger.println("GHomeApiBase.doToastAndCallback() ->" + " code=" + code + " msg=" + msg + " data=" + data);

        String newmsg = ErrorCodeUtil.getMessageByErrorCode(String.valueOf(code), msg);
        if (activity != null) {
            AlertAndToastUtil.showMessage(activity, newmsg, ErrorCodeUtil.getTypeByErrorCode(String
                    .valueOf(code)));
            // The parameters are not declared final, so these final copies are what the Runnable
            // captures.
            final Callback callbackAgent = callback;
            final Map<String, String> dataAgent = data;
            final int codeAgent = code;
            final String newmsgAgent = newmsg;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callbackAgent != null) {
                        callbackAgent.callback(codeAgent, newmsgAgent, dataAgent);
                    }

                }
            });
        } else {
            // With no Activity, the callback runs synchronously on the calling thread, and data is
            // passed as given, even if null.
            if (callback != null) {
                callback.callback(code, newmsg, data);
            }
        }

    }

    @Override
    public void writtenOff(final Activity activity, final Callback writtenOffCallback) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "writtenOff", sourceData);
        LogDebugger.println("GHomeApiBase.writtenOff() ->" + " activity=" + activity + ", writtenOffCallback=" + writtenOffCallback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                writtenOffUI(activity, writtenOffCallback);
            }
        });
    }

    protected void writtenOffUI(Activity activity, Callback writtenOffCallback) {
        // Answers straight away on the UI thread with code -10869613, the Constants message, and
        // an empty map.
        writtenOffCallback.callback(-10869613,
                Constants.getErrorMsg(-10869613), new HashMap<String, String>());
    }

    @Override
    public void scanQRCode(final Activity activity, final String data, final Callback scanQRCallback) {
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "scanQRCode", sourceData);
    }

    @Override
    public void changeThirdBindPhone(Activity activity, String data, Callback changeThirdBindPhoneCallback) {
        // Posts the event and prints the arguments; the callback is not invoked here.
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "changeThirdBindPhone", sourceData);
        LogDebugger.println("GHomeApiBase.changeThirdBindPhone() -> activity=" + activity + ", appId=" + data + ", callback=" + changeThirdBindPhoneCallback);
    }

    /**
     * Adapter for callers that pass the longer argument list: type, msg and defaultMsg are
     * dropped, and serverMsg becomes the message given to the five-argument toast version.
     */
    public static void doToastAndCallback(final Activity activity, final Callback callback, int type, String msg, String defaultMsg, int code, String serverMsg, final Map<String, String> data) {
        doToastAndCallback(activity, callback, code, serverMsg, data);
    }

    /**
     * Same narrowing as the toast adapter: only code, serverMsg and data reach the five-argument
     * doCallback.
     */
    public static void doCallback(final Activity activity, final Callback callback, int type, String msg, String defaultMsg, int code, String serverMsg, final Map<String, String> data) {
        doCallback(activity, callback, code, serverMsg, data);
    }


    /**
     * The only doCallback that also posts an event. Called on the UI thread, runOnUiThread runs
     * the callback at once, before that post; called from another thread, the post may come first.
     */
    public static void doCallback(final Activity activity, final Callback callback, final int code, final String msg, final Map<String, String> data, String apiMethodName) {
        LogDebugger.debug(TAG, "GHomeApiBase.doCallback() ->" + " activity=" + activity + " callback=" + callback + "code=" + code + " msg=" + msg + " data=" + data);
        final String newmsg = ErrorCodeUtil.getMessageByErrorCode(String.valueOf(code), msg);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // On the UI thread path a null data is replaced with an empty map, but the
                        // direct path below passes null through.
                        callback.callback(code, newmsg, data == null ? new HashMap<String, String>() : data);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.callback(code, newmsg, data);
            }
        }

        Map<String, String> extData = new HashMap<String, String>();
        extData.put("apiMethodName", apiMethodName);
        extData.put("code", code + "");
        extData.put("originMsg", msg);
        extData.put("newMsg", newmsg);
        // The data is turned into JSON and shortened by StringUtils.getSubString to 500, so large
        // payloads do not end up whole in the event.
        extData.put("callbackData", StringUtils.getSubString(GLogUtil.getJsonParams(data, "{}"), 500));
        String sourceData = GLogUtil.getJsonParams(extData, "{}");
        // Tagged GHOME_SDK_API_CALLBACK with the name "doCallback"; apiMethodName inside the data
        // tells apart which call produced it.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALLBACK, "doCallback", sourceData);

    }

    /**
     * The overload most of this class uses: it posts no event and leaves data exactly as given,
     * including null, on both paths.
     */
    public static void doCallback(final Activity activity, final Callback callback, final int code, final String msg, final Map<String, String> data) {
        LogDebugger.println("GHomeApiBase.doCallback() ->" + " activity=" + activity + " callback=" + callback + "code=" + code + " msg=" + msg + " data=" + data);
        // The text sent to the callback is whatever ErrorCodeUtil returns for this code when given
        // msg, not necessarily msg itself.
        final String newmsg = ErrorCodeUtil.getMessageByErrorCode(String.valueOf(code), msg);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.callback(code, newmsg, data);
                    }

                }
            });
        } else {
            if (callback != null) {
                callback.callback(code, newmsg, data);
            }
        }

    }

    @Override
    public String getGHomeDeviceId(final Activity activity) {
        LogDebugger.println("GHomeApiBase.getGHomeDeviceId() -> activity=" + activity);
        // The id comes from IMEIUtil.getDeviceIdAndroidId, is computed on each call, and is not
        // cached here.
        String ghomeDeviceId = IMEIUtil.getDeviceIdAndroidId(activity);
        LogDebugger.println("ghomeDeviceId: " + ghomeDeviceId);
        return ghomeDeviceId;
    }

    @Override
    public String getApplicationSuperChannel() {
        LogDebugger.println("GHomeApiBase.getApplicationSuperChannel()");
        // The no-argument form lets ManifestUtil supply its own context; the Context overload
        // below passes the caller's.
        String applicationSuperChannel = ManifestUtil.getApplicationSuperChannel();
        LogDebugger.println("applicationSuperChannel: " + applicationSuperChannel);
        return applicationSuperChannel;
    }

    @Override
    public String getApplicationSuperChannel(final Context context) {
        LogDebugger.println("GHomeApiBase.getApplicationSuperChannel() -> context=" + context);
        String applicationSuperChannel = ManifestUtil.getApplicationSuperChannel(context);
        LogDebugger.println("applicationSuperChannel: " + applicationSuperChannel);
        return applicationSuperChannel;
    }

    @Override
    public String getApplicationChannel() {
        LogDebugger.println("GHomeApiBase.getApplicationChannel()");
        String applicationChannel = ManifestUtil.getApplicationChannel();
        LogDebugger.println("applicationChannel: " + applicationChannel);
        return applicationChannel;
    }

    @Override
    public String getApplicationChannel(final Context context) {
        LogDebugger.println("GHomeApiBase.getApplicationChannel() -> context=" + context);
        String applicationChannel = ManifestUtil.getApplicationChannel(context);
        LogDebugger.println("applicationChannel: " + applicationChannel);
        return applicationChannel;
    }

    protected abstract boolean isSdkAgreement();

    protected abstract void channelStartSplashActivity(final Activity activity);

    protected abstract void beforeLoginAgree(final Activity activity, final Callback callback);

    @Override
    public void onUserAgreement(final Activity activity, final boolean agree, boolean v2) {
        LogDebugger.println("GHomeApiBase.onUserAgreement()");
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "onUserAgreement", sourceData);
    }

    @Override
    public void getAgreementContent(Activity activity,String appId, Callback callback) {
        // Always asks ServiceApi for type "agreement_content" at version "0", and the reply is
        // handled by GetAagreementVContentCallback, which returns the agreement texts.
        LogDebugger.println("GHomeApiBase.getAgreementContent() ->" + "activity=" + activity + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getAgreementContent", sourceData);
        ServiceApi.getAgreementContentNew(activity, appId, "agreement_content", "0", new GetAagreementVContentCallback(activity, callback));
    }

    @Override
    public void getAgreement(Activity activity,String appId, Callback callback) {
        LogDebugger.println("GHomeApiBase.getAgreement() ->" + "activity=" + activity + " callback=" + callback);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getAgreement", sourceData);
        // Sends the same request as getAgreementContent but uses GetAagreementVCallback, so the
        // caller gets the agreement URLs instead of their text.
        ServiceApi.getAgreementContentNew(activity, appId, "agreement_content", "0", new GetAagreementVCallback(activity, callback));
    }

    @Override
    public void getAgreementStatus(final Activity activity, final String appId, final boolean isForLogin, final Callback callback) {
        // The subclass's splash hook runs first, before any event post or preference read, on
        // every call.
        channelStartSplashActivity(activity);
        String sourceData = GLogUtil.getJsonParams(null, "{}");
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getAgreementStatus", sourceData);
        LogDebugger.println("GHomeApiBase.getAgreementStatus()" + "，appId: " + appId);

        // Without stored values the type is "ghome_install" and the version is "0"; the non-login
        // branch sends these as they are.
        String agreementType = SharedPreferencesUtil.getSharedPreferencesValue(activity, "agreement_status", "ghome_install");
        String agreementVersion = SharedPreferencesUtil.getSharedPreferencesValue(activity, "KEY_AGREEMENT_VERSION_NEW", "0");

        Map<String, String> extData = new HashMap<String, String>();
        extData.put("appId", appId);
        extData.put("isForLogin", isForLogin + "");
        sourceData = GLogUtil.getJsonParams(extData, "{}");
        // A second event with the same name follows, this time carrying appId and isForLogin, so
        // each call produces two getAgreementStatus events.
        GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getAgreementStatus", sourceData);

        // Three outcomes: for login after a logout, fetch "ghome_logout"; for login otherwise,
        // answer status "0" with no network call; when not for login, fetch using the stored type
        // and version.
        if (isForLogin) { // 用于登录
            if (isFromLogout) { // 如果是注销时
                // Request failures go through GetAagreementVCallback.onFailure, which passes the
                // service code and message on. A successful fetch refreshes the agreement globals
                // and stored data, then reports code 0 as the branch below does.
                ServiceApi.getAgreementContentNew(activity, appId, "ghome_logout", agreementVersion, new GetAagreementVCallback(activity, callback) {
                    @Override
                    public void onSuccess(GetAgreementVersionAContent ghomeAgreementInfo) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        if (ghomeAgreementInfo == null) {
                            doCallback(activity, callback, -1, "获取参数失败", resultMap);
                            return;
                        }

                        // Unlike the non-login branch, this path does not save the returned
                        // version to KEY_AGREEMENT_VERSION_NEW.
                        String status = ghomeAgreementInfo.status + "";
                        resultMap.put("status", status);
                        String version = "";
                        version = ghomeAgreementInfo.version + "";
                        resultMap.put("version", version);
                        String serviceUrl = "";
                        String privaceUrl = "";
                        // Only status "1" reads the agreement list. Any other status still reaches
                        // updateAgreementVersion, with empty URLs.
                        if (status.equals("1")) {//同意
                            List<AgreementDetail> agrements = ghomeAgreementInfo.agreements;
                            if (agrements == null || agrements.size() == 0) {
                                doCallback(activity, callback, -1, "获取参数失败1", resultMap);
                                return;
                            } else {
                                // Null entries are skipped, and a later entry of the same type
                                // overwrites an earlier one. Type 0 entries add privacyContent and
                                // privacyUrl to the result.
                                for (AgreementDetail eachService : agrements) {
                                    if (eachService == null) {
                                        continue;
                                    }
                                    if (eachService.type == 1) {//服务
                                        serviceUrl = eachService.url;
                                        // Writing the service and privacy URLs also changes the
                                        // Config globals, which other code in the process can
                                        // read.
                                        Config.AGREEMENT_URL_SERVICE = eachService.url;
                                    } else if (eachService.type == 2) {//隐私
                                        privaceUrl = eachService.url;
                                        Config.AGREEMENT_URL_PRIVACY = eachService.url;
                                    } else if (eachService.type == 0) {//隐私
                                        resultMap.put("privacyContent", eachService.content);
                                        resultMap.put("privacyUrl", eachService.url);
                                    }
                                }
                            }
                        }

                        // Runs even when status is not "1", passing "" for both URLs in that case.
                        AgreementUtilNew.updateAgreementVersion(activity, version, serviceUrl, privaceUrl);
                        doCallback(activity, callback, 0, "获取成功", resultMap);
                    }
                });
            } else { //如果非注销
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put("status", "0");
                // Status "0" is reported with code 0 and no request, so login continues without
                // the agreement dialog.
                doCallback(activity, callback, 0, "无需弹隐私协议框", resultMap);
            }

        } else {
            // Sends the stored type and version; on a first call these are "ghome_install" and
            // "0".
            ServiceApi.getAgreementContentNew(activity, appId, agreementType, agreementVersion,
                    new GetAagreementVCallback(activity, callback) {
                        @Override
                        public void onSuccess(GetAgreementVersionAContent ghomeAgreementInfo) {
                            Map<String, String> resultMap = new HashMap<String, String>();
                            if (ghomeAgreementInfo == null) {
                                doCallback(activity, callback, -1, "获取参数失败", resultMap);
                                return;
                            }
                            // The returned version is saved before status is checked. For example,
                            // a reply with version 3 stores "3", which the next non-login call
                            // sends, even if this reply then fails the list check.
                            SharedPreferencesUtil.setSharedPreferences(activity, "KEY_AGREEMENT_VERSION_NEW",
                                    ghomeAgreementInfo.version + "");
                            String status = ghomeAgreementInfo.status + "";
                            resultMap.put("status", status);
                            String version = "";
                            version = ghomeAgreementInfo.version + "";
                            resultMap.put("version", version);
                            String serviceUrl = "";
                            String privaceUrl = "";
                            if (status.equals("1")) {//同意
                                List<AgreementDetail> agrements = ghomeAgreementInfo.agreements;
                                // When status is "1" but the list is empty, the caller gets -1
                                // with "获取参数失败1", yet the new version has already been stored.
                                if (agrements == null || agrements.size() == 0) {
                                    doCallback(activity, callback, -1, "获取参数失败1", resultMap);
                                    return;
                                } else {
                                    for (AgreementDetail eachService : agrements) {
                                        if (eachService == null) {
                                            continue;
                                        }
                                        if (eachService.type == 1) {//服务
                                            serviceUrl = eachService.url;
                                            Config.AGREEMENT_URL_SERVICE = eachService.url;
                                        } else if (eachService.type == 2) {//隐私
                                            privaceUrl = eachService.url;
                                            Config.AGREEMENT_URL_PRIVACY = eachService.url;
                                        } else if (eachService.type == 0) {//隐私
                                            resultMap.put("privacyContent", eachService.content);
                                            resultMap.put("privacyUrl", eachService.url);
                                        }
                                    }
                                }
                            }

                            AgreementUtilNew.updateAgreementVersion(activity, version, serviceUrl, privaceUrl);
                            doCallback(activity, callback, 0, "获取成功", resultMap);
                        }
                    });
        }
    }

    /**
     * Default handling for agreement replies: onSuccess returns the service and privacy URLs, and
     * onFailure passes on the service error. The anonymous subclasses in getAgreementStatus
     * replace onSuccess but keep this onFailure.
     */
    public static class GetAagreementVCallback extends ObjectCallbackImp<GetAgreementVersionAContent> {

        Activity activity;
        Callback callback;

        public GetAagreementVCallback(Activity activity, Callback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected void onSuccess(GetAgreementVersionAContent ghomeAgreementInfo) {
            Map<String, String> resultMap = new HashMap<String, String>();
            if (ghomeAgreementInfo == null) {
                doCallback(activity, callback, -1, "获取参数失败",
                        resultMap);
                return;
            }
            List<AgreementDetail> agrements = ghomeAgreementInfo.agreements;
            if (agrements == null || agrements.size() == 0) {
                doCallback(activity, callback, -1, "获取参数失败1",
                        resultMap);
                return;
            } else {
                // Stays null when no entry of that type is present. For example, a list holding
                // only a type 1 entry yields a null privacyPolicyUrl in the map.
                String serviceUrl = null;
                String privaceUrl = null;
                for (AgreementDetail eachService : agrements) {
                    if (eachService == null) {
                        continue;
                    }
                    if (eachService.type == 1) {//服务
                        serviceUrl = eachService.url;
                    } else if (eachService.type == 2) {//隐私
                        privaceUrl = eachService.url;
                    }
                }
                resultMap.put("serviceAgreementUrl", serviceUrl);
                resultMap.put("privacyPolicyUrl", privaceUrl);
                // The version is copied as text into the result so callers can compare it with
                // what they saved.
                String version = ghomeAgreementInfo.version + "";
                resultMap.put("version", version);
                doCallback(activity, callback, 0, "获取协议成功",
                        resultMap);
            }
        }

        @Override
        public void onFailure(ServiceException e,
                              GetAgreementVersionAContent result) {
            HashMap<String, String> data = new HashMap<>();
            doCallback(activity, callback, (int) e.getReturnCode(), e.getReturnMessage(), data);
        }
    }

    /**
     * Same flow as GetAagreementVCallback, but returns each entry's content text instead of its
     * URL, under the keys servicerAgreement and privacyPolicy exactly as spelled.
     */
    public static class GetAagreementVContentCallback extends ObjectCallbackImp<GetAgreementVersionAContent> {

        Activity activity;
        Callback callback;

        public GetAagreementVContentCallback(Activity activity, Callback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        /**
         * As in the URL variant, status is not checked; an empty or missing list gives -1, and
         * types other than 1 and 2 are ignored.
         */
        @Override
        protected void onSuccess(GetAgreementVersionAContent ghomeAgreementInfo) {
            Map<String, String> resultMap = new HashMap<String, String>();
            if (ghomeAgreementInfo == null) {
                doCallback(activity, callback, -1, "获取参数失败", resultMap);
                return;
            }
            List<AgreementDetail> agrements = ghomeAgreementInfo.agreements;
            if (agrements == null || agrements.size() == 0) {
                doCallback(activity, callback, -1, "获取参数失败1", resultMap);
                return;
            } else {
                String serviceAgreement = null;
                String privacyPolicy = null;
                for (AgreementDetail eachService : agrements) {
                    if (eachService == null) {
                        continue;
                    }
                    if (eachService.type == 1) {//服务
                        serviceAgreement = eachService.content;
                    } else if (eachService.type == 2) {//隐私
                        privacyPolicy = eachService.content;
                    }
                }
                resultMap.put("servicerAgreement", serviceAgreement);
                resultMap.put("privacyPolicy", privacyPolicy);
                String version = ghomeAgreementInfo.version + "";
                resultMap.put("version", version);
                doCallback(activity, callback, 0, "获取协议成功", resultMap);
            }
        }

        @Override
        public void onFailure(ServiceException e,
                              GetAgreementVersionAContent result) {
            HashMap<String, String> data = new HashMap<>();
            doCallback(activity, callback, (int) e.getReturnCode(), e.getReturnMessage(), data);
        }
    }


    /**
     * Subclasses set this before calling getAgreementStatus with isForLogin true, so that the call
     * takes the "ghome_logout" fetch.
     */
    protected void setIsFromLogout(boolean isFromLogout) {
        this.isFromLogout = isFromLogout;
    }

    /**
     * getAgreementStatus reads the field directly rather than through this method, so this print
     * appears only when a subclass calls it.
     */
    protected boolean isFromLogout() {
        LogDebugger.println("GHomeApiBase.isFromLogout() -> fromLogout:" + isFromLogout);
        return isFromLogout;
    }

    /**
     * Starts false, so login-time agreement checks skip the network until a subclass sets it.
     */
    private boolean isFromLogout = false;

    /**
     * Asks OaidSDKHelper for device ids. Config.DEVICE_OAID changes only when onOaidCallback
     * fires, and the all-ids result is only logged.
     */
    protected void preGetOaidStr(Activity activity) {
        OaidSDKHelper.AppIdsUpdater updater =
                new OaidSDKHelper.AppIdsUpdater() {
                    @Override
                    public void OnIdsAvalid(String ids) {
                        Log.d(TAG, "allIdsResult： " + ids);
                    }

                    @Override
                    public void onOaidCallback(String ids) {
                        Log.d(TAG, "oaidResult： " + ids);
                        // The value is stored globally as it arrives, overwriting any earlier
                        // value, with no check for null or empty.
                        Config.DEVICE_OAID = ids;
                    }
                };

        OaidSDKHelper idsHelper = new OaidSDKHelper(updater);
        // The updater must be passed to the helper before getDeviceIds is called, since the
        // results arrive only through its methods.
        idsHelper.getDeviceIds(activity);
    }


}
