/*
 * Stand-in for com.tencent.tauth.Tencent of the Tencent QQ open SDK (no registry serves it): a
 * share is handed to the QQ app (com.tencent.mobileqq) by an Intent with the share bundle, started
 * for a result (request code 10103 for QQ, 10104 for QZone); the result the QQ app returns is
 * reported to the share's listener by onActivityResultData: RESULT_OK with "result" = "complete"
 * (or none) -> onComplete(response), "cancel" or any other result code -> onCancel, "error" ->
 * onError with errcode/errmsg/errdetail.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static boolean permissionGranted = false;
    /** The listener of the share waiting for its result, by request code. */
    private static final Map<Integer, IUiListener> pending = new HashMap<>();

    private final String appId;
    private final Context context;
    private final String fileProviderAuthority;

    private Tencent(String appId, Context context, String fileProviderAuthority) {
        this.appId = appId;
        this.context = context;
        this.fileProviderAuthority = fileProviderAuthority;
    }

    /** Whether the user agreed to the SDK's privacy terms; shares fail until then. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** Null without an app id or context. */
    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        if (TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        return new Tencent(appId, context, fileProviderAuthority);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE, "shareToQQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE, "shareToQzone");
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode, String action) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "privacy permission not granted", null));
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }

        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        intent.putExtra("key_action", action);
        intent.putExtra("file_provider_authority", fileProviderAuthority);
        intent.putExtra("app_package", context.getPackageName());
        pending.put(requestCode, listener);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            pending.remove(requestCode);
            listener.onError(new UiError(-6, e.getMessage(), null));
        }
    }

    /**
     * Reports the QQ app's result to the given listener, or to the listener of the share waiting
     * for this request code. Returns whether a listener took it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener waiting = pending.remove(requestCode);
        IUiListener target = listener != null ? listener : waiting;
        if (target == null) {
            return false;
        }
        String result = data == null ? null : data.getStringExtra("result");
        if (resultCode != Activity.RESULT_OK || "cancel".equals(result)) {
            target.onCancel();
        } else if ("error".equals(result)) {
            target.onError(new UiError(data.getIntExtra("errcode", -1), data.getStringExtra("errmsg"), data.getStringExtra("errdetail")));
        } else {
            target.onComplete(data == null ? null : data.getStringExtra("response"));
        }
        return true;
    }
}
