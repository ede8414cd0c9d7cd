/*
 * Keeps one static registry of share platform entries keyed by GSharePlatformType, filled once by
 * a static initializer with five entries, each carrying a display name and a related app name.
 * Callers read entries with getPlatform and supply credentials with setQQ, setSinaWB and
 * setWeixin. The setters change the shared entry objects in place, so an engine that later calls
 * getAppID or getAppKey sees the latest value. Credentials stay null until a setter runs.
 */
package com.velrizo.gshare;

import java.util.HashMap;
import java.util.Map;

public class GSharePlatformConfig
{
	/**
	 * Entry type with an app ID; both the QQ_PLATFORM and QZONE_PLATFORM entries use it, which is
	 * what lets setQQ cast both lookups to this class.
	 */
	public static class GShareQQPlatform extends GSharePlatform
	{
		private String m_strAppID = null;

		public GShareQQPlatform(GSharePlatformType platformType, String strPlatformName, String strRelatedAppName)
		{
			super(platformType, strPlatformName, strRelatedAppName);
		}

		public String getAppID()
		{
			return m_strAppID;
		}

		public void setAppID(String strAppID)
		{
			m_strAppID = strAppID;
		}
	}

	/**
	 * Base entry whose type is fixed at construction and whose two names have no setters, so after
	 * creation only the subclass credentials can change.
	 */
	public static class GSharePlatform
	{
		private final GSharePlatformType m_platformType;
		private String m_strPlatformName = null;
		private String m_strRelatedAppName = null;

		public GSharePlatform(GSharePlatformType platformType, String strPlatformName, String strRelatedAppName)
		{
			m_platformType = platformType;
			m_strPlatformName = strPlatformName;
			m_strRelatedAppName = strRelatedAppName;
		}

		public String getPlatformName()
		{
			return m_strPlatformName;
		}

		public GSharePlatformType getPlatformType()
		{
			return m_platformType;
		}

		public String getRelatedAppName()
		{
			return m_strRelatedAppName;
		}
	}

	public static class GShareSinaWBPlatform extends GSharePlatform
	{
		private String m_strAppKey = null;

		public GShareSinaWBPlatform(GSharePlatformType platformType, String strPlatformName, String strRelatedAppName)
		{
			super(platformType, strPlatformName, strRelatedAppName);
		}

		public String getAppKey()
		{
			return m_strAppKey;
		}

		public void setAppKey(String strAppKey)
		{
			m_strAppKey = strAppKey;
		}
	}

	public static class GShareWeiXinPlatform extends GSharePlatform
	{
		private String m_strAppID = null;

		public GShareWeiXinPlatform(GSharePlatformType platformType, String strPlatformName, String strRelatedAppName)
		{
			super(platformType, strPlatformName, strRelatedAppName);
		}

		public String getAppID()
		{
			return m_strAppID;
		}

		public void setAppID(String strAppID)
		{
			m_strAppID = strAppID;
		}
	}

	/**
	 * Holds only the five types added below and is never replaced after static initialization;
	 * lookups for any other type yield null.
	 */
	private static Map<GSharePlatformType, GSharePlatform> sm_mapShareConfigs;

	static
	{
		sm_mapShareConfigs = new HashMap<GSharePlatformType, GSharePlatform>();
		sm_mapShareConfigs.put(GSharePlatformType.WEIXIN_PLATFORM, new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_PLATFORM, "微信好友", "微信"));
		sm_mapShareConfigs.put(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, "微信朋友圈", "微信"));
		sm_mapShareConfigs.put(GSharePlatformType.QQ_PLATFORM, new GShareQQPlatform(GSharePlatformType.QQ_PLATFORM, "QQ好友", "腾讯QQ"));
		sm_mapShareConfigs.put(GSharePlatformType.QZONE_PLATFORM, new GShareQQPlatform(GSharePlatformType.QZONE_PLATFORM, "QQ空间", "QQ空间"));
		sm_mapShareConfigs.put(GSharePlatformType.SINA_WB_PLATFORM, new GShareSinaWBPlatform(GSharePlatformType.SINA_WB_PLATFORM, "新浪微博", "新浪微博"));
	}

	/**
	 * Returns the shared instance itself, so credentials set later are visible through it; returns
	 * null for a type that was not registered.
	 */
	public static GSharePlatform getPlatform(GSharePlatformType platformType)
	{
		return sm_mapShareConfigs.get(platformType);
	}

	/**
	 * One app ID is written to both the QQ and QZONE entries; each cast relies on the static
	 * initializer having stored a GShareQQPlatform under that key.
	 */
	public static void setQQ(String strAppID)
	{
		((GShareQQPlatform) sm_mapShareConfigs.get(GSharePlatformType.QQ_PLATFORM)).setAppID(strAppID);
		((GShareQQPlatform) sm_mapShareConfigs.get(GSharePlatformType.QZONE_PLATFORM)).setAppID(strAppID);
	}
	
	/**
	 * Only the SINA_WB_PLATFORM entry carries an app key, so it is the only entry updated.
	 */
	public static void setSinaWB(String strAppKey)
	{
		((GShareSinaWBPlatform) sm_mapShareConfigs.get(GSharePlatformType.SINA_WB_PLATFORM)).setAppKey(strAppKey);
	}

	/**
	 * Same pattern as setQQ: the ID goes to both the WEIXIN_PLATFORM and WEIXIN_CIRCLE_PLATFORM
	 * entries.
	 */
	public static void setWeixin(String strAppID)
	{
		((GShareWeiXinPlatform) sm_mapShareConfigs.get(GSharePlatformType.WEIXIN_PLATFORM)).setAppID(strAppID);
		((GShareWeiXinPlatform) sm_mapShareConfigs.get(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM)).setAppID(strAppID);
	}
}
