/*
 * Builds share-analytics events and hands them to GalmeRaLog.onEvent under the gshare_event name.
 * Static fields carry state across calls: a flow id that links a share attempt to its result, the
 * last platform used, a scene name, and caller-set custom key/value pairs. doShare records an
 * attempt, with page and button fields taken from the media class and the platform. intentToShare
 * records only the extra parameters, and shareResult records the outcome and then resets the flow
 * id, last platform and scene name. Custom data survives shareResult and stays until
 * clearCustomData is called.
 */
package com.velrizo.gshare.util.glog;

import android.content.Context;
import android.util.Log;

import com.velrizo.gshare.GSharePlatformType;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalImageMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKMusicMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKVideoMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.StringUtils;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GLogUtils {

    /**
     * Event name that doShare, intentToShare and shareResult pass to GalmeRaLog.onEvent; it is
     * public and not final, so callers can reassign it.
     */
    public static String GSHARE_EVENT = "gshare_event";

    // custom api data
    private static Map<String, String> customData = new HashMap<>();

    private static final String TAG = "GLogUtils";

    // gshare
    private static String sceneName;
    /**
     * Shared by doShare and shareResult so that an attempt and its result carry the same flow_id;
     * it is null between flows and is then sent as an empty string.
     */
    private static String flowId;
    /**
     * Platform of the previous doShare call; only SDK_CHOOSE_PLATFORM changes behaviour, by
     * letting the next doShare reuse flowId.
     */
    private static GSharePlatformType lastPlatformType;

    /**
     * The only way to drop custom entries, since shareResult leaves them in place.
     */
    public static void clearCustomData() {
        customData.clear();
    }

    public static void doShare(
        Context context,
        boolean isShareSDK,
        GSharePlatformType platformType,
        GShareBaseMedia shareMedia
    ) {
        GShareLogUtils.i(TAG, "doShare (isShareSDK:" + isShareSDK + "  platformType:"
            + platformType + "  shareMedia:" +
            (shareMedia == null ? null : shareMedia.getMediaName()) + ")");

        // Returns before a flow id is created or lastPlatformType is updated, so a null context
        // leaves the flow state unchanged.
        if (context == null) {
            Log.e(TAG, "doShare context is null!");
            return;
        }

        // keep the flow id while the share panel leads on to a platform
        if (flowId == null || lastPlatformType != GSharePlatformType.SDK_CHOOSE_PLATFORM) {
            // Example: a panel call with SDK_CHOOSE_PLATFORM creates id A, and a following
            // WEIXIN_PLATFORM call sees lastPlatformType equal to SDK_CHOOSE_PLATFORM and keeps A.
            // A second direct WEIXIN_PLATFORM call then gets a fresh id from createFlowId(32).
            flowId = StringUtils.createFlowId(32);
        }

        Map<String, Object> data = new HashMap<>();
        data.put("flow_id", flowId == null ? "" : flowId);

        // active_id
        data.put("active_id", (isShareSDK ? GShareActive.SHARE_SDK : GShareActive.SHARE_SYS).id);

        // page_id
        if (shareMedia instanceof GShareWebMedia) {
            data.put("page_id", GSharePage.WEB.id);
            data.put("page_name", GSharePage.WEB.name);
        } else if (shareMedia instanceof GShareTextMedia) {
            data.put("page_id", GSharePage.TEXT.id);
            data.put("page_name", GSharePage.TEXT.name);
        } else if (shareMedia instanceof GShareVendorSDKImageMedia ||
            shareMedia instanceof GShareSystemPrimalImageMedia) {
            data.put("page_id", GSharePage.PIC.id);
            data.put("page_name", GSharePage.PIC.name);
        } else if (shareMedia instanceof GShareVendorSDKMusicMedia ||
            shareMedia instanceof GShareSystemPrimalMusicMedia) {
            data.put("page_id", GSharePage.AUDIO.id);
            data.put("page_name", GSharePage.AUDIO.name);
        } else if (shareMedia instanceof GShareVendorSDKVideoMedia ||
            shareMedia instanceof GShareSystemPrimalVideoMedia) {
            data.put("page_id", GSharePage.VIDEO.id);
            data.put("page_name", GSharePage.VIDEO.name);
        } else {
            // Also reached for null media, because instanceof is false for null.
            data.put("page_id", GSharePage.UNKNOWN.id);
            data.put("page_name", GSharePage.UNKNOWN.name);
        }

        // button_id
        if (platformType == GSharePlatformType.WEIXIN_PLATFORM) {
            data.put("button_id", GShareButton.WECHAT.id);
            data.put("button_name", GShareButton.WECHAT.name);
        } else if (platformType == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) {
            data.put("button_id", GShareButton.WECHAT_CIRCLE.id);
            data.put("button_name", GShareButton.WECHAT_CIRCLE.name);
        } else if (platformType == GSharePlatformType.QQ_PLATFORM) {
            data.put("button_id", GShareButton.QQ.id);
            data.put("button_name", GShareButton.QQ.name);
        } else if (platformType == GSharePlatformType.QZONE_PLATFORM) {
            data.put("button_id", GShareButton.QZONE.id);
            data.put("button_name", GShareButton.QZONE.name);
        } else if (platformType == GSharePlatformType.SINA_WB_PLATFORM) {
            data.put("button_id", GShareButton.SINA.id);
            data.put("button_name", GShareButton.SINA.name);
        } else if (platformType == GSharePlatformType.SDK_CHOOSE_PLATFORM) {
            // Panel calls are tagged PANEL; a platform type not matched by this chain, null
            // included, adds no button keys at all.
            data.put("button_id", GShareButton.PANEL.id);
            data.put("button_name", GShareButton.PANEL.name);
        }

        // additional info
        handleApiParams(data, false);

        GShareLogUtils.i(TAG, "doShare " + StringUtils.mapToString(data));

        // Set only after the context check and before the event is sent, so the next doShare can
        // tell whether it follows a panel selection.
        lastPlatformType = platformType;

        GalmeRaLog.onEvent(context, GSHARE_EVENT, data);
    }

    /**
     * Starts from the JSON text in defaultValue and adds each entry of params as a string
     * property; a null map yields defaultValue re-serialized, and a JSONException from parsing or
     * putting makes it return an empty string.
     */
    private static String getJsonParams(Map<String, String> params,
                                        String defaultValue) {
        try {
            JSONObject paraJson = new JSONObject(defaultValue);
            if (params != null) {
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    paraJson.put(entry.getKey(), entry.getValue());
                }
            }
            return paraJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds api_params only when a scene name or custom data exists; otherwise data is left
     * untouched, so intentToShare can send an event with an empty map.
     */
    private static void handleApiParams(Map<String, Object> data, boolean intentToShare) {
        if (!StringUtils.isEmpty(sceneName) || !customData.isEmpty()) {
            // Copies customData so that scene_name and intent_to_share go only into this event's
            // parameters, never into the stored custom entries; a custom key named scene_name is
            // overwritten by the scene name.
            Map<String, String> api_params = new HashMap<>(customData);
            if (!StringUtils.isEmpty(sceneName)) {
                api_params.put("scene_name", sceneName);
            }
            if (intentToShare) {
                api_params.put("intent_to_share", "1");
            }
            String json = getJsonParams(api_params, "{}");
            // The JSON text is passed through StringUtils.getSubString with a limit of 500 before
            // it is stored.
            data.put("api_params", StringUtils.getSubString(json, 500));
        }
    }

    /**
     * Sends an event with no flow_id or active_id, only api_params carrying intent_to_share=1, and
     * leaves the flow state unchanged.
     */
    public static void intentToShare(Context context) {

        if (context == null) {
            Log.e(TAG, "intentToShare context is null!");
            return;
        }

        Map<String, Object> data = new HashMap<>();

        // additional info
        handleApiParams(data, true);

        GalmeRaLog.onEvent(context, GSHARE_EVENT, data);
    }

    /**
     * Null or empty keys and values are ignored rather than stored; an existing key is replaced.
     */
    public static void setCustomDataValue(String key, String value) {
        if (customData == null || StringUtils.isEmpty(key)
            || StringUtils.isEmpty(value)) {
            return;
        }

        customData.put(key, value);
    }

    /**
     * An empty name is ignored, so it cannot clear the scene; only shareResult resets it to null.
     */
    public static void setSceneName(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }

        sceneName = name;
    }

    /**
     * Uses the flow id from the last doShare, so a call without a preceding doShare sends an empty
     * flow_id.
     */
    public static void shareResult(
        Context context,
        GShareResult result,
        String message
    ) {
        GShareLogUtils.i(TAG, "shareResult(result:" + result.code
            + "  msg:" + message + ")");

        if (context == null) {
            Log.e(TAG, "shareResult context is null!");
            return;
        }

        // normal data
        Map<String, Object> data = new HashMap<>();

        // active_id
        data.put("active_id", GShareActive.SHARE_RESULT.id);
        // api_return_code
        data.put("api_return_code", result.code);
        // api_return_msg
        data.put("api_return_msg", message == null ? "" : message);
        // flow_id
        data.put("flow_id", flowId == null ? "" : flowId);

        GShareLogUtils.i(TAG, "shareResult " + StringUtils.mapToString(data));

        // log it out
        GalmeRaLog.onEvent(context, GSHARE_EVENT, data);

        // clear
        flowId = null;
        // Resetting here ends the flow: the next doShare always creates a new flow id, and
        // intentToShare no longer sees the scene name.
        lastPlatformType = null;
        sceneName = null;
    }

}
