/*
 * Gathers the SDK's shared settings as static fields: service domains, identifiers, storage key
 * names, agreement scene names and a local directory. Final fields are fixed, while the non-final
 * ones start empty or with a default and can be reassigned at runtime, so every reader sees the
 * last value written. The directory fields are computed from external storage when the class first
 * loads.
 */
package com.galmera.gameplus.config;

import android.os.Environment;

import java.io.File;

/**
 * 常量管理类
 */
public class Config {

	/** Gplus根域名 */
	public static String DOMAIN = "https://game-portal.example";
	/** Gplus根域名 */
	public static String DOMAIN2 = "https://account-center.example";
	/** 区域ID */
	public static String AREA_ID = "";
	/** 基础功能版本 */
	public static String SDK_VERSION = "";
	/** 应用ID */
	public static String APP_ID = "";
	/** 推广ID */
	public static String PROMOTERID = "";
	/** 应用随机码 */
	public static String RANDOM_KEY = "";
	/** 游戏组ID */
	public static String GROUP_ID = "";
	/** 令牌 */
	public static String TOKEN = "";
	/** 广告等内容取值的组名称 */
	public static final String AD_INFO_GROUP_NAME = "storm";

	/** 本地目录名 */
	public static final String GAME_PLUS_ID = "GamePlus";
	/** 日志请求的地址 */
	public static final String GLOG_LOG_URL = "https://log-report.example/report/ge/app";
	/** 游戏引擎 */
	public static String GAME_ENGINE = "android";
	/** 客户端版本号 */
	public static String APP_VERSION = "";
	/** 渠道SDK版本号 */
	public static String CHANNEL_SDK_VERSION = "";
	/** 设备OAID */
	public static String DEVICE_OAID = "";

	/** 外部存储根目录 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/** 本地文件目录 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, GAME_PLUS_ID);
	/** 启动第三方登录界面的Activity */
	public static final String THIRD_LOGIN_ACTIVITY = "ThirdTicketLoginActivity";
	/** 启动第三方登录界面的Action */
	public static final String THIRD_LOGIN_ACTION = "ThirdTicketLoginActivity.ACTION";
	/** 本地用户信息存储键 */
	public static final String KEY_LOGIN_PHONE = "gl_phone";
	/**
	 * Names under which login data is saved; stored data is found only by these exact strings, so
	 * changing a value loses access to anything saved under the old one.
	 */
	public static final String KEY_LOGIN_TICKET = "gl_ticket";
	public static final String KEY_LOGIN_USERID = "gl_userid";
	public static final String KEY_LOGIN_SUB_NAME = "gl_subname";
	public static final String KEY_LOGIN_GUESTID = "gl_guestid";
	public static final String KEY_LOGIN_AUTOKEY = "gl_autokey";
	/**
	 * The plain agreement_version key and KEY_AGREEMENT_VERSION_NEW are separate entries, so a
	 * value saved under one is not read through the other.
	 */
	public static final String KEY_AGREEMENT_VERSION = "agreement_version";
	public static final String KEY_ERRORCODE_VERSION = "errorcode_version";
	/**
	 * The stored name differs from the constant's name; code must use the constant, as the literal
	 * string is what matches saved entries.
	 */
	public static final String KEY_LAST_LOGIN_SMALL_ACCOUNT = "gl_lastlogin_mallaccount";
	public static final String KEY_PRODUCT_DATA = "gl_productdata";
	public static final String KEY_AGREEMENT_REQUEST_SCENE = "agreement_status";
	/**
	 * Unlike the gl_ keys above, this key and the two below use their own constant name as the
	 * stored string.
	 */
	public static final String KEY_AGREEMENT_VERSION_NEW = "KEY_AGREEMENT_VERSION_NEW";

	public static final String KEY_ACTIVATOR_FLAG = "KEY_ACTIVATOR_FLAG";
	public static final String KEY_ACTIVATOR_DEVICE_INFO = "KEY_ACTIVATOR_DEVICE_INFO";

	// 隐私协议SharePreference key
	/**
	 * 最新隐私协议第一版本号
	 */
	public static final String KEY_AGREEMENT_FIRST_VERSION = "KEY_AGREEMENT_FIRST_VERSION";
	/**
	 * 最新隐私协议第二版本号
	 */
	public static final String KEY_AGREEMENT_SECOND_VERSION = "KEY_AGREEMENT_SECOND_VERSION";
	/**
	 * 隐私协议URL
	 */
	public static final String KEY_AGREEMENT_PRIVACY_URL = "KEY_AGREEMENT_PRIVACY_URL";
	/**
	 * 用户服务协议URL
	 */
	public static final String KEY_AGREEMENT_SERVICE_URL = "KEY_AGREEMENT_SERVICE_URL";
	/**
	 * 第一版本协议内容
	 */
	public static final String KEY_AGREEMENT_FIRST_CONTENT = "KEY_AGREEMENT_FIRST_CONTENT";
	/**
	 * 隐私协议内容
	 */
	public static final String KEY_AGREEMENT_PRIVACY_CONTENT = "KEY_AGREEMENT_PRIVACY_CONTENT";

	/**
	 * 第二版本协议内容
	 */
	public static final String KEY_AGREEMENT_SECOND_CONTENT = "KEY_AGREEMENT_SECOND_CONTENT";

	/**
	 * 用户协议内容
	 */
	public static final String KEY_AGREEMENT_SERVICE_CONTENT = "KEY_AGREEMENT_SERVICE_CONTENT";

	/**
	 * 是否勾选复选框
	 */
	public static final String KEY_AGREEMENT_CHECKBOX_SELECTED = "agreement_checkbox_selected";
	/*
	 * 隐私协议或用户协议是否被同意
	 */
	public static final String KEY_AGREEMENT_IS_AGREED = "agreement_is_agreed";

	/*
	 * 隐私协议启动场景(内容、安装、重进游戏、登出游戏)
	 */
	public static final String AGREEMENT_SCENE_INSTALL = "ghome_install";
	/**
	 * Each scene is a separate string value, so a stored or compared scene tells the install,
	 * reopen, content, logout and URL cases apart.
	 */
	public static final String AGREEMENT_SCENE_REOPEN = "ghome_reopen";
	public static final String AGREEMENT_SCENE_CONTENT = "agreement_content";
	public static final String AGREEMENT_SCENE_LOGOUT = "ghome_logout";
	public static final String AGREEMENT_SCENE_URL = "agreement_url";

	/** 保存InitRequest的请求信息 */
	public static final String KEY_INIT_DATA = "gl_initdata";
	/** 渠道ID */
	public static String GHUME_CHANNEL_ID = "";

	/**
	 * Starts empty and is not final, so it holds a value only after something assigns it.
	 */
	public static String GHUME_VERSION = "";
	/** 协议服务域名 */
	public static String DOMAIN_AGREEMENT = "https://agreement-service.example";
	/** 第三个服务域名 */
	public static String DOMAIN3 = "https://payment-gateway.example";
	/** 用户协议URL */
	public static String AGREEMENT_URL = "http://account-center.example/protocol/android/agreement.html";
	/** 协议文件名 */
	public static String agreement_filename = "SNDA_Agreement.html";
	/** 错误码文件名 */
	public static String errorCode_filename = "SNDA_ErrorCode";
	/**
	 * Defaults to true and, being non-final, can be switched off at runtime.
	 */
	public static boolean SHOW_AGREEMENT_DIALOG = true;

	/** 第一版协议内容 */
	public static String AGREEMENT_CONTENT_FIRST = "";
	/** 第二版协议内容 */
	public static String AGREEMENT_CONTENT_SECOND = "";
	/** 用户服务协议URL */
	public static String AGREEMENT_URL_SERVICE = "";
	/** 隐私协议URL */
	public static String AGREEMENT_URL_PRIVACY = "";
	/** 第三方登录类型 */
	public static String ThirdLoginType_GAPP = "woa";
	/**
	 * Held as the string "2", not a number, so comparisons against it must be string comparisons.
	 */
	public static String ThirdLoginType_AccAPP = "2";

	/**
	 * Starts with the same value as DOMAIN but is a separate field, so reassigning either leaves
	 * the other unchanged.
	 */
	public static String WEB_DOMAIN = "https://game-portal.example";

	/** 流程ID，请求上报共用的request_id，空时每次上报随机生成 */
	public static String FLOW_ID = "";
	/** 新浪微博回调地址 */
	public static String WEIBO_REDIRECTURL = "https://weibo-auth.example/oauth2/default.html";
	/** 新浪微博SDK是否已注册 */
	public static boolean WB_REGISTERED = false;
}
