package com.velrizo.gshare.util.glog;

/**
 * The share target picked, logged as button_id and button_name.
 */
public enum GShareButton
{
	WECHAT(1, "微信好友"),
	WECHAT_CIRCLE(2, "微信朋友圈"),
	QQ(3, "QQ好友"),
	QZONE(4, "QQ空间"),
	SINA(5, "新浪微博"),
	PANEL(6, "分享面板");

	public final int id;
	public final String name;

	GShareButton(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
