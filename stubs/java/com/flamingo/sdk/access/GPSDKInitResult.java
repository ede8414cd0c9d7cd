// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** mInitErrCode: 0 success, 1 network error, 2 appId/secret wrong, 3 game update required. */
public class GPSDKInitResult {
    public int mInitErrCode;
}
