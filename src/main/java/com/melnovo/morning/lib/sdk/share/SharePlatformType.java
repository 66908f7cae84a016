/*
 * Integer codes for share targets, passed to setType to choose Weibo or one of the WeChat scenes.
 */
package com.melnovo.morning.lib.sdk.share;

/**
 * 分享的平台
 */
public class SharePlatformType {
	public static final int PLATFORM_TYPE_WEIBO= 0;//微博
    public static final int PLATFORM_TYPE_WX_TIMELINE= 1;//微信朋友圈
    public static final int PLATFORM_TYPE_WX_SESSION= 2;//微信会话
}
