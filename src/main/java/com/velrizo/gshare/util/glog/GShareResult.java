package com.velrizo.gshare.util.glog;

/**
 * The outcome of a share, logged as api_return_code.
 */
public enum GShareResult
{
	SUCCESS(0),
	CANCEL(1),
	FAILED(2);

	public final int code;

	GShareResult(int code)
	{
		this.code = code;
	}
}
