/*
 * Adapts a channel SDK, reached through IGPApi, to the GHomeChannelBase contract: the base class
 * drives the *UI hooks, and this class turns each SDK result into a doCallback code and data map.
 * Initialization must run first because only the initialization paths assign mIGPApi, choosing a
 * synchronous or callback-based factory from the app's targetSdkVersion. Role reports under
 * doExtendUI request code 1003 fill a cache of player and server fields, and later payments copy
 * that cache into each order. Login, account switch and the SDK's own switch event all return the
 * token and game_uin read from the factory's API object.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeApiBase;
import com.velrizo.sdk.common.GHomeChannelBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GHome extends GHomeChannelBase {

    /**
     * Returned unchanged by getChannelCode; the two strings below likewise back
     * getChannelSDKVersion and getChannelKey.
     */
    private static final String CHANNEL_MARKET_CODE = "G86";
    private static final String CHANNEL_SDK_VERSION = "V5.2.1_20231011";
    private static final String GHOME_KEY = "YOUR_CHANNEL_KEY";

    /**
     * Paths appended to Config.DOMAIN by getLoginUrl and getOrderUrl.
     */
    private static final String LOGIN_URL = "/v1/gchannel/third/account/xxzhushou/user";
    private static final String PAY_ORDER_URL = "/v1/gchannel/third/pay/xxzhushou/order";

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static GHome instance;  //渠道实例对象
    /**
     * Set only by the initialization paths; every SDK call in the other methods goes through it,
     * so they depend on channelInitialUI having reached initIGPApi.
     */
    private IGPApi mIGPApi;

    // 相关参数缓存
    private String mPlayerId = "";
    /**
     * These start empty and are overwritten only by non-empty values from a 1003 role report;
     * channelPayUI reads them, so a payment made before any report sends empty player and server
     * fields.
     */
    private String mPlayerNickName = "";
    private String mServerId = "";
    private String mServerName = "";
    private String mRoleLevel = "";


    //仿照单例模式将GHome的初始化与获取独立出来
    public static GHome getInstance() {
        // The first call creates the shared instance; later calls return the same object.
        if (instance == null) {
            instance = new GHome();
        }
        return instance;
    }

    @Override
    public void onCreate(final Activity activity) {
        LogDebugger.println("GHome.onCreate()");
        // Delegates to the base lifecycle only; the SDK itself is set up later in
        // channelInitialUI.
        super.onCreate(activity);

    }

    /**
     * 获取当前应用的 targetSdkApi
     *
     * @param context .
     * @return targetSdkVersion
     */
    private int getTargetSdkVersion(Context context) {
        // Stays 0 if the package lookup fails, which sends doDefInitByTargetSdkApi down the
        // pre-6.0 path because 0 < 23.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Logs the detected level so the chosen init path can be traced.
        System.out.println("GHome->targetSdkVersion->" + targetSdkVersion);
        return targetSdkVersion;
    }

    /**
     * 根据targetSdkApi 版本初始化逻辑
     *
     * @param activity:    .
     * @param appkey:      .
     * @param secret:      .
     * @param gHomeCallback: .
     */
    private void doDefInitByTargetSdkApi(Activity activity, String appkey, String secret, IGHomeApi.Callback gHomeCallback) {
        // API level 23 is Android 6.0; below it the API object is fetched synchronously, otherwise
        // the factory delivers it later through a callback, so initIGPApi runs asynchronously on
        // that path.
        final boolean isBefore_6_0 = getTargetSdkVersion(activity) < 23;
        if (isBefore_6_0) {
            LogDebugger.println("进入6.0以下的逻辑");
            mIGPApi = GPApiFactory.getGPApi();
            initIGPApi(activity, appkey, secret, gHomeCallback);
        } else {
            LogDebugger.println("进入6.0以上的逻辑");
            gt_targetSdkApi6_0Init(activity, appkey, secret, gHomeCallback);
        }
    }

    /**
     * 适配6.0的初始化方案
     *
     * @param activity:    .
     * @param appkey:      .
     * @param secret:      .
     * @param gHomeCallback: .
     */
    private void gt_targetSdkApi6_0Init(final Activity activity, final String appkey, final String secret, final IGHomeApi.Callback gHomeCallback) {
        // mIGPApi is assigned only when this callback fires, and initIGPApi has to wait for it
        // because it dereferences mIGPApi immediately.
        GPApiFactory.getGPApiForMarshmellow(activity, new com.flamingo.sdk.access.Callback() {
            @Override
            public void onCallBack(IGPApi api) {
                System.out.println("gt_targetSdkApi6_0Init");
                mIGPApi = api;
                initIGPApi(activity, appkey, secret, gHomeCallback);
            }
        });
    }

    /**
     * 多极平台初始化接口
     *
     * @param activity:    .
     * @param appkey:      .
     * @param secret:      .
     * @param gHomeCallback: .
     */
    private void initIGPApi(final Activity activity, final String appkey, String secret, final IGHomeApi.Callback gHomeCallback) {
        // Registered before initSdk so SDK-driven logout and account-switch events reach the game
        // callback: logout reports code 1 with an empty map, and a switch reports code 3 with a
        // fresh token and game_uin.
        mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
            @Override
            public void onSdkLogout() {
                LogDebugger.println("----------------登出回调了----------------");
                doCallback(activity, gHomeCallback, 1, "注销成功", EMPTY_MAP);
            }

            @Override
            public void onSdkSwitchAccount() {
                // Read from the factory's API object rather than mIGPApi, matching the login and
                // switchAccount handlers.
                String token = GPApiFactory.getGPApi().getLoginToken();
                String game_uin = GPApiFactory.getGPApi().getLoginUin();

                Map<String, String> data = new HashMap<>();
                data.put("token", token);
                data.put("game_uin", game_uin);
                doCallback(activity, gHomeCallback, 3, "切换账号成功", data);

            }
        });

        mIGPApi.initSdk(activity, appkey, secret, new IGPSDKInitObsv() {
            @Override
            public void onInitFinish(GPSDKInitResult initResult) {
                int errCode = initResult.mInitErrCode;
                // Error 0 maps to success; 1, 2, 3 and any other value all report -10869610, a
                // toast is shown only for 2 (bad appId or secret) and 3 (game update needed), and
                // only case 2 replaces the Constants message with a literal one.
                switch (errCode) {
                    case 0:
                        doCallback(activity, gHomeCallback, 1, "initialize success", "",
                                0, "初始化成功", EMPTY_MAP);
                        break;
                    case 3:
                        doToastAndCallback(activity, gHomeCallback, 1, "initialize failed: 游戏需要更新", "",
                                -10869610, Constants.getErrorMsg(-10869610), EMPTY_MAP);
                        break;
                    case 1:
                        doCallback(activity, gHomeCallback, 1, "initialize failed: 网络异常", "",
                                -10869610, Constants.getErrorMsg(-10869610), EMPTY_MAP);
                        break;
                    case 2:
                        doToastAndCallback(activity, gHomeCallback, 1, "initialize failed: appId,secret配置错误", "",
                                -10869610, "配置错误", EMPTY_MAP);
                        break;
                    default:
                        doCallback(activity, gHomeCallback, 1, "initialize failed", "",
                                -10869610, Constants.getErrorMsg(-10869610), EMPTY_MAP);
                        break;
                }


            }
        });
    }

    /**
     * 初始化
     *
     * @param activity: .
     * @param extData:  .
     * @param gHomeCallback:  .
     */
    @Override
    protected void channelInitialUI(final Activity activity, Map<String, String> extData, final IGHomeApi.Callback gHomeCallback) {
        // Keys are read exactly as spelled, including clientSecrectKey; if either value is empty
        // the failure is reported and the SDK is never initialized.
        final String secret = extData.get("clientSecrectKey");
        final String appkey = extData.get("appId");
        if (StringUtils.isEmpty(appkey) || StringUtils.isEmpty(secret)) {
            doCallback(activity, gHomeCallback, -10869610, "初始化失败，渠道参数配置错误", EMPTY_MAP);
            return;
        }
        doDefInitByTargetSdkApi(activity, appkey, secret, gHomeCallback);
    }


    /**
     * 登录
     *
     * @param activity: .
     * @param gHomeCallback:  .返回extData:game_uin (游戏内uin)  token
     */
    @Override
    protected void channelLoginUI(final Activity activity, final IGHomeApi.Callback gHomeCallback) {

        // Needs mIGPApi from initialization. On error code 0 the result map carries token and
        // game_uin; any other code reports -10869608 with an empty map.
        mIGPApi.login(activity, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult userResult) {
                int errCode = userResult.mErrCode;
                if (errCode == 0) {
                    String token = GPApiFactory.getGPApi().getLoginToken();
                    String game_uin = GPApiFactory.getGPApi().getLoginUin();

                    Map<String, String> data = new HashMap<>();
                    data.put("token", token);
                    data.put("game_uin", game_uin);
                    doCallback(activity, gHomeCallback, 0, "登录成功", data);
                } else {
                    doCallback(activity, gHomeCallback, -10869608, Constants.getErrorMsg(-10869608), EMPTY_MAP);
                }
            }
        });
    }


    /**
     * 登出
     *
     * @param activity .
     */
    @Override
    protected void channelLogoutUI(Activity activity, final IGHomeApi.Callback gHomeCallback) {
        LogDebugger.println("----------------登出调用了----------------");
        // Success is reported as soon as logout() returns, without waiting for an SDK result; the
        // SDK's own logout event is handled separately by the observer set in initIGPApi.
        mIGPApi.logout();
        doCallback(activity, gHomeCallback, 0, "登出成功", EMPTY_MAP);
    }

    @Override
    protected void channelPayUI(final Activity activity, Map<String, String> params, final IGHomeApi.Callback gHomeCallback) {
        // 金额保留两位小数
        float money = Math.round(Float.parseFloat(params.get("money")) * 100.0F) / 100.0F;
        String orderId = params.get("gorder_id");
        String itemName = params.get("item_name");
        String productId = "";
        try {
            productId = params.get("productid");//道具id
        }catch (Exception e){
            LogDebugger.println("productId:" + productId);
            e.printStackTrace();
        }

        // Price and original price both take the rounded money, the count is fixed at one, the
        // game order id becomes the serial number, and the player and server fields come from the
        // role-report cache.
        GPSDKGamePayment gamePayment = new GPSDKGamePayment();
        gamePayment.mItemName = itemName;
        gamePayment.mPaymentDes = itemName;
        gamePayment.mItemPrice = money;
        gamePayment.mItemOrigPrice = money;
        gamePayment.mCurrentActivity = activity;
        gamePayment.mItemCount = 1;
        gamePayment.mSerialNumber = orderId;
        gamePayment.mItemId = productId;
        gamePayment.mReserved = "yoho~";
        gamePayment.mPlayerId = mPlayerId;
        gamePayment.mPlayerNickName = mPlayerNickName;
        gamePayment.mServerId = mServerId;
        gamePayment.mServerName = mServerName;
        gamePayment.mRate = 10f;  // 平台币比例(人民币与平台币的比例)
        mIGPApi.buy(gamePayment, new IGPPayObsv() {
            @Override
            public void onPayFinish(GPPayResult payResult) {
                int status = payResult.mErrCode;
                // Status 4 reports -10869609, 0 and 7 both count as success, and every other
                // status reports -10869604; each callback is tagged with channelPayUI.
                switch (status) {
                    case 4:
                        doCallback(activity, gHomeCallback, -10869609, Constants.getErrorMsg(-10869609), EMPTY_MAP, "channelPayUI");
                        break;
                    case 0:
                    case 7:
                        doCallback(activity, gHomeCallback, 0, "", EMPTY_MAP, "channelPayUI");
                        break;
                    default:
                        doCallback(activity, gHomeCallback, -10869604, Constants.getErrorMsg(-10869604), EMPTY_MAP, "channelPayUI");
                }
            }
        });
    }

    /**
     * 主要用途:
     * 上传必要的游戏数据,退出接口调用
     *
     * @param activity         .
     * @param requestCode      1003: 角色数据上报, args中data为JSON:
     *                         roleId, roleName, roleLevel, zoneId, zoneName,
     *                         submitType (enterServer, createRole, levelUp, gameBooster)
     *                         <p>
     *                         1005: 退出
     * @param args             data  角色扩展数据
     * @param gHomeCallback:   code返回参数:
     *                         1005 退出回调  code 0 退出游戏, -10869613 返回登录
     *                         1003 data上报回调 0成功，-10869612失败
     */
    @Override
    public void doExtendUI(final Activity activity, int requestCode, final Map<String, String> args, final IGHomeApi.Callback gHomeCallback) {
        // The base class gets a null callback, so only this method reports results; params echoes
        // the request code back in every callback below.
        super.doExtendUI(activity, requestCode, args, null);
        final Map<String, String> params = new HashMap<>();
        params.put("doExtendRequestCommand", String.valueOf(requestCode));
        switch (requestCode) {
            case 1003:
                // A missing args map fails at once with -10869612, before any JSON is parsed.
                if (args == null) {
                    doCallback(activity, gHomeCallback, -10869612, Constants.getErrorMsg(-10869612), params);
                    return;
                }
                try {
                    GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();
                    String data = args.get("data");
                    JSONObject jsonObject = new JSONObject(data);
                    String roleId = jsonObject.optString("roleId", "");
                    String roleName = jsonObject.optString("roleName", "");
                    // Without a default, optString still returns an empty string for a missing
                    // key, so this behaves like the neighbouring calls.
                    String zoneId = jsonObject.optString("zoneId");
                    String zoneName = jsonObject.optString("zoneName", "");
                    String roleLevel = jsonObject.optString("roleLevel", "");
                    String submitType = "";
                    try {
                        // A missing submitType counts as enterServer.
                        submitType = jsonObject.optString("submitType", "enterServer");
                        // 加成玩法不做角色上报
                        if ("gameBooster".equals(submitType)) {
                            doCallback(activity, gHomeCallback, -10869612, Constants.getErrorMsg(-10869612), params);
                            return;
                        }
                        else {
                            // 检查传过来的数据是否为空，若为空则保持缓存中的数据
                            if (zoneId != null && !zoneId.equals("")) {
                                mServerId = zoneId;
                            }
                            if (zoneName != null && !zoneName.equals("")) {
                                mServerName = zoneName;
                            }
                            if (roleId != null && !roleId.equals("")) {
                                mPlayerId = roleId;
                            }
                            if (roleName != null && !roleName.equals("")) {
                                mPlayerNickName = roleName;
                            }
                            if (roleLevel != null && !roleLevel.equals("")) {
                                mRoleLevel = roleLevel;
                            }

                        }
                    } catch (Exception e) {
                        doCallback(activity, gHomeCallback, -10869612, Constants.getErrorMsg(-10869612), params);
                        return;
                    }

                    // The merged cache, not the raw JSON, is uploaded, so a report carrying only
                    // roleLevel still sends the previously cached ids and names.
                    playerInfo.mPlayerId = mPlayerId;
                    playerInfo.mServerName = mServerName;
                    playerInfo.mServerId = mServerId;
                    playerInfo.mPlayerNickName = mPlayerNickName;
                    playerInfo.mGameLevel = mRoleLevel;

                    // 玩法
                    if (submitType != null && !submitType.equals("")) {
                        if (submitType.equals("enterServer")) {
                            playerInfo.mType = 100;
                        } else if (submitType.equals("createRole")) {
                            playerInfo.mType = 102;
                        } else if (submitType.equals("levelUp")) {
                            playerInfo.mType = 101;
                        } else {
                            playerInfo.mType = 100;
                        }
                    }

                    // Upload code 0 reports success; any other code reports -10869612.
                    mIGPApi.uploadPlayerInfo(playerInfo, new IGPUploadPlayerInfoObsv() {
                        @Override
                        public void onUploadFinish(GPUploadPlayerInfoResult result) {
                            if (result.mResultCode == 0) {
                                doCallback(activity, gHomeCallback, 0, "", params);
                            } else {
                                doCallback(activity, gHomeCallback, -10869612, Constants.getErrorMsg(-10869612), params);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON in data fails inside the JSONObject constructor, before any
                    // cache field has been changed.
                    doCallback(activity, gHomeCallback, -10869612, Constants.getErrorMsg(-10869612), params);
                }
                break;
            case 1005:
                // Exit result 1 reports 0 and result 6 reports -10869613; any other result code
                // produces no callback at all.
                mIGPApi.exit(new IGPExitObsv() {
                    @Override
                    public void onExitFinish(GPExitResult exitResult) {
                        int resultCode = exitResult.mResultCode;
                        switch (resultCode) {
                            case 1:
                                doCallback(activity, gHomeCallback, 0, "", params);
                                break;
                            case 6:
                                doCallback(activity, gHomeCallback, -10869613, "", params);
                                break;
                        }
                    }
                });
                break;
            default:
                // Request codes other than 1003 and 1005 are rejected with -10869613.
                doCallback(activity, gHomeCallback, -10869613, Constants.getErrorMsg(-10869613), params);
                break;
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(activity, requestCode, resultCode, intent);
        // Each result goes to the SDK after the base class has handled it; this call also needs
        // mIGPApi to be set.
        mIGPApi.onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * 切换账号
     *
     * @param activity         .
     * @param gHomeCallback   .切换账号返回:extData 的key:game_uin(游戏内uin)  token
     */
    @Override
    public void switchAccount(final Activity activity, final IGHomeApi.Callback gHomeCallback) {
        LogDebugger.println("GHome.switchAccount() -> ");
        // Base-class account state is cleared before reLogin starts; the result is mapped exactly
        // as in channelLoginUI, only with a different success message.
        forgetAccount();
        mIGPApi.reLogin(activity, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult userResult) {
                int errCode = userResult.mErrCode;
                if (errCode == 0) {
                    String token = GPApiFactory.getGPApi().getLoginToken();
                    String game_uin = GPApiFactory.getGPApi().getLoginUin();

                    Map<String, String> data = new HashMap<>();
                    data.put("token", token);
                    data.put("game_uin", game_uin);
                    doCallback(activity, gHomeCallback, 0, "切换账号成功", data);
                } else {
                    doCallback(activity, gHomeCallback, -10869608, Constants.getErrorMsg(-10869608), EMPTY_MAP);
                }
            }
        });

    }

    @Override
    protected String getLoginUrl() {
        // Both URLs are Config.DOMAIN followed by a fixed path, so changing the domain moves login
        // and order requests together.
        return Config.DOMAIN + LOGIN_URL;
    }

    @Override
    protected String getOrderUrl() {
        return Config.DOMAIN + PAY_ORDER_URL;
    }

    @Override
    public String getChannelCode() {
        return CHANNEL_MARKET_CODE;
    }

    @Override
    protected String getChannelKey() {
        return GHOME_KEY;
    }

    @Override
    protected String getChannelSDKVersion() {
        return CHANNEL_SDK_VERSION;
    }

    @Override
    protected String getGalmeRaVersion() {
        // Reports the constant from Version, not CHANNEL_SDK_VERSION, which getChannelSDKVersion
        // returns instead.
        return Version.VERSION;
    }

}
