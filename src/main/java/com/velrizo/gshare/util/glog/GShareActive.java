package com.velrizo.gshare.util.glog;

/**
 * What a gshare_event records, logged as active_id.
 */
public enum GShareActive
{
	SHARE_SDK(1, "share_sdk"),
	SHARE_SYS(2, "share_sys"),
	SHARE_RESULT(3, "share_result");

	public final int id;
	public final String name;

	GShareActive(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
