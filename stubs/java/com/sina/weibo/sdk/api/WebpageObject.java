/*
 * Stand-in for com.sina.weibo.sdk.api.WebpageObject of the Sina Weibo SDK (no registry serves it):
 * the web page of a Weibo share.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
