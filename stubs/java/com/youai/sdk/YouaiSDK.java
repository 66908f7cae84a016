/*
 * Stand-in for the publisher's WeChat bridge (com.youai.sdk.YouaiSDK): only what the wxapi
 * activities read. Nothing sets weixinAppId or lastCallBack here; whoever starts a WeChat
 * login/pay sets them.
 */
package com.youai.sdk;

import android.content.Intent;

public class YouaiSDK {
    public static final int PAY_ACTION_CODE = 2;

    public static String weixinAppId = null;

    public static CallBack lastCallBack = null;

    public interface CallBack {
        /** code is null when the login was cancelled or refused. */
        void onLogin(String code);

        void onEventDispatch(int actionCode, Intent data);
    }
}
