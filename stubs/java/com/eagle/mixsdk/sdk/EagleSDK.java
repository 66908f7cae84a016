/*
 * Stand-in for the mix SDK (com.eagle.mixsdk.sdk.EagleSDK): app id and channels from the pool SDK
 * config (Eagle_APPID, channel, subChannel, extChannel); the token of the account the PoolSdkHelper
 * stand-in signed in, null before login and after logout.
 */
package com.eagle.mixsdk.sdk;

import com.eagle.mixsdk.sdk.verify.EagleToken;
import com.gzpublic.app.sdk.framework.PoolSdkConfig;

public class EagleSDK {
    private static final EagleSDK instance = new EagleSDK();

    private EagleToken uToken = null;

    public static EagleSDK getInstance() {
        return instance;
    }

    // 配置未读取时为0
    private static int intOf(String key) {
        String v = PoolSdkConfig.getConfigByKey(key);
        return v == null ? 0 : Integer.parseInt(v.trim());
    }

    public int getAppID() { return intOf("Eagle_APPID"); }

    public int getCurrChannel() { return intOf("channel"); }

    public int getSubChannel() { return intOf("subChannel"); }

    public String getExtChannel() {
        String v = PoolSdkConfig.getConfigByKey("extChannel");
        return v == null ? "" : v;
    }

    public EagleToken getUToken() { return uToken; }

    // set by the PoolSdkHelper stand-in on login (null on logout)
    public void setUToken(EagleToken token) { uToken = token; }
}
