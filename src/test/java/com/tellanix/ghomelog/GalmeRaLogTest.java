/*
 * Drives GalmeRaLog end to end against a local Backend collector. Lifecycle, event and error calls
 * become JSON records, which tasks on ExecutorUtil write to files under __glog and post to
 * LogRoutes paths. Each test initialises the log with fixed app and game ids and aims uploads at
 * the Backend. It then calls drain to wait for queued work before reading what the collector
 * received and which files remain.
 */
package com.tellanix.ghomelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.belvatro.woool.guaji.main;
import com.galmera.gameplus.config.Config;
import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tellanix.ghomelog.util.SPUtils;

import SDK.SdkInterface;
import console.Backend;
import console.LogRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalmeRaLogTest {

    private Backend backend;
    private Context app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", 1001);
        params.put("gameId", 2002);
        GalmeRaLog.init(app, backend.url(), params);
        backend.pointAppAt();
        // Lets the tasks queued by init finish, so each test starts with an idle executor.
        drain();
    }

    @After
    public void tearDown() throws Exception {
        drain();
        backend.stop();
    }

    /** Waits until everything handed to ExecutorUtil so far has run. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorUtil.execute(done::countDown);
        // Waiting is capped at twenty seconds, so a stuck executor fails the test instead of
        // hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Every record posted to path, in order. */
    static List<JSONObject> records(Backend backend, String path) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (Backend.Request r : backend.received(path)) {
            // Each request body is one JSON array of records; the loop flattens them in arrival
            // order.
            JSONArray array = new JSONArray(r.bodyText());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    static JSONObject find(List<JSONObject> records, String eventId) throws Exception {
        for (JSONObject o : records) {
            if (eventId.equals(o.getString("event_id"))) {
                // Returns the first match, or null when no record has that event_id.
                return o;
            }
        }
        return null;
    }

    private String[] files(String dir) {
        String[] names = new File(app.getFilesDir(), "__glog/" + dir).list();
        // list() returns null while the folder does not exist yet, and that case counts as empty.
        return names == null ? new String[0] : names;
    }

    @Test
    public void sdkLifecycleAndApiCallsReachTheCollector() throws Exception {
        // SDK init starts the log with its own report URL: hold the uploads until the test has
        // pointed it back at the stand-in.
        CountDownLatch hold = new CountDownLatch(1);
        // Occupying the executor first means every task the game activity queues during setup
        // waits behind this one.
        ExecutorUtil.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        String sdkUrl;
        ActivityController<main> game;
        try {
            game = Robolectric.buildActivity(main.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            sdkUrl = GalmeRaLogConfig.UPLOAD_URL;
            backend.pointAppAt();
        } finally {
            // Released in finally, so a failure during setup cannot leave the executor blocked for
            // later drain calls.
            hold.countDown();
        }
        // sdkUrl was read before pointAppAt ran, so it holds the URL the game's own SDK init
        // installed.
        assertEquals(Config.GLOG_LOG_URL, sdkUrl);
        SdkInterface.start();
        SdkInterface.resume();
        SdkInterface.pause();
        SdkInterface.GHomeLoginArea("1");
        // each request's outcome, an answer or a failure, reports its time cost
        SdkInterface.GHomeGetAreaConfig();
        // Starting a Backend and stopping it at once leaves a URL with nothing listening. The
        // product-config request sent there fails with a connection error.
        Backend gone = Backend.start();
        gone.stop();
        Config.DOMAIN = gone.url();
        SdkInterface.GHomeGetProductConfig();
        Map<String, JSONObject> timed = new HashMap<>();
        // Requests finish asynchronously. The loop idles the main looper, drains the executor and
        // rescans up to 400 times, 25 ms apart, until both apiStatic records have arrived. The key
        // is the last path segment of api_url, since replaceAll strips everything up to the final
        // slash: a URL ending in /area gives "area".
        for (int i = 0; i < 400 && timed.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drain();
            for (JSONObject o : records(backend, LogRoutes.UPLOAD)) {
                if ("apiStatic".equals(o.getString("event_id"))) {
                    timed.put(o.getJSONObject("params").getString("api_url").replaceAll(".*/", ""), o.getJSONObject("params"));
                }
            }
            Thread.sleep(25);
        }
        assertEquals(200, timed.get("area").getInt("api_return_code"));
        assertTrue(timed.get("area").getString("api_return").contains("defaultAreaId"));
        // A failed request reports -1 as its code and the exception's name in api_return_msg.
        assertEquals(-1, timed.get("product").getInt("api_return_code"));
        assertTrue(timed.get("product").getString("api_return_msg").contains("ConnectException"));
        assertTrue(timed.get("product").getLong("api_consuming") >= 0);
        // Ending the activity produces the lifeCycle/onDestroy record checked below.
        game.pause().stop().destroy();
        drain();

        List<String> calls = new ArrayList<>();
        for (JSONObject o : records(backend, LogRoutes.UPLOAD)) {
            // Only records whose params carry api_name are kept, written as event_id/api_name.
            if (o.has("params") && o.getJSONObject("params").has("api_name")) {
                calls.add(o.getString("event_id") + "/" + o.getJSONObject("params").getString("api_name"));
            }
        }
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("lifeCycle/onStart",
                "lifeCycle/onResume", "lifeCycle/onPause", "GHomeApiCall/loginArea", "lifeCycle/onDestroy")));
        // No record file is left once every upload has succeeded.
        assertEquals(0, files("record").length);
    }

    @Test
    public void apiCallsMakeRecordsThatReachTheCollector() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        GalmeRaLog.onResume(activity);
        GalmeRaLog.onPause(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("item", "sword");
        GalmeRaLog.onEvent(app, "buy", "shop", params);
        GalmeRaLog.onKVEventStart(app, "loading", params, "level1");
        GalmeRaLog.onKVEventEnd(app, "loading", "level1");
        drain();

        List<JSONObject> got = records(backend, LogRoutes.UPLOAD);
        // onResume, onPause, the buy event and the ended loading event give four records.
        // onKVEventStart adds none of its own.
        assertEquals(4, got.size());
        JSONObject pause = find(got, "onPause");
        assertEquals(activity.getClass().getName(), pause.getString("label"));
        assertTrue(pause.has("duration"));
        JSONObject buy = find(got, "buy");
        assertEquals("shop", buy.getString("label"));
        assertEquals("sword", buy.getJSONObject("params").getString("item"));
        assertEquals(1001, buy.getInt("app_id"));
        assertEquals(2002, buy.getInt("game_id"));
        assertTrue(buy.getString("device_id").startsWith("-"));
        // Records made after onResume carry its session id.
        assertEquals(find(got, "onResume").getString("session_id"), buy.getString("session_id"));
        JSONObject loading = find(got, "loading");
        assertEquals("sword", loading.getJSONObject("params").getString("item"));
        assertTrue(loading.getLong("duration") >= 0);
        assertEquals(0, files("record").length);
        // After a successful upload the stored upload list is left as an empty string rather than
        // removed.
        assertEquals("", SPUtils.getGAgentSP(app).getString(FileHelper.CAN_REPORT_FILES, null));
    }

    @Test
    public void collectorDownKeepsTheFileForTheNextUpload() throws Exception {
        // With the upload path marked down, the Backend still records the request, but the upload
        // fails. The record file and its entry in the upload list therefore stay.
        backend.down.add(LogRoutes.UPLOAD);
        GalmeRaLog.onEvent(app, "first");
        drain();
        assertEquals(1, backend.received(LogRoutes.UPLOAD).size());
        assertEquals(1, files("record").length);
        assertEquals(Arrays.asList(files("record")), FileHelper.getCanUploadFileFromSp(app, 666));

        backend.down.clear();
        GalmeRaLog.onEvent(app, "second");
        drain();
        List<JSONObject> got = records(backend, LogRoutes.UPLOAD);
        // Index 0 is the failed post of "first". The next upload resends the kept file before the
        // new record, so "first" precedes "second".
        assertEquals("first", got.get(1).getString("event_id"));
        assertEquals("second", got.get(2).getString("event_id"));
        assertEquals(0, files("record").length);
    }

    @Test
    public void reportErrorSendsAnErrorRecord() throws Exception {
        GalmeRaLog.reportError(app, new IllegalStateException("boom"));
        drain();
        List<JSONObject> got = records(backend, LogRoutes.UPLOAD_ERROR);
        assertEquals(1, got.size());
        // Errors go only to UPLOAD_ERROR, carrying the exception's string form, and leave no file
        // in the error folder.
        assertTrue(got.get(0).getString("error").contains("IllegalStateException: boom"));
        assertTrue(backend.received(LogRoutes.UPLOAD).isEmpty());
        assertEquals(0, files("error").length);
    }

    @Test
    public void callsWithoutInitOrStartRecordNothing() throws Exception {
        // A RealAgent that was never initialised drops every call. Ending events that were never
        // started records nothing either.
        RealAgent fresh = new RealAgent();
        fresh.onEvent(app, "beforeInit");
        fresh.reportError(app, "crash");
        GalmeRaLog.onEventEnd(app, "neverStarted");
        GalmeRaLog.onKVEventEnd(app, "neverStarted", "x");
        drain();
        assertTrue(backend.received.isEmpty());
        assertEquals(0, files("record").length);
    }
}
