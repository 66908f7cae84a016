/*
 * Shares a local image with a title and description to WeChat through one lazily created instance.
 * initShareApp must run first to build the IWXAPI handle, otherwise shareImgAndText returns
 * without sending anything. setType stores the target scene in instance state, and every later
 * share uses it. A share checks that the file exists, wraps its path in an image message, attaches
 * a 150-pixel square thumbnail and sends the request.
 */
package com.melnovo.morning.lib.sdk.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享
 */
public class ShareWX extends SharePlatform {
	
	/**微信分享实例对象*/
	private static ShareWX instance = null;
	/**微信界面对象*/
	private IWXAPI apiApp = null;
	/**目标场景，设置分享到朋友圈还是好友*/
	private int wxTargetScene = SendMessageToWX.Req.WXSceneTimeline;

	@Override
	public void initShareApp(Context context, String appID) {
		// Only the first call creates the handle; later calls keep it, even if they pass another
		// appID.
		if(apiApp == null){
			apiApp = WXAPIFactory.createWXAPI(context, appID, false);
		}
	}

	@Override
	public void setType(int value) {
		// Codes other than timeline or session, such as the Weibo code 0, leave the current scene
		// unchanged, and the scene starts as timeline.
		if(value == SharePlatformType.PLATFORM_TYPE_WX_TIMELINE){
			wxTargetScene = SendMessageToWX.Req.WXSceneTimeline;
		}
		else if(value == SharePlatformType.PLATFORM_TYPE_WX_SESSION){
			wxTargetScene = SendMessageToWX.Req.WXSceneSession;
		}
	}
	/**
	 * 得到ShareWX的唯一实例对象
	 * @return ShareWX实例
	 */
	public static ShareWX getInstance(){
		if(instance == null){
			instance = new ShareWX();
		}
		
		return instance;
	}
	
	
	/*** 缩略图大小 150*/
	private static final int THUMB_SIZE = 150;
	

	@Override
	public void shareImgAndText(String title, String imagePath, String desc) {
		// When initShareApp has not run, nothing is sent and nothing is logged.
		if(apiApp == null){
			return;
		}
		
		//判断图形是否存在，不存在的话则不进行分享
		File file = new File(imagePath);
		if(!file.exists()){
			GameLog.logError("分享路径不存在:"+imagePath);
			return;
		}
			
	    WXImageObject imageObj = new WXImageObject();
	    imageObj.setImagePath(imagePath);
	 
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = imageObj;
	    msg.description = desc;
	    msg.title = title;
	 
	    Bitmap fitBmp = BitmapFactory.decodeFile(imagePath);
	    // The thumbnail is stretched to 150 by 150 whatever the source aspect ratio, so a 300x600
	    // image also becomes 150x150.
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(fitBmp, THUMB_SIZE, THUMB_SIZE, true);
	    //释放原图 (a 150x150 source comes back as the thumbnail itself)
	    if (thumbBmp != fitBmp) {
	    	fitBmp.recycle();
	    }
	    msg.thumbData = GameUtil.bmpToByteArray(thumbBmp, true);
	 
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.message = msg;
	    req.scene = wxTargetScene;
	    apiApp.sendReq(req);
	 
	
	}

}
