/*
 * Stand-in for com.tencent.connect.common.AssistActivity of the Tencent QQ open SDK (no registry
 * serves it): the activity the app declares for the SDK; the stand-in starts QQ straight from the
 * sharing activity, so it just closes.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

public class AssistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
