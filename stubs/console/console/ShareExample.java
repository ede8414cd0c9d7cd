/*
 * Example of the share library (com.velrizo.gshare) as a game's own Java code uses it (no part of
 * the game calls it): runs `main` under Robolectric with the back-end stand-in, on a device holding
 * the WeChat and QQ apps, and shares a text to WeChat friends, a web page to QQ, an image through
 * the system share and a web page through the platform panel. It prints each intent handed to a
 * platform app (Console.activityLine, then what it carries), plays the app's answer where there is
 * one, forwards activity results to GShareInterface.onActivityResult as a game's activity does,
 * and prints each listener result as "onComplete|onCancel|onError PLATFORM".
 */
package console;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.velrizo.gshare.GShareInterface;
import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.share_media.GShareSystemPrimalImageMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.util.GShareBitmapUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class ShareExample {

    /** The example as a Robolectric run, so `main` gets the project's manifest and resources. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            new ShareExample().run();
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String WECHAT_APP_ID = "wx_example";

    private final GShareListener listener = new GShareListener() {
        public void onOpen(GSharePlatformType platform) { }
        public void onComplete(GSharePlatformType platform) { System.out.println("onComplete " + platform); }
        public void onCancel(GSharePlatformType platform) { System.out.println("onCancel " + platform); }
        public void onError(GSharePlatformType platform, String message) { System.out.println("onError " + platform + " " + message); }
    };

    private Application app;
    private Activity activity;

    private void run() throws Exception {
        Backend backend = Backend.start().pointAppAt();
        try {
            app = RuntimeEnvironment.getApplication();
            install("com.tencent.mm", weChatSignature());
            install("com.tencent.mobileqq");
            activity = backend.startMain(() -> shadowOf(Looper.getMainLooper()).idle()).get();
            shadowOf(app).clearNextStartedActivities();

            // the game's part
            GShareInterface share = GShareInterface.getInstance(activity);
            GShareInterface.setWXAppID(WECHAT_APP_ID);
            GShareInterface.setQQAppID("1100000001");

            System.out.println("-- text to WeChat friends");
            GShareTextMedia text = new GShareTextMedia();
            text.setText("I reached level 30!");
            share.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, text, listener);
            Intent toWeChat = handed();
            SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
            System.out.println("  text: " + ((WXTextObject) req.message.mediaObject).text);
            answerFromWeChat(req);

            System.out.println("-- web page to QQ");
            GShareWebMedia web = new GShareWebMedia();
            web.setTitle("Join me");
            web.setDescription("A game worth a look");
            web.setWebPageUrl("https://game.example/invite");
            web.setThumb(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
            share.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, web, listener);
            printQqShare(handed());
            answerFromQq();

            System.out.println("-- image through the system share");
            File shot = new File(app.getExternalFilesDir(null), "screenshot.jpg");
            GShareBitmapUtils.saveBitmapFile(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), shot.getPath());
            GShareSystemPrimalImageMedia image = new GShareSystemPrimalImageMedia();
            image.setDescription("My base");
            image.addMediaPath(shot.getPath());
            share.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, image, listener);
            Intent send = handed().getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  " + Console.activityLine(send) + " stream " + send.getExtras().get(Intent.EXTRA_STREAM));

            System.out.println("-- web page through the platform panel, picking QQ空间");
            share.doShareWithVendorSDK(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, web, listener);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> labels = new ArrayList<>();
            View pick = null;
            for (View entry : panelEntries(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())) {
                labels.add(((TextView) ((ViewGroup) entry).getChildAt(1)).getText().toString());
                pick = labels.get(labels.size() - 1).equals("QQ空间") ? entry : pick;
            }
            System.out.println("panel: " + String.join(", ", labels));
            pick.performClick();
            printQqShare(handed());
            answerFromQq();
        } finally {
            backend.stop();
        }
    }

    /** Prints the intents handed to platform apps since the last call; returns the last one. */
    private Intent handed() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; last = intent) {
            System.out.println(Console.activityLine(intent));
        }
        return last;
    }

    /**
     * WeChat answers "sent" to <application id>.wxapi.WXEntryActivity, signed as the WeChat SDK
     * checks it; Android starts the activity that name stands for.
     */
    private void answerFromWeChat(SendMessageToWX.Req req) throws ClassNotFoundException {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + WECHAT_APP_ID;
        Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        String target = app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity;
        Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), answer).setup();
    }

    private static void printQqShare(Intent toQq) {
        System.out.println("  " + toQq.getStringExtra("key_action") + " " + toQq.getStringExtra("targetUrl"));
    }

    /** QQ returns "complete" to the activity that started it, which forwards it to the library. */
    private void answerFromQq() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        GShareInterface.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
    }

    private void install(String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The certificate the WeChat SDK expects of the WeChat app. */
    private static Signature weChatSignature() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        return new Signature((String) cert.get(null));
    }

    /** The panel's platform entries, in order. */
    private static List<View> panelEntries(View view, List<View> into) {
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
}
