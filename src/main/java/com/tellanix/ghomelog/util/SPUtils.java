package com.tellanix.ghomelog.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    /** The event log's own preferences, holding the lists of files ready to upload. */
    public static SharedPreferences getGAgentSP(Context context) {
        return context.getSharedPreferences("__glog", Context.MODE_PRIVATE);
    }
}
