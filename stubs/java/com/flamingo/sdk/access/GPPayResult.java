// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** mErrCode: 0 paid, 1 not paid. */
public class GPPayResult {
    public int mErrCode;
}
