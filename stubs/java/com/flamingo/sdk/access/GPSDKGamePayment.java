// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

import android.app.Activity;

/** One purchase as the game describes it. */
public class GPSDKGamePayment {
    public String mItemName;
    public String mPaymentDes;
    public float mItemPrice;
    public float mItemOrigPrice;
    public Activity mCurrentActivity;
    public int mItemCount;
    public String mSerialNumber;
    public String mItemId;
    public String mReserved;
    public String mPlayerId;
    public String mPlayerNickName;
    public String mServerId;
    public String mServerName;
    public float mRate;
}
