/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolSDKCallBackListener): init result listener.
 */
package com.gzpublic.app.sdk.framework;

public interface PoolSDKCallBackListener {
    void poolSdkCallBack(int resultCode, String msg);
}
