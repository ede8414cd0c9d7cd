/*
 * Pairs the HTTP status code with the result: the body text or the saved file.
 */
package com.nornetia.gameplus.upgradeutil.http;

public class ResponseInfo<T>
{
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result)
	{
		this.statusCode = statusCode;
		this.result = result;
	}
}
