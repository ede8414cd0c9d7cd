// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** Role data the game reports; mType 100 enter server, 101 level up, 102 create role. */
public class GPSDKPlayerInfo {
    public String mPlayerId;
    public String mServerName;
    public String mServerId;
    public String mPlayerNickName;
    public String mGameLevel;
    public int mType;
}
