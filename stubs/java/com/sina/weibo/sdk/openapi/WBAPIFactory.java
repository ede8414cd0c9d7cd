/*
 * Stand-in for com.sina.weibo.sdk.openapi.WBAPIFactory of the Sina Weibo SDK (no registry serves
 * it). The IWBAPI it makes hands a share to the Weibo app (com.sina.weibo) by an Intent started
 * for a result (request code 10001) and reads the result the Weibo app returns: extra
 * "_weibo_resp_errcode" 0 -> onComplete, 1 -> onCancel, other -> onError with
 * "_weibo_resp_errstr". "Installed" is asked of the package manager. Registration holds for the
 * app, so every IWBAPI made after it shares with the registered app key. When no app answers the
 * share, the failure comes back as the share's result (code 2), as the SDK's own share activity
 * hands it back to the activity, whose onActivityResult passes it to doResultIntent.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.lang.reflect.Method;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final int REQUEST_SHARE = 10001;

    /** The app's registration, kept for every IWBAPI of the app. */
    private static AuthInfo authInfo;

    public static IWBAPI createWBAPI(Context context) {
        return new WBAPI(context);
    }

    private static final class WBAPI implements IWBAPI {
        private final Context context;

        WBAPI(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
            if (context == null || authInfo == null) {
                listener.onInitFailure(new IllegalArgumentException("context and auth info are required"));
                return;
            }
            WBAPIFactory.authInfo = authInfo;
            listener.onInitSuccess();
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            Intent intent = new Intent(ACTION_SHARE);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("_weibo_appPackage", activity.getPackageName());
            if (authInfo != null) {
                intent.putExtra("_weibo_appKey", authInfo.getAppKey());
            }
            if (message.textObject != null) {
                intent.putExtra("_weibo_message_text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("_weibo_message_image", message.imageObject.imageData);
            }
            if (message.mediaObject != null) {
                intent.putExtra("_weibo_message_media_identify", message.mediaObject.identify);
                intent.putExtra("_weibo_message_media_title", message.mediaObject.title);
                intent.putExtra("_weibo_message_media_description", message.mediaObject.description);
                intent.putExtra("_weibo_message_media_thumb", message.mediaObject.thumbData);
                intent.putExtra("_weibo_message_media_url", message.mediaObject.actionUrl);
                intent.putExtra("_weibo_message_media_text", message.mediaObject.defaultText);
            }
            if (message.videoSourceObject != null) {
                intent.putExtra("_weibo_message_video", message.videoSourceObject.videoPath);
                intent.setClipData(ClipData.newRawUri("video", message.videoSourceObject.videoPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                activity.startActivityForResult(intent, REQUEST_SHARE);
            } catch (ActivityNotFoundException e) {
                Intent failure = new Intent().putExtra("_weibo_resp_errcode", 2).putExtra("_weibo_resp_errstr", e.getMessage());
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_SHARE, Activity.RESULT_OK, failure);
                } catch (ReflectiveOperationException notDelivered) {
                    throw new IllegalStateException(notDelivered);
                }
            }
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || !data.hasExtra("_weibo_resp_errcode")) {
                return;
            }
            int code = data.getIntExtra("_weibo_resp_errcode", -1);
            if (code == 0) {
                callback.onComplete();
            } else if (code == 1) {
                callback.onCancel();
            } else {
                String message = data.getStringExtra("_weibo_resp_errstr");
                callback.onError(new UiError(code, message, message));
            }
        }
    }
}
