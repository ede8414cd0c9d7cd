// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** mErrCode: 0 signed in, 1 failed. */
public class GPUserResult {
    public int mErrCode;
}
