/*
 * Holds the name/value pairs that HttpUtils.send form-encodes into the request body, kept in the
 * order they were added.
 */
package com.nornetia.gameplus.upgradeutil.http;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The form fields sent in a request body.
 */
public class RequestParams
{
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(List<NameValuePair> nameValuePairs)
	{
		// Appends the pairs; duplicates are kept.
		bodyParams.addAll(nameValuePairs);
	}

	public List<NameValuePair> getBodyParams()
	{
		return bodyParams;
	}
}
