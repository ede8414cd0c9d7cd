/*
 * Routes share requests from the app either to per-platform vendor SDK engines or to the system
 * share engine, and keeps all of its state in static fields that every instance method shares. A
 * share call with SDK_CHOOSE_PLATFORM shows a platform-picker dialog on the UI thread, and the
 * picked item calls the same share method again with a concrete platform. A vendor SDK share falls
 * back to the system share path when the SDK class, activity or app ID check fails or when the
 * channel signature does not match; before falling back it turns the media into a system image
 * media. A background thread can download a cloud JSON config, choose the entry for the app's
 * channel or package, and push its app IDs into GSharePlatformConfig. The class also passes
 * activity results, WeChat entry callbacks and screen-record calls to the matching engines.
 * getInstance with a non-null context has to run first, because the dialog lists, resource lookups
 * and signature checks all read the stored context.
 */
package com.velrizo.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;

import com.velrizo.gshare.listener.GShareListener;
import com.velrizo.gshare.listener.GShareRecordListener;
import com.velrizo.gshare.qq.GShareQQEngine;
import com.velrizo.gshare.record.GRecordEngine;
import com.velrizo.gshare.share_dialog.GShareDialog;
import com.velrizo.gshare.share_media.GShareBaseMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalImageMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.velrizo.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.velrizo.gshare.share_media.GShareTextMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKImageMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKMusicMedia;
import com.velrizo.gshare.share_media.GShareVendorSDKVideoMedia;
import com.velrizo.gshare.share_media.GShareWebMedia;
import com.velrizo.gshare.sina.GShareSinaWBEngine;
import com.velrizo.gshare.system_primal.GShareSystemPrimalEngine;
import com.velrizo.gshare.util.GShareBaseUtility;
import com.velrizo.gshare.util.GShareBitmapUtils;
import com.velrizo.gshare.util.GShareLogUtils;
import com.velrizo.gshare.util.ResourceFinder;
import com.velrizo.gshare.util.glog.GLogUtils;
import com.velrizo.gshare.weixin.GShareWXCallback;
import com.velrizo.gshare.weixin.GShareWXEngine;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry no state of their own; the singleton only exists so callers can reach the
 * instance share methods, and everything they read is static.
 */
public class GShareInterface {
    /**
     * Only written to the log by the constructor; the string is not parsed or compared anywhere.
     */
    private static final String GSHARE_SDK_VERSION = "1";    //当前的主SDK的版本号，这里不具备比较能力
    // GShareInterface单例模型
    private static GShareInterface sm_shareInterface = null;
    // 当前分享平台引擎
    private static GShareBaseEngine shareEngine = null;
    // 全部的分享引擎集合
    private static final Map<GSharePlatformType, GShareBaseEngine> m_mapShareEngine = new HashMap<>();
    // 当前程序上下文
    private static Context m_context = null;
    // 微信分享回调类
    private static GShareWXCallback m_wxCallback = null;

    private static boolean m_bIsSubmitDataConfigInitSucceed = false;
    private static String m_strAppVersion = null;

    // 是否启用渠道分享环境初始化成功
    private static boolean m_bIsChannelShareEnvInitSucceed = false;
    /**
     * Filled by parseChannelsCloudConfig; when several channels share a package name the first one
     * parsed is kept, and a channel without package_name is stored under a null key, which HashMap
     * allows.
     */
    private static Map<String, GShareChannelInfos> m_mapPackageNameShareInfos = new HashMap<>();  // 按包名索引的渠道分享信息缓存
    /**
     * Created on the first entry of default_gshare_infos; its platform entries fill in whatever
     * platforms a matched channel leaves out.
     */
    private static GShareChannelInfos m_defaultChannelInfos = null; // 应用的默认渠道信息, 比如：官网APK
    /**
     * Written by the download thread and read by the vendor share path for the signature check; it
     * is null until a download finishes and stays null when neither the channel ID nor the package
     * name matched.
     */
    private static GShareChannelInfos m_curChannelShareInfos = null;   // 当前渠道信息

    /**
     * Bit flags for setPlatformSupportOptions, combined with OR; for example
     * WEIXIN_PLATFORM_SUPPORT_OPTION | QQ_PLATFORM_SUPPORT_OPTION is 1 | 4 = 5.
     */
    public static int WEIXIN_PLATFORM_SUPPORT_OPTION = 1;
    public static int WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION = 1 << 1;
    public static int QQ_PLATFORM_SUPPORT_OPTION = 1 << 2;
    public static int QZONE_PLATFORM_SUPPORT_OPTION = 1 << 3;
    public static int SINA_WB_PLATFORM_SUPPORT_OPTION = 1 << 4;
    /**
     * Starts with all five bits set, which is 31.
     */
    private static int m_platformOptions = WEIXIN_PLATFORM_SUPPORT_OPTION | WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION | QQ_PLATFORM_SUPPORT_OPTION | QZONE_PLATFORM_SUPPORT_OPTION | SINA_WB_PLATFORM_SUPPORT_OPTION;

    // 支持的分享平台选择对话框中的图标名称集合，图标对象集合，分享平台集合
    private static List<String> m_GShareDialog_Texts = new ArrayList<>();
    /**
     * These three lists run in parallel, and an index points at the same platform in each: a
     * label, its drawable ID and its platform type. Every removal has to use the same index in all
     * three, as the share methods do, or a dialog click would open the wrong platform.
     */
    private static List<Integer> m_GShareDialog_Imgs = new ArrayList<>();
    private static List<GSharePlatformType> m_GShareDialog_platformTypes = new ArrayList<>();


    /**
     * 设置应用渠道的接入信息
     */
    private static class GShareChannelSharePlatformInfo {
        /**
         * Comes from platform_id; when the key is missing it stays 0, so setPlatformAppID handles
         * the entry as the WeChat one.
         */
        public int m_nPlatformID;
        /**
         * Comes from app_id and stays null when the key is missing; the app ID setters ignore null
         * or empty values, so such an entry changes nothing.
         */
        public String m_strAppID;

        GShareChannelSharePlatformInfo() {
            m_nPlatformID = 0;
            m_strAppID = null;
        }
    }

    /**
     * 设置应用渠道的分享相关信息
     */
    private static class GShareChannelInfos {
        /**
         * Key of the map that parseChannelsCloudConfig returns; it is null when channel_id is
         * missing.
         */
        public String m_strChannelID;
        public String m_strPackageName;
        /**
         * Compared as an exact string with the app's signature MD5 in isMatchSignatureMD5.
         */
        public String m_strSignature;
        /**
         * setPlatformAppID appends default entries to this list, so the list can grow after
         * parsing.
         */
        public List<GShareChannelSharePlatformInfo> m_lstSharePlatformsInfos;

        /**
         * The list is created empty here, so the merge and apply loops can iterate it even when
         * the config had no gshare_infos.
         */
        GShareChannelInfos() {
            m_lstSharePlatformsInfos = new ArrayList<>();
        }
    }

    /**
     * 开启新线程, 拉去线上配置的分享信息的文件，如果当前应用配置了渠道分享
     *
     * @param context          当前应用的上下文
     * @param strCloudConfigUrl 渠道分享引擎下载服务器分享配置文件的连接URL地址
     */
    public static void initChannelShareEnv(final Context context, final String strCloudConfigUrl) {
        // Returns early only after an earlier attempt succeeded; a call made while a download is
        // still running starts a second thread.
        if (m_bIsChannelShareEnvInitSucceed) {
            GShareBaseUtility.doLogger("the channel share env is already initialized succeed.");
            return ;
        }

        // The download and parse run off the calling thread, so shares started before it finishes
        // see m_curChannelShareInfos still null and skip the signature comparison.
        new Thread(new Runnable() {   //开启下载分享配置文件的线程
            @Override
            public void run() {
                String strCloudConfigFileInfo = GShareBaseUtility.downloadTxtFile(strCloudConfigUrl);
                // A null or empty download result counts as failure, and the current channel info
                // and app IDs stay as they were.
                if (strCloudConfigFileInfo == null || TextUtils.isEmpty(strCloudConfigFileInfo)) {
                    GShareBaseUtility.doLogger("init with cloud config file failed, because the file download failed.");
                } else {
                    GShareBaseUtility.doLogger("the cloud config file info is:" + strCloudConfigFileInfo);
                    // This parse also fills m_mapPackageNameShareInfos and m_defaultChannelInfos
                    // as a side effect, and the package-name fallback below depends on that.
                    Map<String, GShareChannelInfos> mapChannelsInfos = parseChannelsCloudConfig(strCloudConfigFileInfo);

                    GShareChannelInfos channelInfos;
                    // The channel ID is tried first; the package name is used only when the
                    // channel ID is empty or not in the map.
                    String strChannelID = GShareBaseUtility.getChannelID(context);
                    if (strChannelID != null && !TextUtils.isEmpty(strChannelID) && mapChannelsInfos.containsKey(strChannelID)) {
                        channelInfos = mapChannelsInfos.get(strChannelID);
                        setPlatformAppID(channelInfos);
                    } else {
                        channelInfos = null;
                        String strPackageName = context.getPackageName();
                        String strMsg = "current channel is not exist in the share cloud config file.";
                        // Looks up the package map the parse above just filled; if the package is
                        // also absent, no app IDs are changed.
                        if (strPackageName != null && !TextUtils.isEmpty(strPackageName) && m_mapPackageNameShareInfos.containsKey(strPackageName)) {
                            channelInfos = m_mapPackageNameShareInfos.get(strPackageName);
                            setPlatformAppID(channelInfos);
                            strMsg += " set platform app ID With package name";
                        }

                        GShareBaseUtility.doLogger(strMsg);
                    }

                    // Overwrites any earlier value, including with null when neither lookup
                    // matched.
                    m_curChannelShareInfos = channelInfos;
                }
            }

            // Merges the default platform entries into the chosen channel and then applies every
            // entry's app ID. For example, with defaults for IDs 0 and 1 and a channel listing
            // only ID 1, the default ID 0 entry is appended and the channel's own ID 1 entry is
            // kept.
            private void setPlatformAppID(GShareChannelInfos channelInfos) {
                boolean bDefaultPlatformIsExistCurrentPlatform;

                // 将渠道配置中缺失的默认平台配置补充进来
                if (m_defaultChannelInfos != null) {
                    for (GShareChannelSharePlatformInfo defaultPlatformInfo : m_defaultChannelInfos.m_lstSharePlatformsInfos) {
                        bDefaultPlatformIsExistCurrentPlatform = false;
                        // Platform IDs alone decide whether a default entry is already covered;
                        // the app ID values are not compared.
                        for (GShareChannelSharePlatformInfo tempPlatformInfo : channelInfos.m_lstSharePlatformsInfos) {
                            if (defaultPlatformInfo.m_nPlatformID == tempPlatformInfo.m_nPlatformID) {
                                bDefaultPlatformIsExistCurrentPlatform = true;
                            }
                        }

                        // The appended object is the same one held in the default list, not a
                        // copy.
                        if (bDefaultPlatformIsExistCurrentPlatform == false)
                            channelInfos.m_lstSharePlatformsInfos.add(defaultPlatformInfo);
                    }
                }

                // The flag is raised before any app ID is applied, so it becomes true even when
                // every app ID in the list is empty and the setters skip them all.
                m_bIsChannelShareEnvInitSucceed = true;
                for (GShareChannelSharePlatformInfo platformInfo : channelInfos.m_lstSharePlatformsInfos) {
                    // Only IDs 0, 1 and 2 lead to a setter; any other platform_id is skipped.
                    // Duplicate IDs are each passed to the setter in list order.
                    switch (platformInfo.m_nPlatformID) {
                        case 0:  // WEIXIN_PLATFORM
                            GShareBaseUtility.doLogger("current channel wechat app id is:" + platformInfo.m_strAppID);
                            setWXAppID(platformInfo.m_strAppID);
                            break ;

                        case 1:  // QQ_PLATFORM
                            GShareBaseUtility.doLogger("current channel qq app id is:" + platformInfo.m_strAppID);
                            setQQAppID(platformInfo.m_strAppID);
                            break ;

                        case 2:  // SINA_WB_PLATFORM
                            GShareBaseUtility.doLogger("current channel sina weibo app id is:" + platformInfo.m_strAppID);
                            setSinaWBAppKey(platformInfo.m_strAppID);
                            break ;

                        default:
                            break ;
                    }
                }
            }
        }).start();
    }

    /**
     * 解析获取的云端配置文件内容
     * @param strCloudConfig  获取的配置内容
     * @return 依据渠道ID组织的应用分享相关参数配置
     */
    private static Map<String, GShareChannelInfos> parseChannelsCloudConfig(String strCloudConfig) {
        // Keyed by channel_id; an empty map comes back when the text is not a JSON object or has
        // no channels_gshare_infos array.
        Map<String, GShareChannelInfos> mapCloudConfig = new HashMap<>();

        try {
            // Any JSONException, such as an array element that is not an object, jumps to the
            // catch, and the entries parsed before it stay in the returned map and the static
            // fields.
            JSONObject jCloudConfig = new JSONObject(strCloudConfig);

            // 解析应用默认的分享引擎配置
            if (!jCloudConfig.isNull("default_gshare_infos")) {
                // A default_gshare_infos value that is present but not an array is ignored without
                // an error.
                Object ob = jCloudConfig.get("default_gshare_infos");
                if (ob instanceof JSONArray) {
                    JSONArray jDefaultPlatformInfos = (JSONArray)ob;
                    for (int i = 0; i < jDefaultPlatformInfos.length(); ++i) {
                        JSONObject jPlatformInfo = jDefaultPlatformInfos.getJSONObject(i);

                        GShareChannelSharePlatformInfo platformInfo = new GShareChannelSharePlatformInfo();
                        if (!jPlatformInfo.isNull("platform_id")) {
                            platformInfo.m_nPlatformID = jPlatformInfo.getInt("platform_id");
                        }

                        if (!jPlatformInfo.isNull("app_id")) {
                            platformInfo.m_strAppID = jPlatformInfo.getString("app_id");
                        }

                        // Created only once an actual entry exists, so an empty default array
                        // leaves the field null and setPlatformAppID skips the merge.
                        if (m_defaultChannelInfos == null) {
                            m_defaultChannelInfos = new GShareChannelInfos();
                        }

                        m_defaultChannelInfos.m_lstSharePlatformsInfos.add(platformInfo);
                    }
                }
            }
            
            // 解析渠道配置的分享信息
            if (!jCloudConfig.isNull("channels_gshare_infos")) {
                // As with the defaults, a non-array value here is skipped without an error.
                Object obChannelsInfos = jCloudConfig.get("channels_gshare_infos");
                if (obChannelsInfos instanceof JSONArray) {
                    JSONArray jChannelsInfos = (JSONArray)obChannelsInfos;
                    for (int j = 0; j < jChannelsInfos.length(); ++j) {
                        GShareChannelInfos channelInfos = new GShareChannelInfos();

                        JSONObject jChannelInfo = jChannelsInfos.getJSONObject(j);

                        // channel_id, package_name and signature are each optional; a missing one
                        // leaves the field null.
                        if (!jChannelInfo.isNull("channel_id"))
                            channelInfos.m_strChannelID = jChannelInfo.getString("channel_id");

                        if (!jChannelInfo.isNull("package_name")) {
                            channelInfos.m_strPackageName = jChannelInfo.getString("package_name");
                        }

                        if (!jChannelInfo.isNull("signature")) {
                            channelInfos.m_strSignature = jChannelInfo.getString("signature");
                        }

                        // 解析当前渠道各个分享平台的应用配置信息
                        if (!jChannelInfo.isNull("gshare_infos")) {
                            // A channel without a gshare_infos array keeps an empty platform list
                            // and can still supply the defaults and the signature.
                            Object ob = jChannelInfo.get("gshare_infos");
                            if (ob instanceof JSONArray) {
                                JSONArray jPlatformInfos = (JSONArray)ob;
                                for (int i = 0; i < jPlatformInfos.length(); ++i) {
                                    JSONObject jPlatformInfo = jPlatformInfos.getJSONObject(i);

                                    GShareChannelSharePlatformInfo platformInfo = new GShareChannelSharePlatformInfo();
                                    if (!jPlatformInfo.isNull("platform_id")) {
                                        platformInfo.m_nPlatformID = jPlatformInfo.getInt("platform_id");
                                    }

                                    if (!jPlatformInfo.isNull("app_id")) {
                                        platformInfo.m_strAppID = jPlatformInfo.getString("app_id");
                                    }

                                    channelInfos.m_lstSharePlatformsInfos.add(platformInfo);
                                }
                            }
                        }

                        // A later channel with the same channel_id replaces an earlier one here,
                        // while the package map below keeps the first entry for a package name.
                        mapCloudConfig.put(channelInfos.m_strChannelID, channelInfos);
                        if (!m_mapPackageNameShareInfos.containsKey(channelInfos.m_strPackageName)) {
                            m_mapPackageNameShareInfos.put(channelInfos.m_strPackageName, channelInfos);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed; callers cannot tell a partial parse from a complete one.
            e.printStackTrace();
        }

        return mapCloudConfig;
    }

    /**
     * 判断当前应用的SignatureMD5与渠道配置中的是否匹配
     * @return true--matched, false--not matched
     */
    private static boolean isMatchSignatureMD5() {
        // Returns false when no channel info is chosen, and also when either signature is empty,
        // so an unreadable app signature counts as a mismatch.
        if (m_curChannelShareInfos != null) {
            String strAppSignatureMD5 = GShareBaseUtility.getSignatureMD5(m_context);
            GShareLogUtils.d("Signature", "apk-MD5:[" + strAppSignatureMD5 + "]" + ", config-MD5:" + "[" + m_curChannelShareInfos.m_strSignature + "]." );
            if (!TextUtils.isEmpty(strAppSignatureMD5) && !TextUtils.isEmpty(m_curChannelShareInfos.m_strSignature)) {
                // The match is exact and case-sensitive, so the config has to hold the digest in
                // the same form GShareBaseUtility.getSignatureMD5 produces.
                if (strAppSignatureMD5.equals(m_curChannelShareInfos.m_strSignature)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null context returns before the dialog lists are filled, and getInstance still stores this
     * object, so later getInstance calls with a valid context do not fill them either.
     */
    private GShareInterface(Context context) {
        GShareBaseUtility.doLogger("current share engine version name is:" + GSHARE_SDK_VERSION);

        if (context ==  null) {
            GShareBaseUtility.doLogger("the context param is null.");
            return ;
        } else {
            m_context = context;
        }

        // The drawables are looked up by name in the app's own package; the IDs follow the order
        // of the label list below.
        int nWXImgID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName());
        int nWXFriendsImgID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx_friends", "drawable", m_context.getPackageName());
        int nQQImgID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName());
        int nQZoneImgID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq_space", "drawable", m_context.getPackageName());
        int nWBImgID = GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName());

        // These three addAll calls keep the parallel lists aligned: index 0 is WEIXIN_PLATFORM, 1
        // WEIXIN_CIRCLE_PLATFORM, 2 QQ_PLATFORM, 3 QZONE_PLATFORM and 4 SINA_WB_PLATFORM.
        m_GShareDialog_Texts.addAll(Arrays.asList("微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"));
        m_GShareDialog_Imgs.addAll(Arrays.asList(nWXImgID, nWXFriendsImgID, nQQImgID, nQZoneImgID, nWBImgID));
        m_GShareDialog_platformTypes.addAll(Arrays.asList(GSharePlatformType.WEIXIN_PLATFORM, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, GSharePlatformType.QQ_PLATFORM, GSharePlatformType.QZONE_PLATFORM, GSharePlatformType.SINA_WB_PLATFORM));

        // Runs once per process, because the constructor only runs once.
        initPhotoError();
    }

    /**
     * The context only matters on the first call, which creates the instance and stores the
     * context.
     */
    public static GShareInterface getInstance(Context context) {
        if (sm_shareInterface == null) {
            sm_shareInterface = new GShareInterface(context);
        }

        return sm_shareInterface;
    }

    /**
     * Only the record service is released; the cached engines, the context and the channel config
     * stay.
     */
    public static void free() {
        GRecordEngine.destroyRecordService();
    }

    /**
     *  设置空的VmPolicy，避免分享本地文件Uri时报错
     */
    public static void initPhotoError() {
        //File.Uri相关Api都会被此构造器影响
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Creates and caches the engine the first time a platform type is asked for. A type with no
     * case here, such as SDK_CHOOSE_PLATFORM, stores nothing and returns null, and callers check
     * for that.
     */
    public static GShareBaseEngine getShareEngine(GSharePlatformType eSharePlatformType) {
        if (m_mapShareEngine.get(eSharePlatformType) == null) {
            switch (eSharePlatformType) {
                case WEIXIN_PLATFORM:
                    m_mapShareEngine.put(eSharePlatformType, new GShareWXEngine());
                    break ;

                case WEIXIN_CIRCLE_PLATFORM:
                    m_mapShareEngine.put(eSharePlatformType, new GShareWXEngine());
                    break ;

                case QQ_PLATFORM:
                    m_mapShareEngine.put(eSharePlatformType, new GShareQQEngine());
                    break ;

                case QZONE_PLATFORM:
                    m_mapShareEngine.put(eSharePlatformType, new GShareQQEngine());
                    break ;

                case SINA_WB_PLATFORM:
                    m_mapShareEngine.put(eSharePlatformType, new GShareSinaWBEngine());
                    break ;
            }
        }

        // Returns the cached instance, so onCreate is called again on the same engine for each
        // share.
        return m_mapShareEngine.get(eSharePlatformType);
    }

    /**
     * Read only by onShareCallback.
     */
    private static void setGShareEngine(GShareBaseEngine gShareBaseEngine) {
        shareEngine = gShareBaseEngine;
    }

    // 当前使用渠道分享引擎来处理
    private static boolean isSupportedShareWithVendorSDK(GSharePlatformType platformType) {
        // A platform with no config entry cannot use its SDK.
        GSharePlatformConfig.GSharePlatform sharePlatform = GSharePlatformConfig.getPlatform(platformType);
        if (sharePlatform == null) {
            return false;
        }

        // The SDK path is allowed only when both the SDK class and the required activity are
        // found; when the app ID is empty the branch breaks before either check, so the result
        // stays false.
        boolean bIsSupportedShareWithVendorSDK = false, bIsExistSDKClass = false, bIsExistActivity = false;
        String strAppID = "";
        switch (platformType) {
            case WEIXIN_PLATFORM:
            case WEIXIN_CIRCLE_PLATFORM:
                // The WeChat friends and WeChat moments types share one config class and one set
                // of checks.
                strAppID = ((GSharePlatformConfig.GShareWeiXinPlatform)sharePlatform).getAppID();
                if (strAppID == null || TextUtils.isEmpty(strAppID)) {
                    GShareBaseUtility.doLogger("the wechat app id is does not set.");
                    break ;
                }

                bIsExistSDKClass = GShareBaseUtility.isClassExist("com.tencent.mm.opensdk.openapi.IWXAPI");
                GShareBaseUtility.doLogger("the com.tencent.mm.opensdk.openapi.IWXAPI exist status is:" + bIsExistSDKClass);

                // The WeChat callback activity has to be declared in the app, or the SDK has
                // nowhere to return the result.
                bIsExistActivity = GShareBaseUtility.isActivityExist(m_context, "com.velrizo.gshare.weixin.GShareWXCallbackActivity");
                GShareBaseUtility.doLogger("the com.velrizo.gshare.weixin.GShareWXCallbackActivity exist status is:" + bIsExistActivity);
                break ;

            case QQ_PLATFORM:
            case QZONE_PLATFORM:
                strAppID = ((GSharePlatformConfig.GShareQQPlatform)sharePlatform).getAppID();
                if (strAppID == null || TextUtils.isEmpty(strAppID)) {
                    GShareBaseUtility.doLogger("the qq app id is does not set.");
                    break ;
                }

                bIsExistSDKClass = GShareBaseUtility.isClassExist("com.tencent.tauth.Tencent");
                GShareBaseUtility.doLogger("the com.tencent.tauth.Tencent exist status is:" + bIsExistSDKClass);

                boolean bIsExistActivity1 = GShareBaseUtility.isActivityExist(m_context, "com.tencent.tauth.AuthActivity");
                GShareBaseUtility.doLogger("the com.tencent.tauth.AuthActivity exist status is:" + bIsExistActivity1);

                boolean bIsExistActivity2 = GShareBaseUtility.isActivityExist(m_context, "com.tencent.connect.common.AssistActivity");
                GShareBaseUtility.doLogger("the com.tencent.connect.common.AssistActivity exist status is:" + bIsExistActivity2);

                // QQ needs both activities; one of them alone does not count.
                if (bIsExistActivity1 && bIsExistActivity2) {
                    bIsExistActivity = true;
                }
                break ;

            case SINA_WB_PLATFORM:
                strAppID = ((GSharePlatformConfig.GShareSinaWBPlatform)sharePlatform).getAppKey();
                if (strAppID == null || TextUtils.isEmpty(strAppID)) {
                    GShareBaseUtility.doLogger("the sina weibo app id is does not set.");
                    break ;
                }

                // For Weibo only the app key is checked; the class and activity flags are set to
                // true without a lookup.
                bIsExistSDKClass = true;
                GShareBaseUtility.doLogger("the com.sina.weibo.sdk.web.WbShareTransActivity exist status is:" + bIsExistSDKClass);
                bIsExistActivity = true;
                break ;
        }

        if (bIsExistSDKClass  && bIsExistActivity) {
            bIsSupportedShareWithVendorSDK = true;
        }

        return bIsSupportedShareWithVendorSDK;
    }

    /**
     * 采用平台SDK分享接口
     *
     * @param activity         调用当前接口的Activity
     * @param platformType     需要分享到的目标平台
     * @param shareMedia       需要被分享的数据
     * @param shareListener    分享回调的结果监听器
     */
    public void doShareWithVendorSDK(final Activity activity, GSharePlatformType platformType, GShareBaseMedia shareMedia, GShareListener shareListener) {
        // The thread ID is logged because this method can be called off the UI thread and only the
        // dialog part moves onto it.
        long nThreadID = Thread.currentThread().getId();
        GShareLogUtils.i("into doShareWithVendorSDK, thread id:", String.valueOf(nThreadID));

        boolean bNeedToUse = false;
        // Every outcome passes through this wrapper, including cancel and error in the dialog
        // path.
        final GShareLogListener shareLogListener = new GShareLogListener(activity, shareListener);
        // Choose mode only builds and shows the dialog; the actual share runs when an item is
        // clicked and this method runs again with that platform.
        if (platformType == GSharePlatformType.SDK_CHOOSE_PLATFORM) {  // 用户主动选择分享平台
            // With a null activity no dialog is shown, yet the share is still logged below.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {  // 进入主线程
                    @Override
                    public void run() {
                        GShareLogUtils.i("doShareWithVendorSDK: runOnUiThread thread id:", String.valueOf(Thread.currentThread().getId()));
                        // Working copies, so filtering for one share does not change the static
                        // lists used by later shares.
                        final List<String> f_shareDialog_Texts = new ArrayList<>(m_GShareDialog_Texts);
                        final List<Integer> f_shareDialog_Imgs = new ArrayList<>(m_GShareDialog_Imgs);
                        final List<GSharePlatformType> f_shareDialog_platformTypes = new ArrayList<>(m_GShareDialog_platformTypes);

                        // 根据需要分享的数据类型来移除一些不支持的分享平台
                        if (!(shareMedia instanceof GShareWebMedia)) {
                            // Any media other than web media loses the QZone entry, and its index
                            // is used to remove it from all three lists together.
                            if (f_shareDialog_Texts.contains("QQ空间")) {
                                int nIndexValue = f_shareDialog_Texts.indexOf("QQ空间");
                                f_shareDialog_Texts.remove(nIndexValue);
                                f_shareDialog_Imgs.remove(nIndexValue);
                                f_shareDialog_platformTypes.remove(nIndexValue);
                            }
                        }

                        // Text and vendor video media lose the QQ friends entry.
                        if (shareMedia instanceof GShareTextMedia || shareMedia instanceof GShareVendorSDKVideoMedia) {
                            if (f_shareDialog_Texts.contains("QQ好友")) {
                                int nIndexValue = f_shareDialog_Texts.indexOf("QQ好友");
                                f_shareDialog_Texts.remove(nIndexValue);
                                f_shareDialog_Imgs.remove(nIndexValue);
                                f_shareDialog_platformTypes.remove(nIndexValue);
                            }

                            if (shareMedia instanceof GShareVendorSDKVideoMedia) {
                                if ((((GShareVendorSDKVideoMedia) shareMedia).getVideoUrl().startsWith("http://") ||
                                        ((GShareVendorSDKVideoMedia) shareMedia).getVideoUrl().startsWith("https://"))
                                        && f_shareDialog_Texts.contains("新浪微博")) {
                                    int nIndexValue = f_shareDialog_Texts.indexOf("新浪微博");
                                    f_shareDialog_Texts.remove(nIndexValue);
                                    f_shareDialog_Imgs.remove(nIndexValue);
                                    f_shareDialog_platformTypes.remove(nIndexValue);
                                }
                            }

                            // 本地视频只提供新浪微博分享
                            if (shareMedia instanceof GShareVendorSDKVideoMedia) {
                                // A local video replaces the whole list with Weibo alone, even
                                // when setPlatformSupportOptions had left Weibo out.
                                if (!((GShareVendorSDKVideoMedia) shareMedia).getVideoUrl().startsWith("http://") &&
                                        !((GShareVendorSDKVideoMedia) shareMedia).getVideoUrl().startsWith("https://")) {
                                    f_shareDialog_Texts.clear();
                                    f_shareDialog_Imgs.clear();
                                    f_shareDialog_platformTypes.clear();

                                    f_shareDialog_Texts.add("新浪微博");
                                    f_shareDialog_Imgs.add(GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName()));
                                    f_shareDialog_platformTypes.add(GSharePlatformType.SINA_WB_PLATFORM);
                                }
                            }
                        } else if (shareMedia instanceof GShareVendorSDKMusicMedia) {
                            // Music media loses Weibo and keeps the other platforms.
                            if (f_shareDialog_Texts.contains("新浪微博")) {
                                int nIndexValue = f_shareDialog_Texts.indexOf("新浪微博");
                                f_shareDialog_Texts.remove(nIndexValue);
                                f_shareDialog_Imgs.remove(nIndexValue);
                                f_shareDialog_platformTypes.remove(nIndexValue);
                            }
                        }

                        // The click handler indexes this copy by the clicked position, so it has
                        // to match the lists given to the dialog.
                        final List<GSharePlatformType> f_shareDialog_platformTypes_final = new ArrayList<>(f_shareDialog_platformTypes);  // 供点击回调使用的分享平台列表副本
                        GShareDialog shareDialog = new GShareDialog(activity, f_shareDialog_Texts, f_shareDialog_Imgs);
                        // onClickCancel reports a cancel for SDK_CHOOSE_PLATFORM, since no
                        // platform was chosen.
                        shareDialog.SetDialogCancelListener(new GShareDialog.GShareDialogCancelListener() {
                            @Override
                            public void onClickCancel() {
                                // 分享取消
                                shareLogListener.onCancel(platformType);
                            }

                            @Override
                            public void saveFile() {
                                // saveFile acts only on vendor image media and writes its bitmap
                                // to the app's external files directory.
                                if (shareMedia instanceof GShareVendorSDKImageMedia) {
                                    String strSaveImgPath = "";
                                    // The file name is the current time in milliseconds, so each
                                    // save gets a new name such as 1700000000000.jpg.
                                    String strSaveImgName = System.currentTimeMillis() + ".jpg";
                                    try {
                                        // When the external files directory is not available the
                                        // exception is caught, the path stays empty, and the save
                                        // is still attempted with it.
                                        strSaveImgPath = m_context.getExternalFilesDir(null).toString() + "/" + strSaveImgName;
                                    } catch (Exception e) {
                                        GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
                                    }

                                    GShareBaseUtility.doLogger("SDK_CHOOSE_PLATFORM share, save image path is:" + strSaveImgPath);
                                    GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKImageMedia)shareMedia).getImage(), strSaveImgPath);
                                }
                            }
                        });
                        // 分享平台选择对话框图标点击响应事件监听器
                        shareDialog.setOnClickListener(new GShareDialog.OnClickListener() {
                            @Override
                            public void OnClick(View v, int position) {
                                // Calling again with a concrete platform sends the request through
                                // the else branch, including its fallback to the system share.
                                doShareWithVendorSDK(activity, f_shareDialog_platformTypes_final.get(position), shareMedia, shareListener);
                            }
                        });
                        shareDialog.show();
                    }
                });
            }

            // Logs the choose-mode request right away; it runs on the calling thread, before the
            // dialog is shown.
            GLogUtils.doShare(activity, true, platformType, shareMedia);
        } else {
            // A null media is reported through the listener with a localized message instead of an
            // exception.
            if (shareMedia == null) {
                GShareBaseUtility.doLogger("share error, because the share media is null.");
                shareLogListener.onError(platformType, ResourceFinder.getString(activity, "gl_share_error1"));
            } else {
                // bNeedToUse is set by either check, so a missing SDK or a signature mismatch
                // sends the share to the system path.
                if (!isSupportedShareWithVendorSDK(platformType)) {
                    GShareBaseUtility.doLogger("current app does not support sdk share, we will use the system primal share instead.");
                    bNeedToUse = true;
                }

                // QQ and QZone skip the signature comparison, so only the SDK check can send them
                // to the fallback.
                if (platformType != GSharePlatformType.QQ_PLATFORM && platformType != GSharePlatformType.QZONE_PLATFORM) { // 针对QQ的分享信息，暂时不需要比较签名数据
                    // The signature is compared only when a channel config is active and has a
                    // signature; with no config the vendor SDK is used as long as the SDK check
                    // passes.
                    if (m_curChannelShareInfos != null && m_curChannelShareInfos.m_strSignature != null && !isMatchSignatureMD5()) {
                        GShareBaseUtility.doLogger("current app signatureMD5 is not match, " + "curChannelSignature is " + m_curChannelShareInfos.m_strSignature + ", we will use the system primal share instead.");
                        bNeedToUse = true;
                    }
                }

                // 使用原生引擎进行分享
                if (bNeedToUse) {
                    // The media is converted first: text passes through unchanged, and web, image,
                    // music and video media become a system image media built from their saved
                    // bitmap.
                    doShareWithSystemPrimal(activity, platformType, GShareInterface.translateMediaFromSDKToPrimal(shareMedia), shareListener);
                } else {  // 使用第三方SDK进行分享
                    GLogUtils.doShare(activity, true, platformType, shareMedia);
                    // getShareEngine returns null for a platform type it has no engine for, and in
                    // that case nothing is shared and the listener is not called.
                    GShareBaseEngine shareEngine = getShareEngine(platformType);
                    if (shareEngine != null) {
                        // Only a WeChat engine is remembered, because its result comes back
                        // through onShareCallback rather than onActivityResult.
                        if (shareEngine instanceof GShareWXEngine) {
                            setGShareEngine(shareEngine);
                        } else {
                            setGShareEngine(null);
                        }

                        // onCreate is given the current platform config before each share, so app
                        // IDs set after the engine was created are used.
                        shareEngine.onCreate(m_context, GSharePlatformConfig.getPlatform(platformType));
                        shareEngine.share(activity, shareMedia, shareLogListener);
                    }
                }
            }
        }
    }

    /**
     * Same shape as the vendor method but always uses GShareSystemPrimalEngine; in choose mode the
     * dialog filter rules are different.
     */
    public void doShareWithSystemPrimal(final Activity activity, GSharePlatformType platformType, GShareBaseMedia shareMedia, GShareListener shareListener) {
        long nThreadID = Thread.currentThread().getId();
        final GShareLogListener shareLogListener = new GShareLogListener(activity, shareListener);
        GShareLogUtils.i("into doShareWithSystemPrimal, thread id:", String.valueOf(nThreadID));

        // 用户主动选择分享平台
        if (platformType == GSharePlatformType.SDK_CHOOSE_PLATFORM) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {   // 在主线程中处理后续的选择模式对话框
                    @Override
                    public void run() {
                        GShareLogUtils.i("doShareWithSystemPrimal: runOnUiThread thread id:", String.valueOf(Thread.currentThread().getId()));
                        final List<String> f_shareDialog_Texts = new ArrayList<>(m_GShareDialog_Texts);
                        final List<Integer> f_shareDialog_Imgs = new ArrayList<>(m_GShareDialog_Imgs);
                        final List<GSharePlatformType> f_shareDialog_platformTypes = new ArrayList<>(m_GShareDialog_platformTypes);

                        // 根据需要分享的数据类型来移除一些不支持的分享平台
                        if (shareMedia instanceof GShareWebMedia) {
                            // Web media cannot go through the system share in choose mode, so an
                            // error is reported and no dialog is shown.
                            GShareBaseUtility.doLogger(ResourceFinder.getString(activity, "gl_share_error2"));
                            shareLogListener.onError(platformType, ResourceFinder.getString(activity, "gl_share_error2"));
                            return;
                        } else if (!(shareMedia instanceof GShareSystemPrimalImageMedia)) {
                            if (f_shareDialog_Texts.contains("微信朋友圈")) {
                                int nIndexValue = f_shareDialog_Texts.indexOf("微信朋友圈");
                                f_shareDialog_Texts.remove(nIndexValue);
                                f_shareDialog_Imgs.remove(nIndexValue);
                                f_shareDialog_platformTypes.remove(nIndexValue);
                            }
                        }

                        // Video and music lose QZone and Weibo, and music also loses WeChat
                        // friends. With the default lists a video leaves WeChat friends and QQ
                        // friends, and music leaves only QQ friends.
                        if (shareMedia instanceof GShareSystemPrimalVideoMedia || shareMedia instanceof GShareSystemPrimalMusicMedia) {
                            if (f_shareDialog_Texts.contains("QQ空间")) {
                                int nIndexValue = f_shareDialog_Texts.indexOf("QQ空间");
                                f_shareDialog_Texts.remove(nIndexValue);
                                f_shareDialog_Imgs.remove(nIndexValue);
                                f_shareDialog_platformTypes.remove(nIndexValue);
                            }

                            if (f_shareDialog_Texts.contains("新浪微博")) {
                                int nIndexValue = f_shareDialog_Texts.indexOf("新浪微博");
                                f_shareDialog_Texts.remove(nIndexValue);
                                f_shareDialog_Imgs.remove(nIndexValue);
                                f_shareDialog_platformTypes.remove(nIndexValue);
                            }

                            if (shareMedia instanceof GShareSystemPrimalMusicMedia) {
                                if (f_shareDialog_Texts.contains("微信好友")) {
                                    int nIndexValue = f_shareDialog_Texts.indexOf("微信好友");
                                    f_shareDialog_Texts.remove(nIndexValue);
                                    f_shareDialog_Imgs.remove(nIndexValue);
                                    f_shareDialog_platformTypes.remove(nIndexValue);
                                }
                            }
                        }

                        // Copy used by the click handler to turn the clicked position back into a
                        // platform type.
                        final List<GSharePlatformType> f_shareDialog_platformTypes_final = new ArrayList<>(f_shareDialog_platformTypes);  // 供点击回调使用的分享平台列表副本
                        GShareDialog shareDialog = new GShareDialog(activity, f_shareDialog_Texts, f_shareDialog_Imgs);
                        shareDialog.SetDialogCancelListener(new GShareDialog.GShareDialogCancelListener() {
                            @Override
                            public void onClickCancel() {
                                shareLogListener.onCancel(platformType);
                            }

                            @Override
                            public void saveFile() {
                                // This branch runs only when the media is a
                                // GShareVendorSDKImageMedia.
                                if (shareMedia instanceof GShareVendorSDKImageMedia) {
                                    String strSaveImgPath = "";
                                    String strSaveImgName = System.currentTimeMillis() + ".jpg";
                                    try {
                                        strSaveImgPath = m_context.getExternalFilesDir(null).toString() + "/" + strSaveImgName;
                                    } catch (Exception e) {
                                        GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
                                    }

                                    GShareBaseUtility.doLogger("SDK_CHOOSE_PLATFORM share, save image path is:" + strSaveImgPath);
                                    GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKImageMedia)shareMedia).getImage(), strSaveImgPath);
                                }
                            }
                        });
                        // 分享平台选择对话框图标点击响应事件监听器
                        shareDialog.setOnClickListener(new GShareDialog.OnClickListener() {
                            @Override
                            public void OnClick(View v, int position) {
                                // Calls again with the chosen platform, which takes the direct
                                // share branch below.
                                doShareWithSystemPrimal(activity, f_shareDialog_platformTypes_final.get(position), shareMedia, shareListener);
                            }
                        });
                        shareDialog.show();
                    }
                });
            }

            GLogUtils.doShare(activity, false, platformType, shareMedia);
        } else {
            // A null media gets the same error message as the vendor path.
            if (shareMedia == null) {
                GShareBaseUtility.doLogger("share error, because the share media is null.");
                shareLogListener.onError(platformType, ResourceFinder.getString(activity, "gl_share_error1"));
            } else {
                GLogUtils.doShare(activity, false, platformType, shareMedia);
                // The system engine is a singleton tied to the stored context; the share is
                // skipped when it returns null.
                GShareSystemPrimalEngine systemPrimalEngine = GShareSystemPrimalEngine.getInstance(m_context);
                if (systemPrimalEngine != null) {
                    systemPrimalEngine.share(activity, platformType, shareMedia, shareLogListener);
                }
            }
        }
    }

    /**
     * Builds media for the system share from vendor media by saving its thumbnail or image as a
     * JPEG in the app's external files directory. Text media is returned as the same object, null
     * input gives null, and any other media type also gives null.
     */
    private static GShareBaseMedia translateMediaFromSDKToPrimal(GShareBaseMedia shareMedia) {
        GShareBaseMedia newShareMedia = null;

        if (shareMedia == null) {
            return null;
        }

        String strSaveImgPath = "";
        // A millisecond timestamp names the file, so two conversions in the same millisecond use
        // the same path.
        String strSaveImgName = System.currentTimeMillis() + ".jpg";

        try {
            strSaveImgPath = m_context.getExternalFilesDir(null).toString() + "/" + strSaveImgName;
        } catch (Exception e) {
            GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
        }

        // 如果已存在该文件,删除！
        File f = new File(strSaveImgPath);
        // An existing file at that path is deleted before the bitmap is written, so the new image
        // does not mix with old content.
        if(f.exists()){
            f.delete();
        }

        if (shareMedia instanceof GShareWebMedia) {
            newShareMedia = new GShareSystemPrimalImageMedia();
            // Only the thumbnail and description carry over; the vendor media's link or stream is
            // not part of the result.
            GShareBitmapUtils.saveBitmapFile(((GShareWebMedia) shareMedia).getThumb(), strSaveImgPath);
            ((GShareSystemPrimalImageMedia) newShareMedia).setDescription(((GShareWebMedia) shareMedia).getDescription());
            ((GShareSystemPrimalImageMedia) newShareMedia).addMediaPath(strSaveImgPath);
        } else if (shareMedia instanceof GShareTextMedia) {
            // Text needs no file, so the original object is returned.
            newShareMedia = shareMedia;
        } else if (shareMedia instanceof GShareVendorSDKImageMedia) {
            newShareMedia = new GShareSystemPrimalImageMedia();
            GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKImageMedia) shareMedia).getImage(), strSaveImgPath);
            ((GShareSystemPrimalImageMedia) newShareMedia).setDescription(((GShareVendorSDKImageMedia) shareMedia).getDescription());
            ((GShareSystemPrimalImageMedia) newShareMedia).addMediaPath(strSaveImgPath);
        } else if (shareMedia instanceof GShareVendorSDKMusicMedia) {
            newShareMedia = new GShareSystemPrimalImageMedia();
            GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKMusicMedia) shareMedia).getThumb(), strSaveImgPath);
            ((GShareSystemPrimalImageMedia) newShareMedia).setDescription(((GShareVendorSDKMusicMedia) shareMedia).getDescription());
            ((GShareSystemPrimalImageMedia) newShareMedia).addMediaPath(strSaveImgPath);
        } else if (shareMedia instanceof GShareVendorSDKVideoMedia) {
            newShareMedia = new GShareSystemPrimalImageMedia();
            GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKVideoMedia) shareMedia).getThumb(), strSaveImgPath);
            ((GShareSystemPrimalImageMedia) newShareMedia).setDescription(((GShareVendorSDKVideoMedia) shareMedia).getDescription());
            ((GShareSystemPrimalImageMedia) newShareMedia).addMediaPath(strSaveImgPath);
        }

        return newShareMedia;
    }

    /**
     * 处理微信分享回调
     */
    public void onShareCallback(SendMessageToWX.Resp resp) {
        // Delivered from the WeChat entry activity; it goes to the engine kept by the last vendor
        // share.
        GShareBaseUtility.doLogger("onShareCallback, resp:" + resp);

        // Nothing happens when no WeChat vendor share has run, or when a later vendor share used
        // another platform and cleared the engine.
        if (shareEngine == null) {
            return ;
        }

        if (shareEngine instanceof GShareWXEngine) {
            GShareLogUtils.i("Wechat sharing completed");
            ((GShareWXEngine)shareEngine).onShareCallback(resp);
        }
    }

    /**
     * 接收来自其他第三方平台的分享回调
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every cached engine gets the result and is expected to ignore request codes it does not
        // own.
        for(Map.Entry<GSharePlatformType, GShareBaseEngine> entry : m_mapShareEngine.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }

        // The record engine gets the result after the share engines.
        GRecordEngine.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 权限修改结果回调
     *
     * @param requestCode  请求码
     * @param permissions  请求权限
     * @param grantResults 请求结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the record engine gets permission results.
        GRecordEngine.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //  开始录屏
    public static void startRecord(GShareRecordListener recordListener) {
        GRecordEngine.startRecord(recordListener);
    }

    // 停止录屏
    public static void stopRecord() {
        GRecordEngine.stopRecord();
    }

    // 停止录屏并分享视频
    public static void stopRecordAndShare(Activity activity, GShareListener gShareListener) {
        // The recording is shared only when stopping succeeded.
        boolean result = GRecordEngine.stopRecord();

        GShareBaseUtility.doLogger("stopRecordAndShare : GRecordEngine.stopRecord() = " + result );
        if (result) {
            // The path comes from the record engine after stopping, so it points at the file just
            // finished.
            String strRecordSavePath = GShareInterface.getRecordFilePath();
            GShareBaseUtility.doLogger("doShare  = strRecordSavePath = " + strRecordSavePath );
            doRecordShare( activity , gShareListener, strRecordSavePath);
        }
    }

    /**
     * Wraps the recorded file in system video media and opens the choose dialog; with the default
     * lists that offers WeChat friends and QQ friends.
     */
    private static void doRecordShare(Activity activity , GShareListener gShareListener, final String recordPath) {
        GShareSystemPrimalVideoMedia primalVideoMedia = new GShareSystemPrimalVideoMedia();
        primalVideoMedia.setDescription("视频分享");
        primalVideoMedia.addMediaPath(recordPath);
        // getInstance with the activity creates the singleton if needed, so this works before any
        // other call has set up the class.
        GShareInterface.getInstance(activity).doShareWithSystemPrimal(activity, GSharePlatformType.SDK_CHOOSE_PLATFORM, primalVideoMedia, gShareListener);
    }

    //  获取录屏文件存储路径
    public static String getRecordFilePath() {
        return GRecordEngine.getRecordFilePath();
    }

    // 获取当前录屏状态
    public static int getRecordStatus() {
        return GRecordEngine.getRecordStatus();
    }

    //  初始化录屏操作所需的服务
    public static void initRecordService(Activity activity) {
        GRecordEngine.initRecordService(activity);
    }

    /**
     * Each call replaces the previous callback object with a new one.
     */
    public static void onCreateWXEntryActivity(Activity activity) {
        m_wxCallback = new GShareWXCallback();
        m_wxCallback.onCreate(activity);
    }

    /**
     * Creates the callback if onCreateWXEntryActivity has not run, then passes the new intent to
     * it.
     */
    public static void onNewIntentWXEntryActivity(Activity activity) {
        if (m_wxCallback == null) {
            m_wxCallback = new GShareWXCallback();
        }
        m_wxCallback.onNewIntent(activity);
    }

    /**
     * 设置分享平台是否支持
     * @param nPlatformOptions  分享平台的支持选项
     */
    public static void setPlatformSupportOptions(int nPlatformOptions) {
        // Rebuilds the three dialog lists in a fixed order from the flag bits. For example 5,
        // which is 1 | 4, gives WeChat friends and then QQ friends. The stored context has to be
        // set by getInstance first, because the drawable lookups read it.
        m_platformOptions = nPlatformOptions;

        // Clearing all three lists together keeps their indexes aligned; a value with no known
        // bit, such as 0, leaves the dialog with no items.
        m_GShareDialog_Texts.clear();
        m_GShareDialog_Imgs.clear();
        m_GShareDialog_platformTypes.clear();
        if ((nPlatformOptions & WEIXIN_PLATFORM_SUPPORT_OPTION) != 0) {
            m_GShareDialog_Texts.add("微信好友");
            m_GShareDialog_Imgs.add(GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName()));
            m_GShareDialog_platformTypes.add(GSharePlatformType.WEIXIN_PLATFORM);
        }

        if ((nPlatformOptions & WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION) != 0) {
            m_GShareDialog_Texts.add("微信朋友圈");
            m_GShareDialog_Imgs.add(GShareBaseUtility.getResourceId(m_context, "ic_share_wx_friends", "drawable", m_context.getPackageName()));
            m_GShareDialog_platformTypes.add(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
        }

        if ((nPlatformOptions & QQ_PLATFORM_SUPPORT_OPTION) != 0) {
            m_GShareDialog_Texts.add("QQ好友");
            m_GShareDialog_Imgs.add(GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName()));
            m_GShareDialog_platformTypes.add(GSharePlatformType.QQ_PLATFORM);
        }

        if ((nPlatformOptions & QZONE_PLATFORM_SUPPORT_OPTION) != 0) {
            m_GShareDialog_Texts.add("QQ空间");
            m_GShareDialog_Imgs.add(GShareBaseUtility.getResourceId(m_context, "ic_share_qq_space", "drawable", m_context.getPackageName()));
            m_GShareDialog_platformTypes.add(GSharePlatformType.QZONE_PLATFORM);
        }

        if ((nPlatformOptions & SINA_WB_PLATFORM_SUPPORT_OPTION) != 0) {
            m_GShareDialog_Texts.add("新浪微博");
            m_GShareDialog_Imgs.add(GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName()));
            m_GShareDialog_platformTypes.add(GSharePlatformType.SINA_WB_PLATFORM);
        }
    }

    /**
     * 设置当前QQ的分享AppID
     * @param strQQAppID  QQ平台的分享AppID
     */
    public static void setQQAppID(String strQQAppID) {
        // The log line needs the stored context, while the setter below runs either way; a null or
        // empty ID is ignored and the previous config stays.
        if (m_context != null) {
            GShareBaseUtility.doLogger("into setQQAppID API, current package name is:" + m_context.getPackageName() +
                    ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", Tencent QQ app id is:" + strQQAppID);
        }

        if (strQQAppID != null && !TextUtils.isEmpty(strQQAppID)) {
            GSharePlatformConfig.setQQ(strQQAppID);
        }
    }

    /**
     * 设置微信的分享AppID
     * @param strWXAppID  微信的分享AppID
     */
    public static void setWXAppID(String strWXAppID) {
        // Same rule as setQQAppID: without a context the log is skipped, and an empty ID keeps the
        // earlier setting.
        if (m_context != null) {
            GShareBaseUtility.doLogger("into setWXAppID API, current package name is:" + m_context.getPackageName() +
                    ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", WX app id is:" + strWXAppID);
        }

        if (strWXAppID != null && !TextUtils.isEmpty(strWXAppID)) {
            GSharePlatformConfig.setWeixin(strWXAppID);
        }
    }

    /**
     * 设置新浪微博的分享的Key
     * @param strSinaWBAppKey  新浪微博的分享Key
     */
    public static void setSinaWBAppKey(String strSinaWBAppKey) {
        // Same rule as setQQAppID: without a context the log is skipped, and an empty key keeps
        // the earlier setting.
        if (m_context != null) {
            GShareBaseUtility.doLogger("into setSinaWBAppKey API, current package name is:" + m_context.getPackageName() +
                    ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", Sina weibo app key is:" + strSinaWBAppKey);
        }

        if (strSinaWBAppKey != null && !TextUtils.isEmpty(strSinaWBAppKey)) {
            GSharePlatformConfig.setSinaWB(strSinaWBAppKey);
        }
    }

    /**
     * 设置当前页面的名字，主要用于在分享中统计分享的发起页面
     * @param strSceneName  当前发起分享页面的名字
     */
    public static void setSceneName(String strSceneName) {
        // The scene name is held by GLogUtils and attached to the share logs it writes.
        GLogUtils.setSceneName(strSceneName);
    }

    /**
     * The key and value go to GLogUtils, which holds them until clearCustomData is called.
     */
    public static void setCustomDataValue(String customDataKey, String customDataValue) {
        GLogUtils.setCustomDataValue(customDataKey, customDataValue);
    }

    public static void clearCustomData() {
        GLogUtils.clearCustomData();
    }

    /**
     * Sets the scene name before passing the stored context to GLogUtils, so the stored context
     * should be set by getInstance first.
     */
    public static void intentToShare(String sceneName) {
        GShareInterface.setSceneName(sceneName);
        GLogUtils.intentToShare(m_context);
    }
}
