/*
 * Base class for request events; onSuccess and onFailure must be implemented, and the other events
 * do nothing by default.
 */
package com.nornetia.gameplus.upgradeutil.http.callback;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;

/**
 * Events of one request, called on the main thread.
 */
public abstract class RequestCallBack<T>
{
	public void onStart()
	{
	}

	/**
	 * HttpUtils.download passes -1 as total when the length is unknown, and isUploading as false.
	 */
	public void onLoading(long total, long current, boolean isUploading)
	{
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onStopped()
	{
	}
}
