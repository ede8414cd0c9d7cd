/*
 * Stand-in for com.tencent.tauth.IUiListener of the Tencent QQ open SDK (no registry serves it):
 * how a QQ share reports its result.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
