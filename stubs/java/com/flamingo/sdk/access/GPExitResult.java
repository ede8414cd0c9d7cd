// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** mResultCode: 1 the player quits the game. */
public class GPExitResult {
    public int mResultCode;
}
