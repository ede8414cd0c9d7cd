package com.galmera.gameplus.utils;

import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * Applies the system proxy setting (http.proxyHost / http.proxyPort / http.nonProxyHosts, as the
 * default ProxySelector reads them) to the SDK's HTTP clients. An HttpURLConnection (conn, url)
 * already takes its proxy from that ProxySelector when it connects; Apache's client needs its
 * routes planned by it.
 */
public class CheckNetWork {

	@SuppressWarnings("deprecation")
	public static void setAgent(HttpURLConnection conn, HttpClient httpClient, URL url) {
		if (httpClient instanceof DefaultHttpClient) {
			DefaultHttpClient client = (DefaultHttpClient) httpClient;
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		}
	}
}
