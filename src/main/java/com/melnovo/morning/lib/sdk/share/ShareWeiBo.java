/*
 * Weibo counterpart to the WeChat sharer, reached through one lazily created instance; its setup
 * and share methods are empty, so calling them has no effect.
 */
package com.melnovo.morning.lib.sdk.share;

import android.content.Context;

/**
 * 微博分享
 */
public class ShareWeiBo extends SharePlatform {

	/**微博分享实例对象*/
	private static ShareWeiBo instance = null;
	
	@Override
	public void initShareApp(Context context, String appID) {
	}
	
	/**
	 * 得到ShareWeiBo的唯一实例对象
	 * @return ShareWeiBo实例
	 */
	public static ShareWeiBo getInstance(){
		if(instance == null){
			instance = new ShareWeiBo();
		}
		return instance;
	}
	
	@Override
	public void shareImgAndText(String title, String imagePath, String desc) {
	}

}
