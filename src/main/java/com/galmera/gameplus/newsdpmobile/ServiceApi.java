/*
 * Builds GET URLs for login, SMS and agreement endpoints of an authentication service and sends
 * them through HttpClient, which delivers a typed result to an ObjectCallbackImp. Most methods
 * first check initFlag, pass string arguments through EncoderUtil.encode, then append a shared set
 * of query parameters via appendCommonParams, which reads the static appId and areaId. That static
 * state is process-wide: setAppId and setareaId should run before requests that need those values,
 * and destroy clears both and blocks later calls until setAppId runs again. logout and
 * getAgreementContentNew skip appendCommonParams, and getAgreementContentNew ignores initFlag.
 */
package com.galmera.gameplus.newsdpmobile;

import android.app.Activity;
import android.util.Log;

import com.galmera.gameplus.Version;
import com.galmera.gameplus.impl.bean.GetAgreementVersionAContent;
import com.galmera.gameplus.model.sdp.LoginResult;
import com.galmera.gameplus.model.sdp.LogoutResult;
import com.galmera.gameplus.model.sdp.PhoneTicketResult;
import com.galmera.gameplus.model.sdp.SendPhoneCheckCodeResult;
import com.galmera.gameplus.model.sdp.SendSmsResult;
import com.galmera.gameplus.network.RequestConstant;
import com.galmera.gameplus.network.sdp.HttpClient;
import com.galmera.gameplus.network.sdp.ObjectCallbackImp;
import com.galmera.gameplus.network.sdp.ServiceException;
import com.galmera.gameplus.utils.EncoderUtil;
import com.galmera.gameplus.utils.ManifestUtil;

public class ServiceApi {

    /**
     * Shared by all calls; appendCommonParams adds it to every URL it builds.
     */
    private static String appId;
    /**
     * Optional: appendCommonParams adds areaId only while it is non-null.
     */
    private static String areaId;
    /**
     * Starts true, so requests work before any setup; destroy sets it false and setAppId sets it
     * true again. While it is false, every request method except getAgreementContentNew fails
     * early with a fixed ServiceException code.
     */
    private static boolean initFlag = true;

    /**
     * Also re-enables requests after destroy, because it resets initFlag.
     */
    public static void setAppId(String appId) {
        ServiceApi.appId = appId;
        ServiceApi.initFlag = true;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setareaId(String areaId) {
        ServiceApi.areaId = areaId;
    }

    public static String getareaId() {
        return areaId;
    }

    /**
     * After this, request methods report failure without sending anything until setAppId is called
     * again.
     */
    public static void destroy() {
        appId = null;
        areaId = null;
        initFlag = false;
    }

    /**
     * 公共接口参数
     */
    private static String appendCommonParams(String url) {
        // Adds the fixed client parameters after the given URL. A URL that already holds a
        // key=value pair gets an extra & first. For getChallenge, the input ends in ? with no =,
        // so nothing extra is added and the suffix starts right after it with &areaId= or &appId=.
        // Apart from areaId, appId and Version.VERSION, the appended values are constants.
        StringBuilder suffix = new StringBuilder();
        suffix.append(url);
        if (url.contains("=")) {
            suffix.append("&");
        }
        if (areaId != null)
            suffix.append("&areaId=" + areaId);
        suffix.append("&appId=" + appId)
                .append("&productVersion=" + Version.VERSION)
                .append("&locale=" + "zh_CN")
                .append("&productId=" + "19")
                .append("&frameType=" + "4")
                .append("&endpointOS=" + "4")
                .append("&authenSource=" + "3")
                .append("&serviceUrl=" + "www.portal.example");
        return suffix.toString();
    }

    /**
     * 静态口令登录
     *
     * @param inputUserId 手机号/Email/账号
     * @param password    密码
     * @param mac         MAC地址
     */
    public static void staticLogin(String inputUserId, String password, String mac, ObjectCallbackImp<LoginResult> cb) {
        // Returning right after onFailure keeps the request from being sent while disabled; the
        // callback gets null data.
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // User id, password and MAC go into the query with the fixed flags shown, including
        // autoLoginKeepTime=30; each string passes through EncoderUtil.encode first.
        String url = appendCommonParams(String.format("%s?inputUserId=%s&password=%s&encryptFlag=0&checkCodeFlag=0&autoLoginFlag=1&mac=%s&autoLoginKeepTime=30",
                "http://cas.portal.example/authen/staticLogin.json",
                EncoderUtil.encode(inputUserId),
                EncoderUtil.encode(password),
                EncoderUtil.encode(mac)));
        HttpClient.get(url, cb);
    }

    /**
     * 自动登录
     *
     * @param autoLoginSessionKey 自动登录SessionKey
     */
    public static void autoLogin(String autoLoginSessionKey, ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Only the session key varies; the common parameters supply the app and area context.
        String url = appendCommonParams(String.format("%s?autoLoginSessionKey=%s",
                "http://cas.portal.example/authen/autoLogin.json",
                EncoderUtil.encode(autoLoginSessionKey)));
        HttpClient.get(url, cb);
    }

    /**
     * 校验码登陆接口
     *
     * @param guid     guid
     * @param code     用户输入的验证码
     */
    public static void checkCodeLogin(String guid, String code, ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // The user's code is sent under the password key, alongside the guid.
        String url = appendCommonParams(String.format("%s?guid=%s&password=%s",
                "http://cas.portal.example/authen/checkCodeLogin.json",
                EncoderUtil.encode(guid),
                EncoderUtil.encode(code)));
        HttpClient.get(url, cb);
    }

    /**
     * 获取随机码
     */
    public static void getChallenge(ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // No endpoint-specific parameters: the URL ends in ?, and the query consists only of the
        // common parameters.
        String url = appendCommonParams(String.format("%s?", "http://cas.portal.example/authen/getChallenge.json"));
        HttpClient.get(url, cb);
    }

    /**
     * 动态口令登录
     *
     * @param inputUserId        动态公钥用户ID
     * @param credentialType     凭证类型
     * @param password           密码
     */
    public static void dynamicLogin(String inputUserId, int credentialType, String password, ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // inputUserId is sent under the guid key; credentialType is an int formatted with %d under
        // loginType without encoding, so 2 becomes loginType=2.
        String url = appendCommonParams(String.format("%s?guid=%s&loginType=%d&password=%s&encryptFlag=0",
                "http://cas.portal.example/authen/dynamicLogin.json",
                EncoderUtil.encode(inputUserId),
                credentialType,
                EncoderUtil.encode(password)));
        HttpClient.get(url, cb);
    }

    /**
     * 获取登录id
     *
     */
    public static void GetGuid(ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // generateDynamicKey is fixed at 0; the result is parsed as a LoginResult.
        String url = appendCommonParams(String.format("%s?generateDynamicKey=0", "http://cas.portal.example/authen/getGuid"));
        HttpClient.get(url, cb);
    }

    /**
     * 第三方登陆接口
     *
     * @param guid
     * @param companyId
     * @param token
     * @param cb
     */
    public static void thirdPartyLogin(String guid, String companyId, String token, ObjectCallbackImp<LoginResult> cb) {
        Log.d("ServiceApi","thirdPartyLogin ");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Requests auto-login with keep time 30, as staticLogin does, for the given company and
        // token.
        String url = appendCommonParams(String.format("%s?guid=%s&companyId=%s&token=%s&autoLoginFlag=1&autoLoginKeepTime=30",
                "http://cas.portal.example/authen/thirdpartylogin",
                EncoderUtil.encode(guid),
                EncoderUtil.encode(companyId),
                EncoderUtil.encode(token)));
        HttpClient.get(url, cb);
    }

    /**
     * 防沉迷登录接口
     */
    public static void fcmLogin(String tgt, String realName, String idCard, String email, ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Real name, ID card and email are sent with the tgt, each encoded.
        String url = appendCommonParams(String.format("%s?tgt=%s&realName=%s&idCard=%s&email=%s",
                "http://cas.portal.example/authen/fcmLogin.json",
                EncoderUtil.encode(tgt),
                EncoderUtil.encode(realName),
                EncoderUtil.encode(idCard),
                EncoderUtil.encode(email)));
        HttpClient.get(url, cb);
    }

    /**
     * SSO登录接口
     *
     * @param tgt  票据
     * @param guid
     */
    public static void ssoLogin(String tgt, String guid, ObjectCallbackImp<LoginResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Exchanges a tgt and guid pair for a LoginResult; both are encoded.
        String url = appendCommonParams(String.format("%s?tgt=%s&guid=%s",
                "http://cas.portal.example/authen/ssoLogin.json",
                EncoderUtil.encode(tgt),
                EncoderUtil.encode(guid)));
        HttpClient.get(url, cb);
    }

    /**
     * ticket登录接口
     *
     * @param ticket
     * @param deviceId
     */
    public static void ticketLogin(String ticket, String areaId, String deviceId, String packageName, String appSign, ObjectCallbackImp<LoginResult> cb) {
        // The areaId argument appears only in this log line; the query takes areaId from the
        // static field inside appendCommonParams.
        Log.d("ServiceApi","ticketLogin, areaId="+areaId+",deviceId="+deviceId+",packageName="+packageName+",appSign="+appSign);
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // deviceId, packageName and appSign are encoded and sent with the ticket.
        String url = String.format("%s?ticket=%s&deviceId=%s&packageName=%s&appSign=%s",
                "http://cas.portal.example/authen/ticketLogin.json",
                EncoderUtil.encode(ticket),
                EncoderUtil.encode(deviceId),
                EncoderUtil.encode(packageName),
                EncoderUtil.encode(appSign));
        url = appendCommonParams(url + "&serviceUrl=" + "www.portal.example");
        HttpClient.get(url, cb);
    }

    /**
     * 注销接口
     *
     * @param tgt
     * @param cb
     */
    public static void logout(String tgt, String autoLoginSessionKey, ObjectCallbackImp<LogoutResult> cb) {
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Built without appendCommonParams, so no appId, areaId or client constants are sent; type
        // is fixed at 2.
        String url = String.format("%s?tgt=%s&autoLoginSessionKey=%s&type=2",
                "http://cas.portal.example/authen/logout.json",
                EncoderUtil.encode(tgt),
                EncoderUtil.encode(autoLoginSessionKey));
        // The result is parsed as LogoutResult under the same HttpClient rules.
        HttpClient.get(url, cb);
    }


    /**
     * 游客登录接口
     *
     * @param guid
     * @param companyId
     * @param deviceId
     * @param cb
     */
    public static void guestLogin(String guid, String companyId, String deviceId, ObjectCallbackImp<LoginResult> cb) {
        Log.d("ServiceApi","guestLogin");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // autoLoginFlag and autoLoginKeepTime are both 0 here, unlike the 1 and 30 used by
        // staticLogin and thirdPartyLogin.
        String url = appendCommonParams(String.format("%s?guid=%s&companyId=%s&deviceId=%s&autoLoginFlag=0&autoLoginKeepTime=0",
                "http://cas.portal.example/authen/guestLogin",
                EncoderUtil.encode(guid),
                EncoderUtil.encode(companyId),
                EncoderUtil.encode(deviceId)));
        HttpClient.get(url, cb);
        // Runs as soon as HttpClient.get returns, which is before any response, since the request
        // is asynchronous.
        Log.d("ServiceApi","guestLogin url="+url);
    }

    /**
     * 校验phoneTicket
     * @param phoneTicket
     * @param appId
     * @param cb
     */
    public static void verifyPhoneTicket(String phoneTicket, int appId, String deviceId, ObjectCallbackImp<PhoneTicketResult> cb) {
        Log.d("ServiceApi","verifyPhoneTicket");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // The int appId argument goes into the query through %s without encoding, separately from
        // the static appId that appendCommonParams adds.
        String url = appendCommonParams(String.format("%s?phoneTicket=%s&appId=%s&deviceId=%s",
                "http://cas.portal.example/authen/verifyPhoneTicket.json",
                EncoderUtil.encode(phoneTicket),
                appId, EncoderUtil.encode(deviceId)));
        HttpClient.get(url, cb);
    }

    /**
     * 根据phoneTicket登录
     * @param guid
     * @param sndaId
     * @param defaultAccount
     * @param cb
     */
    public static void phoneTicketLogin(String guid, String sndaId, int defaultAccount, ObjectCallbackImp<LoginResult> cb) {
        Log.d("ServiceApi","verifyPhoneTicket");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // defaultAccount is an int inserted through %s; guid and sndaId are encoded.
        String url = appendCommonParams(String.format("%s?guid=%s&sndaId=%s&defaultAccount=%s",
                "http://cas.portal.example/authen/phoneTicketLogin.json",
                EncoderUtil.encode(guid), EncoderUtil.encode(sndaId),defaultAccount));
        HttpClient.get(url, cb);
        Log.d("ServiceApi","verifyPhoneTicket url="+url);
    }

    /**
     * 根据手机号发送短信验证码
     *
     * @param inputUserId 手机号
     * @param deviceId deviceId
     * @param checkCodeSessionKey
     * @param imgCode 验证码
     * @param cb
     */
    public static void sendPhoneCheckCode(String inputUserId, String deviceId, String checkCodeSessionKey, String imgCode, ObjectCallbackImp<SendPhoneCheckCodeResult> cb) {
        Log.d("ServiceApi","sendPhoneCheckCode");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // The image code is sent as img_code together with its checkCodeSessionKey; type is fixed
        // at 3.
        String url = appendCommonParams(String.format("%s?inputUserId=%s&deviceId=%s&checkCodeSessionKey=%s&img_code=%s&type=3",
                "http://cas.portal.example/authen/sendPhoneCheckCode.json",
                EncoderUtil.encode(inputUserId),
                EncoderUtil.encode(deviceId),
                EncoderUtil.encode(checkCodeSessionKey),
                EncoderUtil.encode(imgCode)));
        HttpClient.get(url, cb);
        Log.d("ServiceApi","sendPhoneCheckCode url="+url);
    }

    /**
     * Same endpoint as sendSmsLogin, but without smsType.
     */
    public static void sendSms(String inputUserId, String smsSessionKey, ObjectCallbackImp<SendSmsResult> cb) {
        Log.d("ServiceApi","sendSms");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        String url = appendCommonParams(String.format("%s?inputUserId=%s&smsSessionKey=%s",
                "http://cas.portal.example/authen/sendSms.json",
                EncoderUtil.encode(inputUserId),
                EncoderUtil.encode(smsSessionKey)));
        HttpClient.get(url, cb);
        Log.d("ServiceApi","sendSms url="+url);
    }

    /**
     * 根据手机号发送短信登陆验证码
     *
     * @param inputUserId
     * @param smsSessionKey
     * @param cb
     */
    public static void sendSmsLogin(String inputUserId, String smsSessionKey, ObjectCallbackImp<SendSmsResult> cb) {
        Log.d("ServiceApi","sendSmsLogin");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Adds smsType=3 through %s; otherwise the same request as sendSms.
        String url = appendCommonParams(String.format("%s?inputUserId=%s&smsSessionKey=%s&smsType=%s",
                "http://cas.portal.example/authen/sendSms.json",
                EncoderUtil.encode(inputUserId),
                EncoderUtil.encode(smsSessionKey),3));
        HttpClient.get(url, cb);
        Log.d("ServiceApi","sendSms url="+url);
    }

    public static void checkSms(String checkCode, String smsSessionKey, ObjectCallbackImp<SendSmsResult> cb) {
        Log.d("ServiceApi","checkSms");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // Sends the code under checkCode, while sendsmsVerifyCheckCode uses lowercase checkcode on
        // its own endpoint.
        String url = appendCommonParams(String.format("%s?checkCode=%s&smsSessionKey=%s",
                "http://cas.portal.example/authen/checkSms.json",
                EncoderUtil.encode(checkCode),
                EncoderUtil.encode(smsSessionKey)));
        HttpClient.get(url, cb);
    }
    /**
     * Checks a code against the SMS session on a separate endpoint and returns a SendSmsResult.
     */
    public static void sendsmsVerifyCheckCode(String checkCode, String smsSessionKey, ObjectCallbackImp<SendSmsResult> cb) {
        Log.d("ServiceApi","sendsmsVerifyCheckCode");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        String url = appendCommonParams(String.format("%s?checkcode=%s&smsSessionKey=%s",
                "http://cas.portal.example/authen/sendsmsVerifyCheckCode.json",
                EncoderUtil.encode(checkCode),
                EncoderUtil.encode(smsSessionKey)));
        HttpClient.get(url, cb);
    }

    /**
     * 手机验证码登录
     * @param inputUserId 用户名
     * @param smsSessionKey smsSessionKey
     * @param deviceId 设备编号
     * @param checkCode 短信校验码
     * @param cb
     */
    public static void phoneCheckCodeLogin(String inputUserId, String smsSessionKey, String deviceId, String checkCode, ObjectCallbackImp<LoginResult> cb) {
        Log.d("ServiceApi","phoneCheckCodeLogin");
        if (!initFlag) {
            cb.onFailure(new ServiceException(-10869808), null);
            return;
        }
        // The format places the SMS code (checkCode) under password before deviceId, matching the
        // argument order below rather than the method's parameter order.
        String url = appendCommonParams(String.format("%s?inputUserId=%s&smsSessionKey=%s&password=%s&deviceId=%s",
                "http://cas.portal.example/authen/lsc/phoneCheckCodeLoginSms",
                EncoderUtil.encode(inputUserId),
                EncoderUtil.encode(smsSessionKey),
                EncoderUtil.encode(checkCode),
                EncoderUtil.encode(deviceId)));
        HttpClient.get(url, cb);
    }

    public static void getAgreementContentNew(Activity activity,String appId,String scene,String version, ObjectCallbackImp<GetAgreementVersionAContent> cb) {
        Log.d("ServiceApi","phoneCheckCodeLogin");
        // An Activity is needed to read the channel from the manifest; without one the call fails
        // with its own code and sends nothing. initFlag is not checked here.
        if (activity == null) {
            cb.onFailure(new ServiceException(-10869806), null);
            return;
        }
        // The base address comes from RequestConstant.getAgreementAll(), platform is fixed to
        // android, and the channel code is read through ManifestUtil.
        String url = RequestConstant.getAgreementAll() +
                "?appId=" + EncoderUtil.encode(appId) + "&scene=" + EncoderUtil.encode(scene) + "&channelCode=" + EncoderUtil.encode(ManifestUtil.getApplicationChannel(activity)) + "&platform=android&version=" + EncoderUtil.encode(version);
        // Uses the three-argument HttpClient.get, which goes through HttpUtil.getNoHead with
        // withChannelHeaders false.
        HttpClient.get(url, cb, false);
        Log.d("ServiceApi","getAgreementContentNew url="+url);
    }



}
