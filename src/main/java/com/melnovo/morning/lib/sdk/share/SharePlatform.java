package com.melnovo.morning.lib.sdk.share;

import android.content.Context;

/**
 * 分享平台
 */
public class SharePlatform {
	/**
	 * 设置要分享到的平台 会话或朋友圈
	 * @param value
	 */
	public void setType(int value){
		
	}
	
	/**
	 * 初始化分享的app
	 * @param context 上下文
	 * @param appID app的id
	 */
	public void initShareApp(Context context, String appID) {
		
	}
	
	/**
	 * 分享图形和文本
	 * @param title 标题
	 * @param imagePath 图形的路径
	 * @param desc 描述
	 */
	  public void shareImgAndText(String title, String imagePath, String desc){
		 
	 }
}
