/*
 * Stand-in for the mix SDK's login token (com.eagle.mixsdk.sdk.verify.EagleToken): the SDK user id
 * (the stand-in account's openID) and a numeric user id.
 */
package com.eagle.mixsdk.sdk.verify;

public class EagleToken {
    private final String sdkUserID;
    private final int userID;

    public EagleToken(String sdkUserID, int userID) {
        this.sdkUserID = sdkUserID;
        this.userID = userID;
    }

    public String getSdkUserID() { return sdkUserID; }

    public int getUserID() { return userID; }
}
