/*
 * Turns one API call's outcome into an "apiStatic" event. The global event-log params are copied
 * first, then the request fields overwrite any same-named keys, and the map goes to
 * GalmeRaLog.onEvent.
 */
package com.galmera.gameplus.utils.network;

import android.content.Context;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.StringUtils;
import com.tellanix.ghomelog.GalmeRaLog;
import com.tellanix.ghomelog.util.NetworkChecker;
import com.sqo.eventcollection.EventLog;

import java.util.HashMap;
import java.util.UUID;

public class HttpUtil {

    private static boolean isSandbox = false;


    /**
     * Builds one "apiStatic" event from an API call's outcome and sends it through GalmeRaLog.
     */
    public static void reportTimeCostNew(Context pContext,
                                         String pApiUrl, String pParams,
                                         String pApiReturn, String pApiReturnCode,
                                         String pApiReturnMsg, long pApiStartTs, String pApiStatus, int pApiStatusCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(EventLog.getGLogGlobalParams());
        String requestId = null;
        if (StringUtils.isEmpty(Config.FLOW_ID)) {
            // Without a flow id each report gets its own fresh random id; with one, all reports
            // share it.
            requestId = UUID.randomUUID().toString();
        } else {
            requestId = Config.FLOW_ID;
        }
        params.put("request_id", requestId);
        params.put("api_point", 2);
        params.put("api_url", pApiUrl);
        params.put("api_params", StringUtils.getSubString(pParams, 500));
        params.put("api_return", StringUtils.getSubString(pApiReturn, 500));
        // An empty code gives -1; otherwise str2Int parses it with 0 as fallback, so "200" gives
        // 200 and the "" sent after a transport failure gives -1.
        int apiReturnCode = StringUtils.isEmpty(pApiReturnCode) ? -1 : StringUtils.str2Int(pApiReturnCode, 0);
        params.put("api_return_code", apiReturnCode);
        params.put("api_return_msg", "httpResponseCode:" + pApiStatus + ":" + pApiReturnMsg);
        // Measured at reporting time, so it covers the whole call from pApiStartTs up to here.
        long timeCost = System.currentTimeMillis() - pApiStartTs;
        params.put("api_consuming", timeCost);
        params.put("net_type", NetworkChecker.getNetTypeName(pContext));
        boolean isStatic = false;
        // A null URL, or one lacking Config.DOMAIN_AGREEMENT, sets the flag that onEvent receives
        // as needSessionId.
        if (pApiUrl == null || !pApiUrl.contains(Config.DOMAIN_AGREEMENT)) {
            isStatic = true;
        }
        GalmeRaLog.onEvent(pContext, "apiStatic", params, isStatic);
    }


    public static void setSandbox(boolean sandbox) {
        isSandbox = sandbox;
    }
}
