/*
 * Offers static entry points for the logging library. init stores the report addresses and the two
 * app ids in GalmeRaLogConfig, then starts the single RealAgent held by this class. The lifecycle,
 * page, event and error calls each forward their arguments unchanged to that same agent.
 * isInitialized turns true only after init runs with a non-null params map, and the debug flag set
 * here is read back through isDebug.
 */
package com.tellanix.ghomelog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Map;

public class GalmeRaLog {
    /**
     * Stays false if init was never called or was called with null params.
     */
    public static boolean isIsInitialized() {
        return isInitialized;
    }

    private static boolean isInitialized = false;

    private static String TAG = "GalmeRaLog";
    private static boolean debug = false;
    /**
     * Created when the class loads, so forwarding calls reach the same agent even before init
     * runs.
     */
    private static final RealAgent agent = new RealAgent();
    /**
     * All three report addresses get the same domain before the params check, so a null map still
     * sets them but leaves the ids, the agent and isInitialized untouched.
     */
    public static void init(Context context, String domain, Map<String, ?> params) {
        Log.d(TAG, "init");
        setReportUrl(domain, domain, domain);
        if(params == null){
            return;
        }
        // Both values are cast straight to Integer, so a value of another type under "appId" or
        // "gameId" throws ClassCastException.
        GalmeRaLogConfig.RAPP_ID = (Integer) params.get("appId");
        GalmeRaLogConfig.GAPP_ID = (Integer) params.get("gameId");


        // The agent is started after the ids are set, and isInitialized flips only after the
        // agent's init returns.
        agent.init(context, params);
        isInitialized = true;
    }


    /**
     * Overwrites all three addresses, so calling it after init replaces the ones init set from the
     * domain.
     */
    public static void setReportUrl(String uploadUrl, String uploadErrorUrl, String anrUrl) {
        GalmeRaLogConfig.UPLOAD_URL = uploadUrl;
        GalmeRaLogConfig.UPLOAD_ERROR_URL_PREFIX = uploadErrorUrl;
        GalmeRaLogConfig.UPLOAD_URL_ANR = anrUrl;
    }


    /**
     * Shares the debug flag with setDebug, so the last call of either wins.
     */
    public static void setLoggingEnabled(boolean b) {
        debug = b;
    }

    public static void showReport(boolean isPrint) {
         // Goes to a static setting on RealAgent, not to the agent instance.
         RealAgent.setShowReport(isPrint);
    }


    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    /**
     * The Activity and Fragment lifecycle forms, with or without an extra map, each pass straight
     * to the matching agent method.
     */
    public static void onCreate(Activity activity) {
        agent.onCreate(activity);
    }

    public static void onCreate(Activity activity, Map<String, Object> extra) {
        agent.onCreate(activity, extra);
    }

    public static void onCreate(Fragment fragment) {
        agent.onCreate(fragment);
    }

    public static void onCreate(Fragment fragment, Map<String, Object> extra) {
        agent.onCreate(fragment, extra);
    }

    public static void onDestroy(Activity activity) {
        agent.onDestroy(activity);
    }

    public static void onDestroy(Activity activity, Map<String, Object> extra) {
        agent.onDestroy(activity, extra);
    }

    public static void onDestroy(Fragment fragment) {
        agent.onDestroy(fragment);
    }

    public static void onDestroy(Fragment fragment, Map<String, Object> extra) {
        agent.onDestroy(fragment, extra);
    }

    public static void onResume(Activity activity) {
        agent.onResume(activity);
    }

    public static void onResume(Activity activity, Map<String, Object> extra) {
        agent.onResume(activity, extra);
    }

    public static void onResume(Fragment fragment) {
        agent.onResume(fragment);
    }

    public static void onResume(Fragment fragment, Map<String, Object> extra) {
        agent.onResume(fragment, extra);
    }

    public static void onPause(Activity activity) {
        agent.onPause(activity);
    }

    public static void onPause(Activity activity, Map<String, Object> extra) {
        agent.onPause(activity, extra);
    }

    public static void onPause(Fragment fragment) {
        agent.onPause(fragment);
    }

    public static void onPause(Fragment fragment, Map<String, Object> extra) {
        agent.onPause(fragment, extra);
    }

    public static void onPageStart(String page) {
        // With one argument the page is also sent as its own referring page.
        onPageStart(page, page);
    }

    public static void onPageStart(String page, String refPage) {
        agent.onPageStart(page, refPage);
    }

    public static void onPageEnd(String page) {
        agent.onPageEnd(page);
    }

    public static void onPageEnd(String page, String refPage) {
        agent.onPageEnd(page, refPage);
    }






    public static void onEvent(Context context, String eventId) {
        agent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        agent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        agent.onEvent(context, eventId, params);
    }

    /**
     * HttpUtil.reportTimeCostNew calls this form, passing true for API URLs outside
     * Config.DOMAIN_AGREEMENT.
     */
    public static void onEvent(Context context, String eventId, Map<String, Object> params,
                               boolean needSessionId) {
        agent.onEvent(context, eventId, params, needSessionId);
    }

    public static void onEvent(Context context, String eventId, String label,
                               Map<String, Object> params) {
        agent.onEvent(context, eventId, label, params);
    }

    public static void onEventStart(Context context, String eventId) {
        agent.onEventStart(context, eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        agent.onEventEnd(context, eventId);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        agent.onEventStart(context, eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        agent.onEventEnd(context, eventId, label);
    }

    public static void onKVEventStart(Context context, String eventId, Map<String, Object> params,
                                      String label) {
        agent.onKVEventStart(context, eventId, params, label);
    }

    public static void onKVEventEnd(Context context, String eventId, String label) {
        agent.onKVEventEnd(context, eventId, label);
    }

    /**
     * Errors can be sent as a prepared string or as a Throwable, and both go to the agent as
     * given.
     */
    public static void reportError(Context context, String crash) {
        agent.reportError(context, crash);
    }

    public static void reportError(Context context, Throwable e) {
        agent.reportError(context, e);
    }

    public static void reportAppInfo(String appkey, String appVersion, String channel) {
        agent.reportAppInfo(appkey, appVersion, channel);
    }

    public static void setDeviceIdServer(String serverAddr) {
        agent.setDeviceIdServer(serverAddr);
    }

    public static void setOaidKey(String key) {
        agent.setOaidKey(key);
    }
}
