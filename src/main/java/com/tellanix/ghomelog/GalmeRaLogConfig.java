package com.tellanix.ghomelog;

/**
 * Report addresses of the event log (set by GalmeRaLog.setReportUrl) and the two app ids
 * GalmeRaLog.init reads from its params.
 */
public class GalmeRaLogConfig {
    /** Records (type 666) are posted here. */
    public static String UPLOAD_URL;
    /** Error records (type 1) are posted here. */
    public static String UPLOAD_ERROR_URL_PREFIX;
    public static String UPLOAD_URL_ANR;

    /** The "appId" init param. */
    public static Integer RAPP_ID;
    /** The "gameId" init param. */
    public static Integer GAPP_ID;
}
