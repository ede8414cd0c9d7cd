/*
 * Holds the HTTP method constants; HttpUtils.send sets the request method from the constant's
 * name.
 */
package com.nornetia.gameplus.upgradeutil.http.client;

public class HttpRequest
{
	public enum HttpMethod
	{
		POST
	}
}
