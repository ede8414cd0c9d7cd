/*
 * Starts the game activity main under Robolectric with the test Backend, makes SdkInterface calls
 * as Lua would, and reads the JSON events recorded in Cocos2dxLuaJavaBridge.calls. Each test
 * resets the SdkInterface init flags, the GPApiFactory paid flag and the recorded calls first. It
 * then waits for the matching event by idling the main looper and polling. The checks cover init,
 * login and its server check, logout, switching, the order request and pay result, role report
 * signing and encryption, malformed extension data, and agreement lookups.
 */
package SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.belvatro.woool.guaji.main;
import com.flamingo.sdk.access.GPApiFactory;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.DESUtil;
import com.galmera.gameplus.utils.SignUtil;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;

import console.Backend;
import console.GamePlusRoutes;
import console.SdkRoutes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel SDK jobs as Lua calls them through SdkInterface, with main running. */
@RunWith(RobolectricTestRunner.class)
public class SdkInterfaceTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private Backend backend;
    private main activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start().pointAppAt();
        // These flags and the recorded calls are static, so each test resets them before the
        // activity starts.
        SdkInterface.setFinishedInit(false);
        SdkInterface.setFinishedLuaInit(false);
        GPApiFactory.setPaid(false);
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @After
    public void tearDown() {
        GPApiFactory.setPaid(false);
        backend.stop();
    }

    private void startGame() {
        // setup() runs the activity through create, start and resume, which starts SDK init.
        activity = Robolectric.buildActivity(main.class).setup().get();
        // SDK init starts the event log at its own address: point it back at the stand-in
        backend.pointAppAt();
        // Runs the main-thread work that init posted, such as its callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events Lua received so far with this name. */
    private List<JSONObject> events(String name) throws Exception {
        // Idling first lets callbacks posted to the main thread record their events before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> found = new ArrayList<>();
        for (String call : Cocos2dxLuaJavaBridge.calls) {
            // Each recorded call must be JSON text; the event name is in its "event" field.
            JSONObject event = new JSONObject(call);
            if (name.equals(event.optString("event"))) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * Counts the existing events first so only a new one counts. For example, with two login
     * events already recorded it returns when the third appears, and it polls up to 400 times at
     * 25 ms, about 10 s, before failing.
     */
    private JSONObject call(Runnable luaCall, String event) throws Exception {
        int seen = events(event).size();
        luaCall.run();
        for (int i = 0; i < 400; i++) {
            List<JSONObject> found = events(event);
            if (found.size() > seen) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + event + " event in " + Cocos2dxLuaJavaBridge.calls);
    }

    private JSONObject login() throws Exception {
        return call(SdkInterface::GHomeLogin, "login");
    }

    @Test
    public void initSdkReachesLuaOnlyOnceLuaHasInitialised() throws Exception {
        startGame();
        // With the Lua init flag false, starting the game delivers no initSDK; GHomeInit("true")
        // is what brings it.
        assertTrue(events("initSDK").isEmpty());
        JSONObject init = call(() -> SdkInterface.GHomeInit("true"), "initSDK");
        assertEquals("Success", init.getString("result"));
        assertEquals("791000128", init.getString("appId"));
    }

    @Test
    public void emptyChannelParametersFailInit() throws Exception {
        // Empties the clientSecrectKey meta-data the SDK reads before the activity starts, so init
        // sees an empty channel parameter.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.applicationInfo.metaData.putString("clientSecrectKey", "");
        // Lua init is marked done beforehand, so the failure event arrives during startGame
        // without GHomeInit.
        SdkInterface.setFinishedLuaInit(true);
        startGame();
        assertEquals("Failed", events("initSDK").get(0).getString("result"));
        assertFalse(SdkInterface.getFinishedInit());
    }

    @Test
    public void loginIsCheckedByTheBackEnd() throws Exception {
        startGame();
        JSONObject login = login();
        assertEquals("Success", login.getString("result"));
        assertTrue(login.getString("userid").startsWith("gp1"));
        assertEquals(32, login.getString("ticket").length());
        Backend.Request check = backend.received(SdkRoutes.LOGIN).get(0);
        // The userid is "gp" followed by the game_uin sent in the check, and the token sent has
        // the gp-token- prefix.
        assertEquals("gp" + check.params.get("game_uin"), login.getString("userid"));
        assertTrue(check.params.get("token").startsWith("gp-token-"));

        // With the login route listed in down, the check fails and Lua gets Failed without a
        // userid.
        backend.down.add(SdkRoutes.LOGIN);
        JSONObject failed = login();
        assertEquals("Failed", failed.getString("result"));
        assertFalse(failed.has("userid"));
    }

    @Test
    public void logoutSwitchAccountAndWrittenOff() throws Exception {
        startGame();
        String firstUin = login().getString("userid");
        assertEquals("Success", call(SdkInterface::GHomeLogout, "logout").getString("result"));
        JSONObject switched = call(SdkInterface::GHomeSwitchAccount, "switchAccount");
        assertEquals("Success", switched.getString("result"));
        // The switch event's game_uin, prefixed with "gp", differs from the first userid, showing
        // a different account.
        assertNotEquals(firstUin, "gp" + switched.getString("game_uin"));
        assertEquals("Failed", call(SdkInterface::GHomeWrittenOff, "writtenoff").getString("result"));
    }

    @Test
    public void sdkSideEventsArriveThroughTheInitCallback() throws Exception {
        startGame();
        call(() -> SdkInterface.GHomeInit("true"), "initSDK");
        // sdkSwitchAccount raises a switch inside the channel SDK; it reaches Lua as extendLogin
        // through the init callback and the server check.
        JSONObject extendLogin = call(GPApiFactory::sdkSwitchAccount, "extendLogin");
        assertEquals("Success", extendLogin.getString("result"));
        assertTrue(extendLogin.getString("userid").startsWith("gp1"));
        assertEquals(32, extendLogin.getString("ticket").length());
        assertEquals("Success", call(GPApiFactory::sdkLogout, "logout").getString("result"));
    }

    @Test
    public void noOrderOrTicketGoesOutForTheAccountThatLeft() throws Exception {
        startGame();
        call(() -> SdkInterface.GHomeInit("true"), "initSDK");
        // Three ways an account leaves; each round logs in, leaves, then tries an order and a
        // ticket.
        for (Runnable leave : new Runnable[] {SdkInterface::GHomeSwitchAccount, GPApiFactory::sdkLogout, SdkInterface::GHomeLogout}) {
            login();
            leave.run();
            call(() -> SdkInterface.GHomePay("order1", "1001", "p1", "ext"), "pay");
            // Config.TOKEN was cleared on leaving, so the ticket request reports failure.
            assertEquals("Faild", call(() -> SdkInterface.GHomeGetTicket("1001"), "getTicket").getString("result"));
        }
        // One order per round, each sent with the empty userid that forgetAccount left.
        assertEquals(3, backend.received(SdkRoutes.ORDER).size());
        for (Backend.Request order : backend.received(SdkRoutes.ORDER)) {
            assertEquals("", order.params.get("userid"));
        }
    }

    @Test
    public void payFailsWhileUnpaidAndSucceedsOncePaid() throws Exception {
        startGame();
        String userid = login().getString("userid");
        // The order request is still sent while unpaid; the pay result reports failure.
        assertEquals("Failed", call(() -> SdkInterface.GHomePay("order1", "1001", "p1", "ext"), "pay").getString("result"));
        Backend.Request order = backend.received(SdkRoutes.ORDER).get(0);
        assertEquals("order1", order.params.get("gameOrderId"));
        assertEquals(userid, order.params.get("userid"));
        assertEquals("p1", order.params.get("productId"));

        GPApiFactory.setPaid(true);
        assertEquals("Success", call(() -> SdkInterface.GHomePay("order2", "1001", "p1", "ext"), "pay").getString("result"));
        // An unknown product id fails even with the paid flag set.
        assertEquals("Failed", call(() -> SdkInterface.GHomePay("order3", "1001", "nope", "ext"), "pay").getString("result"));
    }

    @Test
    public void exitPage() throws Exception {
        startGame();
        assertEquals("Success", call(() -> SdkInterface.GHomeExitPage(""), "exitPage").getString("result"));
    }

    @Test
    public void roleReportsReachTheBackEnd() throws Exception {
        startGame();
        SdkInterface.GHomeReportRole("", "r1", "Hero", "5", 1001, "Zone1");
        SdkInterface.GHomeReportRoleLevelUp("", "r1", "Hero", "6", 1001, "Zone1");
        SdkInterface.GHomeCreateRole("", "r2", "Mage", "1", 1002, "Zone2");
        SdkInterface.GHomeReportRoleexit("", "r1", "Hero", "6", 1001, "Zone1");
        // Same polling limit as call, waiting until all four reports have arrived.
        for (int i = 0; i < 400 && backend.received(SdkRoutes.REPORT_ROLE).size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        List<String> received = new ArrayList<>();
        for (Backend.Request report : backend.received(SdkRoutes.REPORT_ROLE)) {
            received.add(report.headers.get("x-signature") + " " + report.bodyText());
        }
        List<String> expected = new ArrayList<>();
        // Each row is areaId, from, level and roleName; from is 2 for report, level-up and exit
        // and 1 for create. The x-signature header signs the keys in sorted order, for example
        // "areaId=1001&from=2&level=5&roleName=Hero". The body is the pairs in reverse order,
        // encrypted with Config.RANDOM_KEY.
        for (String[] role : new String[][]{{"1001", "2", "5", "Hero"}, {"1001", "2", "6", "Hero"}, {"1002", "1", "1", "Mage"}, {"1001", "2", "6", "Hero"}}) {
            String signed = "areaId=" + role[0] + "&from=" + role[1] + "&level=" + role[2] + "&roleName=" + role[3];
            String sent = "roleName=" + role[3] + "&level=" + role[2] + "&from=" + role[1] + "&areaId=" + role[0];
            expected.add(SignUtil.sign(Config.RANDOM_KEY, signed) + " " + DESUtil.des3encrypt(sent, Config.RANDOM_KEY));
        }
        // The reports are sent asynchronously and can arrive in any order, so both lists are
        // sorted before comparing.
        received.sort(null);
        expected.sort(null);
        assertEquals(expected, received);
    }

    @Test
    public void malformedRoleDataIsRejectedWithoutReport() throws Exception {
        startGame();
        Map<String, String> params = new HashMap<>();
        params.put("data", "{roleName:");
        AtomicReference<Integer> code = new AtomicReference<>();
        AtomicReference<Map<String, String>> data = new AtomicReference<>();
        // Command 1003 with unparseable data answers -10869612 (parameter error) and echoes the
        // command number.
        GHome.getInstance().doExtend(activity, 1003, params, (c, msg, d) -> {
            code.set(c);
            data.set(d);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(-10869612), code.get());
        assertEquals("1003", data.get().get("doExtendRequestCommand"));
        // Gives any stray report 200 ms to arrive before asserting that none was sent.
        Thread.sleep(200);
        assertTrue(backend.received(SdkRoutes.REPORT_ROLE).isEmpty());
    }

    /** The codes callback answers, waiting until there are n. */
    private List<Integer> answers(List<Integer> codes, int n) throws Exception {
        for (int i = 0; i < 400 && codes.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return codes;
    }

    @Test
    public void agreementLookupsAnswerTheCaller() throws Exception {
        startGame();
        // Callbacks may add codes from another thread while the test reads them, so the list is
        // copy-on-write.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        IGHomeApi.Callback callback = (code, msg, data) -> codes.add(code);
        login();
        call(SdkInterface::GHomeLogout, "logout");
        // the agreement status for the login after a logout: a fetch, and one the service refuses
        GHome.getInstance().getAgreementStatus(activity, "791000128", true, callback);
        assertEquals(Integer.valueOf(0), answers(codes, 1).get(0));
        GHome.getInstance().getAgreementStatus(activity, "", true, callback);
        // With an empty appId the service refuses, and its code 40001 is passed through unchanged.
        assertEquals(Integer.valueOf(40001), answers(codes, 2).get(1));
        // agreement contents: an answer without data
        backend.route(GamePlusRoutes.AGREEMENT, r -> Backend.Reply.json("{\"return_code\":0,\"return_message\":\"ok\"}"));
        GHome.getInstance().getAgreementContent(activity, "791000128", callback);
        assertEquals(Integer.valueOf(-1), answers(codes, 3).get(2));
    }
}
