// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** mResultCode: 0 uploaded, 1 rejected. */
public class GPUploadPlayerInfoResult {
    public int mResultCode;
}
