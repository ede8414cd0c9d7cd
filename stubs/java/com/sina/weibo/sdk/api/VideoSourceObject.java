/*
 * Stand-in for com.sina.weibo.sdk.api.VideoSourceObject of the Sina Weibo SDK (no registry serves
 * it): the local video of a Weibo share.
 */
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
