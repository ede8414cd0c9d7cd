/*
 * Exercises GShareInterface's share paths under Robolectric. These cover vendor SDK shares that
 * start the WECHAT, QQ or WEIBO package and report back to GShareListener, system chooser shares
 * through the FileProvider, and the platform choose panel. They also cover channel configuration
 * fetched from the Backend, screen recording, and the logging helpers. Each test first clears the
 * library's static state by reflection, then installs only the packages it needs, so installed-app
 * checks see exactly those. Listener calls are collected as "kind PLATFORM [message]" strings, and
 * gshare_event records are read back from the Backend's upload path.
 */
package com.velrizo.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.gameplus.config.Config;
import com.tellanix.ghomelog.GalmeRaLog;
import com.tellanix.ghomelog.util.ExecutorUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.record.GRecordEngine;
import com.velrizo.gshare.share_media.GShareSystemPrimalImageMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.system_primal.GShareSystemPrimalEngine;
import com.velrizo.gshare.util.GShareBitmapUtils;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.glog.GLogUtils;

import console.Backend;
import console.LogRoutes;
import console.ShareRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GShareInterfaceTest {

    /**
     * Package names installed into the shadow PackageManager so that app counts as present.
     */
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WEIBO = "com.sina.weibo";

    /**
     * Listener calls are appended here in order; each test compares the list with the exact
     * sequence it expects.
     */
    private final List<String> events = new ArrayList<>();
    private final GShareListener listener = new GShareListener() {
        public void onOpen(GSharePlatformType t) { events.add("open " + t); }
        public void onComplete(GSharePlatformType t) { events.add("complete " + t); }
        public void onCancel(GSharePlatformType t) { events.add("cancel " + t); }
        public void onError(GSharePlatformType t, String msg) { events.add("error " + t + " " + msg); }
    };

    private Backend backend;
    private Application app;
    private Activity activity;
    private GShareInterface share;

    @Before
    public void setUp() throws Exception {
        // The reset runs before getInstance below, so singletons and maps left by an earlier test
        // cannot leak in.
        resetLibraryState();
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", 1001);
        params.put("gameId", 2002);
        // pointAppAt then aims uploads at the Backend, so the URL passed to init is not the one
        // used.
        GalmeRaLog.init(app, "unused", params);
        backend.pointAppAt();
        // setup() brings the activity to the resumed state; the shares below start other apps from
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        share = GShareInterface.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        drainLog();
        backend.stop();
    }

    @Test
    public void textShareToWeChatGoesThroughTheSdkAndItsResponseReachesTheListener() throws Exception {
        install(WECHAT, weChatSignature());
        GShareInterface.setWXAppID("wx0001");

        share.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, text("hello"), listener);

        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(WECHAT, "com.tencent.mm.plugin.base.stub.WXEntryActivity"), toWeChat.getComponent());
        // The request is rebuilt from the started intent's extras to check the text and the
        // session scene.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        // WeChat answers <application id>.wxapi.WXEntryActivity, signed as the SDK checks it; Android
        // resolves that name to the activity it stands for and starts that
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_OK is expected to end as a complete callback once the entry activity handles it.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=wx0001";
        Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, WECHAT));
        // The answer arrives from another package, so the test requires the resolved entry to be
        // exported.
        ActivityInfo entry = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertTrue(entry.exported);
        // setup() runs the target activity's lifecycle with the answer intent. The completion must
        // reach the listener before it returns, since events is checked right after.
        Robolectric.buildActivity(Class.forName(entry.targetActivity).asSubclass(Activity.class), answer).setup();

        assertEquals(Arrays.asList("open WEIXIN_PLATFORM", "complete WEIXIN_PLATFORM"), events);
    }

    @Test
    public void weChatEngineWithoutAppIdReportsTheError() throws Exception {
        install(WECHAT, weChatSignature());
        // Calling the engine directly bypasses the fallback to system sharing that
        // doShareWithVendorSDK uses without an app id (see the fallback test below). The engine's
        // own error therefore reaches the listener.
        GShareBaseEngine engine = GShareInterface.getShareEngine(GSharePlatformType.WEIXIN_PLATFORM);
        engine.onCreate(app, GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM));

        engine.share(activity, text("hello"), listener);

        // One error event carrying the engine's fixed missing-app-id text, and nothing started.
        assertEquals(Collections.singletonList("error WEIXIN_PLATFORM 微信平台暂未设置其APPID相关信息，导致分享失败。"), events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webShareToQqStartsQqAndItsResultCompletesTheShare() throws Exception {
        // Installed without signatures, unlike WECHAT, whose SDK checks the certificate.
        install(QQ);
        GShareInterface.setQQAppID("1100000001");
        GShareWebMedia web = new GShareWebMedia();
        web.setTitle("title");
        web.setDescription("desc");
        web.setWebPageUrl("https://game.example/page");
        // The thumb bitmap is written to a local file; its path travels as imageLocalUrl, checked
        // below.
        web.setThumb(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        share.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, web, listener);

        ShadowActivity.IntentForResult toQq = shadowOf(activity).getNextStartedActivityForResult();
        // The share is started for a result, so the matching request code passed to
        // GShareInterface.onActivityResult finishes it.
        assertEquals(10103, toQq.requestCode);
        assertEquals(QQ, toQq.intent.getPackage());
        assertEquals("https://game.example/page", toQq.intent.getStringExtra("targetUrl"));
        assertTrue(new File(toQq.intent.getStringExtra("imageLocalUrl")).isFile());

        // A "result" extra of "complete" is expected to map to onComplete.
        GShareInterface.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));

        assertEquals(Arrays.asList("open QQ_PLATFORM", "complete QQ_PLATFORM"), events);
    }

    @Test
    public void imageShareToWeiboStartsWeiboAndItsResultCancelsTheShare() throws Exception {
        install(WEIBO);
        GShareInterface.setSinaWBAppKey("wb0001");
        GShareVendorSDKImageMedia image = new GShareVendorSDKImageMedia();
        image.setImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));

        share.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, image, listener);

        ShadowActivity.IntentForResult toWeibo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WEIBO, toWeibo.intent.getPackage());
        // The image travels as bytes inside the intent, not as a file path.
        assertNotNull(toWeibo.intent.getByteArrayExtra("_weibo_message_image"));

        // An error code of 1 in the reply maps to onCancel; code 0 gives complete in the
        // choose-panel test.
        GShareInterface.onActivityResult(toWeibo.requestCode, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 1));

        assertEquals(Arrays.asList("open SINA_WB_PLATFORM", "cancel SINA_WB_PLATFORM"), events);
    }

    @Test
    public void secondWeiboShareStillCarriesTheAppKeyRegisteredByTheFirst() throws Exception {
        install(WEIBO);
        GShareInterface.setSinaWBAppKey("wb0001");

        share.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, text("one"), listener);
        // The second share runs after the first has already registered, and must still carry the
        // app key.
        share.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, text("two"), listener);

        for (String text : new String[] {"two", "one"}) {  // most recent first
            // Each getNextStartedActivityForResult call removes the intent it returns, so the loop
            // reads the two shares in turn.
            Intent toWeibo = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(text, toWeibo.getStringExtra("_weibo_message_text"));
            assertEquals("wb0001", toWeibo.getStringExtra("_weibo_appKey"));
        }
    }

    @Test
    public void systemShareOfAnImageToQqSendsItToQqsComponent() throws Exception {
        install(QQ);
        // The external files folder is expected to be a FileProvider root, unlike the getDir
        // folder used in the refusal test.
        File shot = new File(app.getExternalFilesDir(null), "shot.jpg");
        GShareBitmapUtils.saveBitmapFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), shot.getPath());
        GShareSystemPrimalImageMedia image = new GShareSystemPrimalImageMedia();
        image.setDescription("look");
        image.addMediaPath(shot.getPath());

        share.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, image, listener);

        // System sharing wraps an ACTION_SEND intent aimed at the target app's component inside a
        // chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName(QQ, "com.tencent.mobileqq.activity.JumpActivity"), send.getComponent());
        assertEquals("image/*", send.getType());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the authority of package name plus
        // ".gshare.fileprovider", not a file URI.
        assertEquals(app.getPackageName() + ".gshare.fileprovider", stream.getAuthority());
        // A system share reports complete once the chooser starts, with no open callback.
        assertEquals(Collections.singletonList("complete QQ_PLATFORM"), events);
    }

    @Test
    public void vendorShareWithoutAppIdFallsBackToTheSystemShareWithTheImageSavedInTheAppsFiles() throws Exception {
        install(WECHAT, weChatSignature());
        GShareVendorSDKImageMedia image = new GShareVendorSDKImageMedia();
        image.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        image.setDescription("look");

        // Without a WeChat app id this falls back to system sharing. The bitmap is saved under the
        // external files root and sent to the WECHAT image component.
        share.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, image, listener);

        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI"), send.getComponent());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is the provider root external_files followed by a digits-only jpg name.
        assertTrue(stream.getPath(), stream.getPath().matches("/external_files/\\d+\\.jpg"));
        assertEquals(Collections.singletonList("complete WEIXIN_PLATFORM"), events);
    }

    @Test
    public void systemShareRefusesMissingAppsUnfitMediaUnsharedFoldersAndWebPages() throws Exception {
        // WECHAT is installed but QQ is not, so the first share fails on the missing app.
        install(WECHAT);
        GShareSystemPrimalVideoMedia video = new GShareSystemPrimalVideoMedia();
        video.addMediaPath(new File(app.getExternalFilesDir(null), "v.mp4").getPath());
        // the app's own folders outside the FileProvider's roots, with one and with two files
        GShareSystemPrimalImageMedia one = new GShareSystemPrimalImageMedia();
        one.addMediaPath(new File(app.getDir("shots", 0), "a.jpg").getPath());
        GShareSystemPrimalImageMedia two = new GShareSystemPrimalImageMedia();
        two.addMediaPath(new File(app.getExternalFilesDir(null), "a.jpg").getPath());
        two.addMediaPath(new File(app.getDir("shots", 0), "b.jpg").getPath());

        // Each of the five calls must fail before starting anything: missing QQ, video to
        // WEIXIN_CIRCLE_PLATFORM, web media to system sharing, and two image sets each holding a
        // file outside the shared roots.
        share.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, video, listener);
        share.doShareWithSystemPrimal(activity, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, video, listener);
        share.doShareWithSystemPrimal(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, new GShareWebMedia(), listener);
        share.doShareWithSystemPrimal(activity, GSharePlatformType.WEIXIN_PLATFORM, one, listener);
        share.doShareWithSystemPrimal(activity, GSharePlatformType.WEIXIN_PLATFORM, two, listener);

        assertEquals(Arrays.asList("error QQ_PLATFORM 腾讯QQ未安装。", "error WEIXIN_CIRCLE_PLATFORM 微信朋友圈不支持分享视频。",
                "error SDK_CHOOSE_PLATFORM 系统分享不支持网页的分享。"), events.subList(0, 3));
        // The last two errors continue past a common text, so only that prefix is compared.
        assertEquals(5, events.size());
        for (String event : events.subList(3, 5)) {
            assertTrue(event, event.startsWith("error WEIXIN_PLATFORM 通过系统分享失败，媒体资源不在可分享的目录中："));
        }
        // No chooser was started and no dialog was shown for any refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void choosePanelOffersThePlatformsFittingTheMediaAndSharesThePickUnderOneFlowId() throws Exception {
        install(WEIBO);
        GShareInterface.setSinaWBAppKey("wb0001");

        // SDK_CHOOSE_PLATFORM opens a panel dialog instead of sharing at once.
        share.doShareWithVendorSDK(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, text("hello"), listener);

        // text goes neither to QQ friends nor to QZone
        List<View> entries = panelEntries(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        List<String> labels = new ArrayList<>();
        for (View entry : entries) {
            // Each entry is a clickable LinearLayout whose second child is its label TextView.
            labels.add(((TextView) ((ViewGroup) entry).getChildAt(1)).getText().toString());
        }
        // Text media yields three entries; index 2 is the one that shares to SINA_WB_PLATFORM.
        assertEquals(Arrays.asList("微信好友", "微信朋友圈", "新浪微博"), labels);
        entries.get(2).performClick();

        ShadowActivity.IntentForResult toWeibo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("hello", toWeibo.intent.getStringExtra("_weibo_message_text"));
        GShareInterface.onActivityResult(toWeibo.requestCode, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals(Arrays.asList("open SINA_WB_PLATFORM", "complete SINA_WB_PLATFORM"), events);

        // the panel, the pick and the result are logged as gshare_event records of one flow
        List<JSONObject> records = shareRecords(3);
        String flowId = records.get(0).getString("flow_id");
        // The flow id is 32 characters long and shared by the panel, pick and result records. The
        // first two records carry button ids 6 and 5 in that order, and the third carries return
        // code 0.
        assertEquals(32, flowId.length());
        assertEquals(6, records.get(0).getInt("button_id"));
        assertEquals(5, records.get(1).getInt("button_id"));
        assertEquals(0, records.get(2).getInt("api_return_code"));
        for (JSONObject record : records) {
            assertEquals(flowId, record.getString("flow_id"));
        }
    }

    @Test
    public void channelShareEnvAppliesTheAppIdsOfTheMatchingChannel() throws Exception {
        // The channel config is fetched in the background, so the test polls up to ten seconds for
        // the Weibo key before checking.
        GShareInterface.initChannelShareEnv(app, backend.url() + ShareRoutes.CHANNEL_CONFIG);

        GSharePlatformConfig.GShareSinaWBPlatform weibo =
                (GSharePlatformConfig.GShareSinaWBPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.SINA_WB_PLATFORM);
        for (long end = System.currentTimeMillis() + 10000; weibo.getAppKey() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // channel "guopan" sets WeChat and QQ; Weibo comes from the defaults
        assertEquals("wb_default", weibo.getAppKey());
        // Platform configs are shared per vendor: WEIXIN_CIRCLE_PLATFORM reads the WeChat app id
        // and QZONE_PLATFORM the QQ one.
        assertEquals("wx_guopan", ((GSharePlatformConfig.GShareWeiXinPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM)).getAppID());
        assertEquals("1100000002", ((GSharePlatformConfig.GShareQQPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.QZONE_PLATFORM)).getAppID());
    }

    @Test
    public void finishedRecordingOffersWeChatOrQqAndSharesTheVideo() throws Exception {
        install(WECHAT);
        // The record service first asks for the microphone, then starts screen capture for a
        // result. Each answer is fed back through GShareInterface.
        GShareInterface.initRecordService(activity);
        ShadowActivity.PermissionsRequest microphone = shadowOf(activity).getLastRequestedPermission();
        GShareInterface.onRequestPermissionsResult(microphone.requestCode, microphone.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // grantedProjection supplies the capture grant that the projection is built from.
        GShareInterface.onActivityResult(capture.requestCode, Activity.RESULT_OK, grantedProjection());
        // Clearing drops the capture request, so the next started activity read below is the
        // share.
        shadowOf(app).clearNextStartedActivities();

        GShareInterface.startRecord(new GShareRecordCallback(activity, listener));
        assertEquals(GRecordEngine.RECORD_STATUS_RECORDING, GShareInterface.getRecordStatus());
        GShareInterface.stopRecord();
        // Idling the main looper runs the work posted after stopRecord, which shows the choice
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 picks WECHAT. The positive button confirms, and the posted share runs on the next
        // idle.
        shadowOf(choice).clickOnItem(0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI"), send.getComponent());
        assertEquals("video/*", send.getType());
        // The recorded video file exists on disk after the share.
        assertTrue(new File(GShareInterface.getRecordFilePath()).isFile());
        assertEquals(Collections.singletonList("complete WEIXIN_PLATFORM"), events);
    }

    @Test
    public void untaggedLoggersNameTheSameCallerAsTheTaggedOnes() {
        logEachLevelUntaggedAndTagged();

        // For each level, the message under [GBase-GShare]T must name this caller and match the
        // untagged message under [GBase-GShare] word for word.
        for (int level : new int[] {Log.DEBUG, Log.ERROR, Log.INFO, Log.VERBOSE, Log.WARN}) {
            String tagged = logged("[GBase-GShare]T", level);
            assertTrue(tagged, tagged.contains(">>> at 1"));
            assertEquals(tagged, logged("[GBase-GShare]", level));
        }
    }

    /** Both forms of each level are called from here, so they must name the same caller frame. */
    private static void logEachLevelUntaggedAndTagged() {
        GShareLogUtils.d("at %d", 1);
        GShareLogUtils.d("T", "at %d", 1);
        GShareLogUtils.e("at %d", 1);
        GShareLogUtils.e("T", "at %d", 1);
        GShareLogUtils.i("at %d", 1);
        GShareLogUtils.i("T", "at %d", 1);
        GShareLogUtils.v("at %d", 1);
        GShareLogUtils.v("T", "at %d", 1);
        GShareLogUtils.w("at %d", 1);
        GShareLogUtils.w("T", "at %d", 1);
    }

    private static String logged(String tag, int level) {
        String message = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Keeps the last message of that level ending in "at 1", or null when none was logged.
            message = item.type == level && item.msg.endsWith("at 1") ? item.msg : message;
        }
        return message;
    }

    private static GShareTextMedia text(String value) {
        GShareTextMedia media = new GShareTextMedia();
        media.setText(value);
        return media;
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // With no signatures passed, the package is installed with an empty signature array.
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The certificate the WeChat SDK expects of the WeChat app. */
    private static Signature weChatSignature() throws Exception {
        // The expected certificate is read by reflection from the SDK's private constant, so it
        // matches the SDK in use.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        return new Signature((String) cert.get(null));
    }

    /** The screen-capture answer of the system, holding a projection token. */
    private static Intent grantedProjection() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    // Every proxied method returns true for boolean, zero for int and long, and
                    // null otherwise.
                    return type == boolean.class ? (Object) true : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        Bundle extras = new Bundle();
        // queryLocalInterface hands back the proxy, so converting this binder in-process yields
        // the proxy itself as the IMediaProjection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        return new Intent().putExtras(extras);
    }

    private static List<View> panelEntries(View view, List<View> into) {
        // Depth-first collection of every clickable LinearLayout, which are the panel's platform
        // entries.
        if (view instanceof LinearLayout && view.hasOnClickListeners()) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                panelEntries(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The params of the gshare_event records the collector received, once there are count. */
    private List<JSONObject> shareRecords(int count) throws Exception {
        List<JSONObject> records = new ArrayList<>();
        // Polls for up to ten seconds, rebuilding the list from all received uploads each round,
        // because the log posts asynchronously. The assert below then fails unless exactly count
        // records arrived.
        for (long end = System.currentTimeMillis() + 10000; records.size() < count && System.currentTimeMillis() < end; ) {
            drainLog();
            records.clear();
            for (Backend.Request request : backend.received(LogRoutes.UPLOAD)) {
                JSONArray array = new JSONArray(request.bodyText());
                for (int i = 0; i < array.length(); i++) {
                    // Only gshare_event records are kept, and of each only its params.
                    if (GLogUtils.GSHARE_EVENT.equals(array.getJSONObject(i).getString("event_id"))) {
                        records.add(array.getJSONObject(i).getJSONObject("params"));
                    }
                }
            }
        }
        assertEquals(count, records.size());
        return records;
    }

    private static void drainLog() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ExecutorUtil.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The library keeps its state in statics, which outlive a Robolectric test. */
    private static void resetLibraryState() throws Exception {
        // Nulls the singletons, context and channel info, clears the channel-init flag, and
        // empties the maps and dialog lists. getInstance and the platform lookups then rebuild
        // from scratch.
        for (String name : new String[] {"sm_shareInterface", "m_context", "shareEngine", "m_defaultChannelInfos", "m_curChannelShareInfos"}) {
            field(GShareInterface.class, name).set(null, null);
        }
        field(GShareInterface.class, "m_bIsChannelShareEnvInitSucceed").set(null, false);
        for (String name : new String[] {"m_mapShareEngine", "m_mapPackageNameShareInfos"}) {
            ((Map<?, ?>) field(GShareInterface.class, name).get(null)).clear();
        }
        for (String name : new String[] {"m_GShareDialog_Texts", "m_GShareDialog_Imgs", "m_GShareDialog_platformTypes"}) {
            ((Collection<?>) field(GShareInterface.class, name).get(null)).clear();
        }
        field(GShareSystemPrimalEngine.class, "sm_systemPrimalEngine").set(null, null);
        field(GLogUtils.class, "flowId").set(null, null);
        field(GLogUtils.class, "lastPlatformType").set(null, null);
        // The record service, the per-platform app ids and WB_REGISTERED are reset too, so no
        // registration carries over.
        GRecordEngine.destroyRecordService();
        GSharePlatformConfig.setWeixin(null);
        GSharePlatformConfig.setQQ(null);
        GSharePlatformConfig.setSinaWB(null);
        Config.WB_REGISTERED = false;
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        // setAccessible lets the test read and write the private static fields named above.
        field.setAccessible(true);
        return field;
    }
}
