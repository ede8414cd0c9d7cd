/*
 * Stand-in for com.tencent.tauth.AuthActivity of the Tencent QQ open SDK (no registry serves it):
 * the activity the app declares for QQ to call back; the stand-in gets its results through
 * Tencent.onActivityResultData, so it just closes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
