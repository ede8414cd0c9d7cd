/*
 * Stand-in for com.sina.weibo.sdk.content.FileProvider of the Sina Weibo SDK (no registry serves
 * it): the SDK's own copy of the support library's FileProvider, declared by the app with the
 * authority <package>.fileprovider.
 */
package com.sina.weibo.sdk.content;

public class FileProvider extends android.support.v4.content.FileProvider {
}
