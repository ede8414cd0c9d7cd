package com.velrizo.gshare;

/**
 * The share targets. SDK_CHOOSE_PLATFORM lets the user pick one of the others in the share panel.
 */
public enum GSharePlatformType
{
	WEIXIN_PLATFORM,
	WEIXIN_CIRCLE_PLATFORM,
	QQ_PLATFORM,
	QZONE_PLATFORM,
	SINA_WB_PLATFORM,
	SDK_CHOOSE_PLATFORM
}
