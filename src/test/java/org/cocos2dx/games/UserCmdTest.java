package org.cocos2dx.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.belvatro.woool.guaji.main;

import console.Backend;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UserCmdTest {
    private Backend backend;
    private game_2 game;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start().pointAppAt();
        game = Robolectric.buildActivity(main.class).setup().get();
        idle();
        // Cleared after idling, so events main sent while starting do not count as a test's last
        // event.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject lastEvent() throws Exception {
        return new JSONObject(Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1));
    }

    @Test
    public void changeWebActivityStartsWebActivityWithTheUrl() {
        UserCmd.ChangeWebActivity("{\"url\":\"http://127.0.0.1:1/news\"}");
        idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/news", started.getStringExtra("url"));

        // JSON with no "url" starts no activity.
        UserCmd.ChangeWebActivity("{}");
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private WebActivity openWeb() {
        // Built directly with the same intent shape main sends, a url extra on an explicit
        // WebActivity intent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(game, WebActivity.class).putExtra("url", "http://127.0.0.1:1/page")).setup().get();
        // Setup has loaded the url extra into the page.
        assertEquals("http://127.0.0.1:1/page", shadowOf(web._webView).getLastLoadedUrl());
        return web;
    }

    private static void jsCall(WebActivity web, String json) {
        // Uses the String overload of shouldOverrideUrlLoading; idling afterwards runs whatever
        // the command posted.
        shadowOf(web._webView).getWebViewClient().shouldOverrideUrlLoading(web._webView, "js-call://" + json);
        idle();
    }

    @Test
    public void webActivityFindsItsResourcesByTheHandWrittenIds() {
        WebActivity web = openWeb();
        // The layout and drawable ids in R resolve to these entry names, and the drawable loads.
        assertEquals("web_layout", web.getResources().getResourceEntryName(R.layout.web_layout));
        assertEquals("cc2d_game_close_web", web.getResources().getResourceEntryName(R.drawable.cc2d_game_close_web));
        assertNotNull(web.getDrawable(R.drawable.cc2d_game_close_web));
    }

    @Test
    public void closeWebSendsWebCloseAndFinishes() throws Exception {
        WebActivity web = openWeb();
        jsCall(web, "{\"cmd\":\"closeWeb\"}");
        assertEquals("webClose", lastEvent().getString("event"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void gameCmdSendsWebCmdWithTheData() throws Exception {
        WebActivity web = openWeb();
        jsCall(web, "{\"cmd\":\"gameCmd\",\"item\":7}");
        JSONObject event = lastEvent();
        assertEquals("webCmd", event.getString("event"));
        assertEquals(7, event.getJSONObject("data").getInt("item"));
        // gameCmd only reports to Lua; the page stays open.
        assertFalse(web.isFinishing());
    }

    @Test
    public void telDialsTheNumber() {
        WebActivity web = openWeb();
        jsCall(web, "{\"cmd\":\"tel\",\"number\":\"10086\"}");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number field becomes a tel: URI for the dialer.
        assertEquals("tel:10086", dial.getData().toString());
    }

    @Test
    public void openFileChooserPassesTheChosenUriToThePageCallback() {
        WebActivity web = openWeb();
        jsCall(web, "{\"cmd\":\"openFileChooser\",\"callName\":\"onFile\"}");
        // openFileChooser starts a chooser for a result. receiveResult then delivers the picked
        // content URI back to the activity.
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/images/5")));
        idle();
        // callName becomes the JavaScript function, and the URI is passed as a JSON string with
        // each "/" escaped as "\/".
        assertEquals("javascript:onFile(\"content:\\/\\/media\\/images\\/5\")", shadowOf(web._webView).getLastLoadedUrl());
    }

    @Test
    public void embeddedPageShowsRefreshesHidesAndClosesOnBack() {
        // x, y, width and height map to the page's layout params, here leftMargin 10 and height
        // 200.
        UserCmd.ShowWebWithRect("{\"url\":\"http://127.0.0.1:1/side\",\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        idle();
        ShadowWebView page = shadowOf(game._webView);
        assertEquals("http://127.0.0.1:1/side", page.getLastLoadedUrl());
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) game._webView.getLayoutParams();
        assertEquals(10, rect.leftMargin);
        assertEquals(200, rect.height);

        UserCmd.RefreshWeb();
        idle();
        assertEquals(1, page.getReloadInvocations());

        UserCmd.HideWeb();
        idle();
        // HideWeb drops main's reference to the page.
        assertNull(game._webView);

        UserCmd.ShowWebWithRect("{\"url\":\"http://127.0.0.1:1/side\",\"x\":0,\"y\":0,\"width\":300,\"height\":200}");
        // The second page is shown before CloseWebViewOnBackKey, so back closes this page.
        UserCmd.CloseWebViewOnBackKey();
        idle();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(game._webView);
        // The back key was used up closing the page, so main itself does not finish.
        assertFalse(game.isFinishing());
    }
}
