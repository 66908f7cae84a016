/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolLoginInfo):
 * what a login answers, filled by the PoolSdkHelper stand-in.
 */
package com.gzpublic.app.sdk.framework;

public class PoolLoginInfo {
    private final String userType, openID, timestamp, serverSign;

    PoolLoginInfo(String userType, String openID, String timestamp, String serverSign) {
        this.userType = userType;
        this.openID = openID;
        this.timestamp = timestamp;
        this.serverSign = serverSign;
    }

    public String getUserType() { return userType; }

    public String getOpenID() { return openID; }

    public String getTimestamp() { return timestamp; }

    public String getServerSign() { return serverSign; }
}
