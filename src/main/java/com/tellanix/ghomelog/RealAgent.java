package com.tellanix.ghomelog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.sqo.eventcollection.EventLog;
import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tellanix.ghomelog.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes one JSON record per call and keeps it in a file under files/__glog until the collector
 * has taken it. Records (type 666) go to GalmeRaLogConfig.UPLOAD_URL, errors (type 1) to
 * UPLOAD_ERROR_URL_PREFIX, each file posted as a JSON array of its records. File work and
 * uploads run on ExecutorUtil's thread. Calls before init record nothing.
 */
class RealAgent {

    static final int TYPE_ERROR = 1;
    static final int TYPE_RECORD = 666;
    private static final String TAG = "GalmeRaLog";

    private static boolean showReport = false;

    private volatile Context context;
    private String sessionId;
    private String appKey;
    private String appVersion;
    private String channel;
    private String deviceIdServer;
    private String oaidKey;
    private int fileSeq = 0;
    /** Records made but not yet written; one write takes them all into one file. */
    private final List<String> pending = new ArrayList<String>();
    private final Map<String, Long> startTimes = new ConcurrentHashMap<String, Long>();
    private final Map<String, Map<String, Object>> kvParams = new ConcurrentHashMap<String, Map<String, Object>>();

    static void setShowReport(boolean isPrint) {
        showReport = isPrint;
    }

    void init(Context context, Map<String, ?> params) {
        sessionId = UUID.randomUUID().toString();
        this.context = context.getApplicationContext();
        EventLog.setContext(this.context);
        // Files an earlier run could not upload go now.
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                upload(TYPE_RECORD);
                upload(TYPE_ERROR);
            }
        });
    }

    void onCreate(Activity activity) {
        onCreate(activity, null);
    }

    void onCreate(Activity activity, Map<String, Object> extra) {
        record("onCreate", activity.getClass().getName(), extra, -1, true);
    }

    void onCreate(Fragment fragment) {
        onCreate(fragment, null);
    }

    void onCreate(Fragment fragment, Map<String, Object> extra) {
        record("onCreate", fragment.getClass().getName(), extra, -1, true);
    }

    void onDestroy(Activity activity) {
        onDestroy(activity, null);
    }

    void onDestroy(Activity activity, Map<String, Object> extra) {
        record("onDestroy", activity.getClass().getName(), extra, -1, true);
    }

    void onDestroy(Fragment fragment) {
        onDestroy(fragment, null);
    }

    void onDestroy(Fragment fragment, Map<String, Object> extra) {
        record("onDestroy", fragment.getClass().getName(), extra, -1, true);
    }

    void onResume(Activity activity) {
        onResume(activity, null);
    }

    void onResume(Activity activity, Map<String, Object> extra) {
        begin("onResume", activity.getClass().getName(), extra);
    }

    void onResume(Fragment fragment) {
        onResume(fragment, null);
    }

    void onResume(Fragment fragment, Map<String, Object> extra) {
        begin("onResume", fragment.getClass().getName(), extra);
    }

    void onPause(Activity activity) {
        onPause(activity, null);
    }

    void onPause(Activity activity, Map<String, Object> extra) {
        end("onPause", activity.getClass().getName(), extra);
    }

    void onPause(Fragment fragment) {
        onPause(fragment, null);
    }

    void onPause(Fragment fragment, Map<String, Object> extra) {
        end("onPause", fragment.getClass().getName(), extra);
    }

    void onPageStart(String page, String refPage) {
        begin("onPageStart", page, refPage(refPage));
    }

    void onPageEnd(String page) {
        onPageEnd(page, null);
    }

    void onPageEnd(String page, String refPage) {
        end("onPageEnd", page, refPage(refPage));
    }

    void onEvent(Context context, String eventId) {
        record(eventId, null, null, -1, true);
    }

    void onEvent(Context context, String eventId, String label) {
        record(eventId, label, null, -1, true);
    }

    void onEvent(Context context, String eventId, Map<String, Object> params) {
        record(eventId, null, params, -1, true);
    }

    void onEvent(Context context, String eventId, Map<String, Object> params, boolean needSessionId) {
        record(eventId, null, params, -1, needSessionId);
    }

    void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        record(eventId, label, params, -1, true);
    }

    void onEventStart(Context context, String eventId) {
        onEventStart(context, eventId, null);
    }

    void onEventEnd(Context context, String eventId) {
        onEventEnd(context, eventId, null);
    }

    void onEventStart(Context context, String eventId, String label) {
        startTimes.put(eventKey(eventId, label), System.currentTimeMillis());
    }

    /** Without a matching start there is no duration, and nothing is recorded. */
    void onEventEnd(Context context, String eventId, String label) {
        Long start = startTimes.remove(eventKey(eventId, label));
        if (start != null) {
            record(eventId, label, null, System.currentTimeMillis() - start, true);
        }
    }

    void onKVEventStart(Context context, String eventId, Map<String, Object> params, String label) {
        String key = eventKey(eventId, label);
        if (params != null) {
            kvParams.put(key, params);
        }
        startTimes.put(key, System.currentTimeMillis());
    }

    void onKVEventEnd(Context context, String eventId, String label) {
        String key = eventKey(eventId, label);
        Map<String, Object> params = kvParams.remove(key);
        Long start = startTimes.remove(key);
        if (start != null) {
            record(eventId, label, params, System.currentTimeMillis() - start, true);
        }
    }

    void reportError(Context context, String crash) {
        final String json = build("error", null, null, -1, true, crash);
        if (json == null) {
            return;
        }
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                String name = newFileName("e");
                FileHelper.saveRecord(json, new File(FileHelper.getErrorRecordDir(RealAgent.this.context), name));
                addToSp(TYPE_ERROR, name);
                upload(TYPE_ERROR);
            }
        });
    }

    void reportError(Context context, Throwable e) {
        reportError(context, Log.getStackTraceString(e));
    }

    void reportAppInfo(String appkey, String appVersion, String channel) {
        this.appKey = appkey;
        this.appVersion = appVersion;
        this.channel = channel;
    }

    void setDeviceIdServer(String serverAddr) {
        this.deviceIdServer = serverAddr;
    }

    void setOaidKey(String key) {
        this.oaidKey = key;
    }

    private static String eventKey(String eventId, String label) {
        return eventId + "\u0000" + label;
    }

    private static Map<String, Object> refPage(String refPage) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ref_page", refPage);
        return params;
    }

    /** A page or screen comes into view: recorded now, its duration goes with the end record. */
    private void begin(String eventId, String page, Map<String, Object> params) {
        startTimes.put("page\u0000" + page, System.currentTimeMillis());
        record(eventId, page, params, -1, true);
    }

    private void end(String eventId, String page, Map<String, Object> params) {
        Long start = startTimes.remove("page\u0000" + page);
        record(eventId, page, params, start == null ? -1 : System.currentTimeMillis() - start, true);
    }

    private void record(String eventId, String label, Map<String, ?> params, long duration, boolean needSessionId) {
        String json = build(eventId, label, params, duration, needSessionId, null);
        if (json == null) {
            return;
        }
        synchronized (pending) {
            pending.add(json);
        }
        ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<String> records;
                synchronized (pending) {
                    if (pending.isEmpty()) {
                        return;
                    }
                    records = new ArrayList<String>(pending);
                    pending.clear();
                }
                String name = newFileName("r");
                FileHelper.saveRecords(records, new File(FileHelper.getRecordDir(RealAgent.this.context), name));
                addToSp(TYPE_RECORD, name);
                upload(TYPE_RECORD);
            }
        });
    }

    /** The record as JSON, or null before init. */
    private String build(String eventId, String label, Map<String, ?> params, long duration,
                         boolean needSessionId, String error) {
        if (context == null) {
            return null;
        }
        try {
            JSONObject record = new JSONObject(EventLog.getGLogGlobalParams());
            record.put("event_id", eventId);
            record.putOpt("label", label);
            if (params != null) {
                record.put("params", new JSONObject(params));
            }
            record.putOpt("error", error);
            record.put("time", System.currentTimeMillis());
            if (duration >= 0) {
                record.put("duration", duration);
            }
            if (needSessionId) {
                record.put("session_id", sessionId);
            }
            record.putOpt("app_key", appKey);
            record.putOpt("channel", channel);
            record.putOpt("app_version", appVersion);
            String json = record.toString();
            if (showReport) {
                Log.i(TAG, "record: " + json);
            }
            return json;
        } catch (JSONException e) {
            Log.w(TAG, "record " + eventId + " dropped: " + e);
            return null;
        }
    }

    private synchronized String newFileName(String prefix) {
        return prefix + System.currentTimeMillis() + "_" + (++fileSeq);
    }

    /** Adds the file to the list of its type, the comma-joined list FileHelper reads. */
    private void addToSp(int type, String name) {
        List<String> names = FileHelper.getCanUploadFileFromSp(context, type);
        names.add(name);
        String key = type == TYPE_ERROR ? FileHelper.CAN_REPORT_ERROR_FILES : FileHelper.CAN_REPORT_FILES;
        SPUtils.getGAgentSP(context).edit().putString(key, TextUtils.join(",", names)).apply();
    }

    /** Posts the listed files of one type in order; the first failure keeps it and the rest. */
    private void upload(int type) {
        String url = type == TYPE_ERROR ? GalmeRaLogConfig.UPLOAD_ERROR_URL_PREFIX : GalmeRaLogConfig.UPLOAD_URL;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File dir = type == TYPE_ERROR ? FileHelper.getErrorRecordDir(context) : FileHelper.getRecordDir(context);
        for (String name : FileHelper.getCanUploadExistsFile(context, type)) {
            String records = FileHelper.readFile(new File(dir, name).getPath());
            if (records.startsWith(",")) {
                records = records.substring(1);
            }
            if (!post(url, "[" + records + "]")) {
                return;
            }
            FileHelper.removeRecordFilesAndClearSp(context, type, name);
        }
    }

    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.w(TAG, "upload to " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
