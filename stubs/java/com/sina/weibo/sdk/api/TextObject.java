/*
 * Stand-in for com.sina.weibo.sdk.api.TextObject of the Sina Weibo SDK (no registry serves it):
 * the text of a Weibo share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
