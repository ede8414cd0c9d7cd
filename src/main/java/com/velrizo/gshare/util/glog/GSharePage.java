package com.velrizo.gshare.util.glog;

/**
 * The kind of media shared, logged as page_id and page_name.
 */
public enum GSharePage
{
	WEB(1, "网页"),
	TEXT(2, "文本"),
	PIC(3, "图片"),
	AUDIO(4, "音频"),
	VIDEO(5, "视频"),
	UNKNOWN(0, "未知");

	public final int id;
	public final String name;

	GSharePage(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
