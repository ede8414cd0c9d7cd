/*
 * Drives the game's platform calls end to end, firing each one either through the static
 * SdkInterface entry points that Lua uses or through the GHome SDK object, then running the
 * Robolectric main looper until an answer appears. Answers meant for Lua are read from
 * Cocos2dxLuaJavaBridge.calls as JSON events picked out by their "event" field. Answers to SDK
 * calls arrive through one shared callback that appends to a thread-safe list. A Backend HTTP
 * server started before each test records every request by route, so tests check both the answer
 * and the headers and parameters that were sent. Config fields are static and outlive a test, so
 * setUp and tearDown reset the token, random key and area id around each run.
 */
package com.galmera.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvatro.woool.guaji.main;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.network.HttpConnecter;
import com.galmera.gameplus.network.sdp.ResultCode;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;

import SDK.SdkInterface;
import console.Backend;
import console.GamePlusRoutes;
import console.SdkRoutes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game platform calls from Lua's side (SdkInterface) and through the SDK's public API, with
 * main running under Robolectric and the back end played by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlusTest {

    /**
     * Started fresh for each test. pointAppAt aims the app's requests at it, and received(route)
     * lists what it got; tests index that list as first and second request.
     */
    private Backend backend;
    /**
     * The activity built and started in setUp; SDK calls take it as their context.
     */
    private main game;

    /** One callback result: code, message, data. */
    private static final class Result {
        final int code;
        final String msg;
        final Map<String, String> data;

        Result(int code, String msg, Map<String, String> data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /**
     * A CopyOnWriteArrayList lets the callback append while awaitResults copies and clears the
     * list, without a ConcurrentModificationException.
     */
    private final List<Result> results = new CopyOnWriteArrayList<>();
    /**
     * One callback is shared by every SDK call in a test, and each invocation becomes one Result,
     * so a doubled callback shows up as two entries.
     */
    private final IGHomeApi.Callback callback = (code, msg, data) -> results.add(new Result(code, msg, data));

    @Before
    public void setUp() throws Exception {
        // The server is up and the app pointed at it before the activity is built, so the
        // activity's startup already runs against it.
        backend = Backend.start().pointAppAt();
        Config.TOKEN = ""; // a fresh start: no account logged in
        game = Robolectric.buildActivity(main.class).setup().get();
        // Drains the work queued during launch, then clears the bridge log so each test sees only
        // the Lua events its own calls produce.
        shadowOf(Looper.getMainLooper()).idle();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @After
    public void tearDown() {
        // The signing key and area are static. Clearing them keeps one test's key from changing
        // the next test's signatures.
        Config.RANDOM_KEY = "";
        Config.AREA_ID = "";
        backend.stop();
    }

    /** Runs the main looper until Lua has received the event of that name. */
    private static JSONObject luaEvent(String name) throws Exception {
        // Polls up to 400 rounds of 25 ms, about 10 seconds, idling the looper each round because
        // the answer may be queued there. It returns the first matching event in call order, so an
        // older event with the same name wins unless the log is cleared first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : Cocos2dxLuaJavaBridge.calls) {
                JSONObject event = new JSONObject(call);
                if (name.equals(event.optString("event"))) {
                    return event;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + name + " event in " + Cocos2dxLuaJavaBridge.calls);
    }

    /** Runs the main looper until the callback has been called; every call made by then. */
    private List<Result> awaitResults() throws Exception {
        // Stops at the first round that finds a result, returns a copy of everything gathered, and
        // clears the list so later awaits see only newer calls.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse("no callback", results.isEmpty());
        List<Result> got = new ArrayList<>(results);
        results.clear();
        return got;
    }

    private Result awaitResult() throws Exception {
        List<Result> got = awaitResults();
        // Requires exactly one call, which is how a duplicate callback fails a test.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void areaConfigReachesLuaWithTheConfiguredFields() throws Exception {
        // The expected default area 1001 and the second area's name come from the area
        // configuration the Backend serves.
        SdkInterface.GHomeGetAreaConfig();
        JSONObject event = luaEvent("getAreaConfig");
        assertEquals("Success", event.getString("result"));
        assertEquals("1001", event.getString("defaultAreaId"));
        assertEquals("龙城二区", event.getJSONArray("areas").getJSONObject(1).getString("areaName"));
    }

    @Test
    public void productConfigReachesLuaWithTheConfiguredFields() throws Exception {
        // The currency and the second product id come from the product configuration the Backend
        // serves.
        SdkInterface.GHomeGetProductConfig();
        JSONObject event = luaEvent("getProductConfig");
        assertEquals("Success", event.getString("result"));
        assertEquals("CNY", event.getString("currency"));
        assertEquals("p2", event.getJSONArray("products").getJSONObject(1).getString("productId"));
    }

    @Test
    public void ticketOfTheLoginAreaReachesLuaForTheLoggedInAccountOnly() throws Exception {
        // With no token yet, the ticket for area 1002 must fail. That request still reaches the
        // Backend, which is why the logged-in request is the second TICKET entry, get(1).
        SdkInterface.GHomeLoginArea("1002");
        SdkInterface.GHomeGetTicket("1002");
        assertEquals("Faild", luaEvent("getTicket").getString("result"));
        // Cleared so that luaEvent finds the new getTicket event rather than the failed one.
        Cocos2dxLuaJavaBridge.calls.clear();
        SdkInterface.GHomeLogin();
        // The ticket in the login event is the token that must later travel as the x-token header.
        String token = luaEvent("login").getString("ticket");
        SdkInterface.GHomeGetTicket("1002");
        JSONObject event = luaEvent("getTicket");
        assertEquals("Success", event.getString("result"));
        assertTrue(event.getString("ticket"), event.getString("ticket").startsWith("ST-1002-"));
        Backend.Request request = backend.received(GamePlusRoutes.TICKET).get(1);
        assertEquals(token, request.headers.get("x-token"));
        assertEquals("1002", request.headers.get("x-area"));
        assertEquals("791000128", request.params.get("appId"));
    }

    @Test
    public void lookupsReportFailedWhenRefusedDownOrUnreachable() throws Exception {
        // An empty area id yields "Faild".
        SdkInterface.GHomeGetTicket("");
        assertEquals("Faild", luaEvent("getTicket").getString("result"));

        // down makes this route fail while the server keeps running.
        backend.down.add(GamePlusRoutes.AREA_CONFIG);
        SdkInterface.GHomeGetAreaConfig();
        assertEquals("Faild", luaEvent("getAreaConfig").getString("result"));

        // nothing listens at the address: the failed request still reaches the hook
        Backend gone = Backend.start();
        // Starting and then stopping a server leaves a port with no listener, so pointing DOMAIN
        // there makes the connection itself fail.
        gone.stop();
        Config.DOMAIN = gone.url();
        SdkInterface.GHomeGetProductConfig();
        assertEquals("Faild", luaEvent("getProductConfig").getString("result"));
    }

    @Test
    public void requestsAreSignedAndRoleReportsEncryptedWithTheRandomKey() throws Exception {
        // A one-character key, used both for the request signature and for the role report's
        // DESede encryption.
        Config.RANDOM_KEY = "k";
        SdkInterface.GHomeGetTicket("1001");
        // Waiting for the Lua event ensures the request has been recorded before its header is
        // read.
        luaEvent("getTicket");
        // MD5 of "appId=791000128&areaId=1001" followed by the key
        assertEquals("b3dab877150b626f62aaf01119c95edf",
                backend.received(GamePlusRoutes.TICKET).get(0).headers.get("x-signature"));

        // A role name with non-ASCII characters and an & checks that the form is URL-encoded
        // before it is encrypted.
        SdkInterface.GHomeCreateRole("createRole", "r1", "龙&王", "7", 1001, "一区");
        // The role report sends no Lua event, so the loop polls the Backend for the request
        // instead, with the same 10-second limit.
        for (int i = 0; i < 400 && backend.received(SdkRoutes.REPORT_ROLE).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESede needs a 24-byte key; the test builds it from 'k' followed by zero bytes.
        byte[] key = new byte[24];
        key[0] = 'k';
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // The request body is Base64 of the ciphertext; decoding and then decrypting it must yield
        // the plain form string.
        String body = new String(cipher.doFinal(Base64.getDecoder().decode(
                backend.received(SdkRoutes.REPORT_ROLE).get(0).bodyText())), StandardCharsets.UTF_8);
        assertEquals("roleName=%E9%BE%99%26%E7%8E%8B&level=7&from=1&areaId=1001", body);
    }

    @Test
    public void agreementStatusIsNewUntilItsVersionIsStored() throws Exception {
        // The first query, with nothing stored, gives status "1" and version "3". It also sets
        // Config.AGREEMENT_URL_SERVICE as a side effect.
        GHome.getInstance().getAgreementStatus(game, "791000128", false, callback);
        Result first = awaitResult();
        assertEquals(0, first.code);
        assertEquals("1", first.data.get("status"));
        assertEquals("3", first.data.get("version"));
        assertEquals("隐私政策摘要", first.data.get("privacyContent"));
        assertEquals("https://agreement-service.example/service.html", Config.AGREEMENT_URL_SERVICE);

        // The second query sends the stored version 3 back, as the second AGREEMENT request shows,
        // and the status becomes "0".
        GHome.getInstance().getAgreementStatus(game, "791000128", false, callback);
        assertEquals("0", awaitResult().data.get("status"));
        assertEquals("3", backend.received(GamePlusRoutes.AGREEMENT).get(1).params.get("version"));
    }

    @Test
    public void agreementUrlsAnswerFromTheAgreementData() throws Exception {
        // getAgreement asks the agreement route with scene agreement_content and the manifest
        // channel, then answers with the two URLs.
        GHome.getInstance().getAgreement(game, "791000128", callback);
        Result result = awaitResult();
        assertEquals(0, result.code);
        assertEquals("https://agreement-service.example/service.html", result.data.get("serviceAgreementUrl"));
        assertEquals("https://agreement-service.example/privacy.html", result.data.get("privacyPolicyUrl"));
        Backend.Request request = backend.received(GamePlusRoutes.AGREEMENT).get(0);
        assertEquals("agreement_content", request.params.get("scene"));
        assertEquals("guopan", request.params.get("channelCode"));
    }

    @Test
    public void agreementContentsAnswerFromTheAgreementData() throws Exception {
        GHome.getInstance().getAgreementContent(game, "791000128", callback);
        Result result = awaitResult();
        assertEquals(0, result.code);
        assertEquals("用户服务协议", result.data.get("servicerAgreement"));
        assertEquals("隐私政策", result.data.get("privacyPolicy"));
        assertEquals("3", result.data.get("version"));
    }

    @Test
    public void agreementFailuresCallBackOnceWithTheServiceCode() throws Exception {
        // a refusal without data used to be reported twice
        GHome.getInstance().getAgreement(game, "", callback);
        // Collects every call so the count is checked explicitly. An empty appId yields service
        // code 40001 with the service's message passed through.
        List<Result> refused = awaitResults();
        assertEquals(1, refused.size());
        assertEquals(40001, refused.get(0).code);
        assertEquals("appId is required", refused.get(0).msg);

        // When return_code is 5 and data carries a failReason, the code is passed through
        // unchanged and failReason replaces return_message as the message.
        backend.route(GamePlusRoutes.AGREEMENT, r -> Backend.Reply.json(
                "{\"return_code\":5,\"return_message\":\"busy\",\"data\":{\"failReason\":\"under maintenance\"}}"));
        GHome.getInstance().getAgreement(game, "791000128", callback);
        Result reason = awaitResult();
        assertEquals(5, reason.code);
        assertEquals("under maintenance", reason.msg);

        // Truncated JSON maps to ResultCode.DefaultException.code.
        backend.route(GamePlusRoutes.AGREEMENT, r -> Backend.Reply.json("{\"return_code\":[}"));
        GHome.getInstance().getAgreement(game, "791000128", callback);
        assertEquals(ResultCode.DefaultException.code, awaitResult().code);

        // an answer that is no JSON object, and a service that is down, got no callback at all
        backend.route(GamePlusRoutes.AGREEMENT, r -> Backend.Reply.json("busy"));
        GHome.getInstance().getAgreement(game, "791000128", callback);
        assertEquals(ResultCode.DefaultException.code, awaitResult().code);
        // A route marked down, a failure at the connection level, also yields one DefaultException
        // callback.
        backend.down.add(GamePlusRoutes.AGREEMENT);
        GHome.getInstance().getAgreement(game, "791000128", callback);
        assertEquals(ResultCode.DefaultException.code, awaitResult().code);
    }

    @Test
    public void agreementContentsAreStoredApart() {
        // The two contents are written under separate keys, so reading the privacy key must not
        // return the service text written after it.
        SharedPreferencesUtil.setSharedPreferences(game, Config.KEY_AGREEMENT_PRIVACY_CONTENT, "隐私政策");
        SharedPreferencesUtil.setSharedPreferences(game, Config.KEY_AGREEMENT_SERVICE_CONTENT, "用户服务协议");
        assertEquals("隐私政策", SharedPreferencesUtil.getSharedPreferencesValue(game, Config.KEY_AGREEMENT_PRIVACY_CONTENT, ""));
    }

    @Test
    public void postsReadUtf8Answers() throws Exception {
        // A route that answers with non-ASCII text checks that both post overloads, string body
        // and name-value pairs, decode the answer as UTF-8.
        backend.route("/echo", r -> Backend.Reply.json("{\"name\":\"龙城一区\"}"));
        assertEquals("{\"name\":\"龙城一区\"}", HttpConnecter.post(backend.url() + "/echo", "a=1", "s"));
        assertEquals("{\"name\":\"龙城一区\"}", HttpConnecter.post(backend.url() + "/echo",
                Collections.singletonList(new BasicNameValuePair("a", "1")), null));
    }

    @Test
    public void deviceIdAndChannelGettersReadTheDeviceAndManifest() {
        GHome sdk = GHome.getInstance();
        // A second call must return the same id, so the id is stable and not freshly generated
        // each time.
        String deviceId = sdk.getGHomeDeviceId(game);
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, sdk.getGHomeDeviceId(game));
        // Channel and super-channel come from the manifest, and each getter must agree with and
        // without a context.
        assertEquals("guopan", sdk.getApplicationChannel());
        assertEquals("guopan", sdk.getApplicationChannel(game));
        assertEquals("G86", sdk.getApplicationSuperChannel());
        assertEquals("G86", sdk.getApplicationSuperChannel(game));
    }
}
