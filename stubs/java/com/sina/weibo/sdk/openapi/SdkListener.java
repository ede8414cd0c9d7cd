/*
 * Stand-in for com.sina.weibo.sdk.openapi.SdkListener of the Sina Weibo SDK (no registry serves
 * it): the outcome of IWBAPI.registerApp.
 */
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
