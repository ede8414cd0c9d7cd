/*
 * Stand-in for com.sina.weibo.sdk.common.UiError of the Sina Weibo SDK (no registry serves it): an
 * error reported to a share callback.
 */
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
