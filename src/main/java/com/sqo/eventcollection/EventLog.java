/*
 * Builds a new map of the fields that every event record carries, and RealAgent uses it as the
 * base of each JSON record. The context set through setContext decides whether the device and app
 * fields are added.
 */
package com.sqo.eventcollection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tellanix.ghomelog.GalmeRaLogConfig;
import com.tellanix.ghomelog.model.IMEIUtil;
import com.tellanix.ghomelog.util.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * The common fields every event-log record carries: app and game ids, device and app info.
 */
public class EventLog {

    /**
     * Static and shared by all callers; while it is null, only the ids, OS, model, brand and cpu
     * fields are filled.
     */
    private static Context context;

    /** Set when the event log is initialized; the device and app fields need it. */
    public static void setContext(Context c) {
        context = c;
    }

    public static Map<String, Object> getGLogGlobalParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_id", GalmeRaLogConfig.RAPP_ID);
        params.put("game_id", GalmeRaLogConfig.GAPP_ID);
        params.put("os", "android");
        params.put("os_version", IMEIUtil.getOSVersion());
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("cpu", IMEIUtil.getCPUStruct());
        // Read once into a local, so a setContext call during the build cannot switch contexts
        // between fields.
        Context c = context;
        if (c != null) {
            params.put("device_id", IMEIUtil.getDeviceIdAndroidId(c));
            params.put("package_name", c.getPackageName());
            params.put("net_type", NetworkChecker.getNetTypeName(c));
            try {
                params.put("app_version", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                params.put("app_version", "");
            }
        }
        return params;
    }
}
