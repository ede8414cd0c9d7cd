/*
 * Collects device identifiers: IMEI, Android ID, the CPU ABI list and the OS version. The first
 * three are cached in static fields, so later calls reuse the first value read.
 * getDeviceIdAndroidId joins the IMEI and the Android ID with a hyphen. The IMEI needs the
 * READ_PHONE_STATE permission and is always empty on Android 10 and later.
 */
package com.tellanix.ghomelog.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.DeviceIdReader;

public class IMEIUtil {

    /**
     * null means not read yet. getImei leaves it null when the permission is missing, so a later
     * call tries again.
     */
    private static String imeiStr = null;
    private static String cpuStruct = null;
    private static String android_id = null;

    public static boolean checkPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        return (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static String getImei(Context context) {
        if (imeiStr != null) {
            return imeiStr;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android 10 on, the empty string is cached and returned without checking the
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imeiStr = "";
            return imeiStr;
        }
        boolean bPermission = checkPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (bPermission) {
            try {
                if (tm != null) {

                    imeiStr = DeviceIdReader.getDeviceId(tm);
                    Log.d("IEIUtil", "getImei called : " + imeiStr);
                }
                if (imeiStr == null) {
                    imeiStr = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imeiStr = null;
        }

        return imeiStr;
    }


    static public String getAndroidId(Context context) {
        if (android_id != null) {
            return android_id;
        }
        try {
            // The concatenation makes the cached value a non-null string even if the reader
            // returns null, so once this line succeeds the cache check above hits on every later
            // call.
            android_id = "" + DeviceIdReader.secureGetString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            Log.d("IEIUtil", "getAndroidId called : " + android_id);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is cached on failure, so the next call reads again.
            return "";
        }
        return android_id;
    }

    public static String getDeviceIdAndroidId(Context context) {
        return getDeviceIdAndroidId(context, false);
    }


    public static String getDeviceIdAndroidId(Context context, boolean removePhoneState) {
        // With true, neither identifier is read.
        if (removePhoneState) {
            Log.d("IEIUtil", "getDeviceIdAndroidId result: " + "");
            return "";
        }
        // getImei may return null, which string concatenation writes as the text null before the
        // hyphen.
        String ret = getImei(context) + "-" + getAndroidId(context);
        Log.d("IEIUtil", "getDeviceIdAndroidId result: " + ret);
        return ret;
    }

    static public String getCPUStruct() {
        if (cpuStruct != null) {
            return cpuStruct;
        }
        String[] abis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        // Each ABI gets a trailing semicolon, so {"arm64-v8a", "armeabi-v7a"} becomes
        // "arm64-v8a;armeabi-v7a;".
        StringBuilder builder = new StringBuilder();
        for (String abi : abis) {
            builder.append(abi).append(';');
        }
        cpuStruct = builder.toString();
        return cpuStruct;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;


    }


    public static String getMac(Context context) {

        return "";
    }
}
