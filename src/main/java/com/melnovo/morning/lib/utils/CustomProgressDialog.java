/*
 * Builds, but does not show, a modal loading dialog. It inflates a layout whose resources are
 * looked up by type and name, starts the loading animation on its image and sets the message text.
 * It then wraps the layout in a styled Dialog that the caller must show and dismiss.
 */
package com.melnovo.morning.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义进度条
 */
public class CustomProgressDialog {
	
	/**
	 * 创建进度条实例对象
	 * @param context 上下文对象
	 * @param msg 显示的字符串信息
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		 
	    LayoutInflater inflater = LayoutInflater.from(context);
	    // The layout is inflated with no parent, so its root gets no layout params; the dialog
	    // supplies full-size params when the layout is set as its content.
	    View v = inflater.inflate(GameUtil.getResourcesId("layout", "morning_loading_dialog"), null);// 得到加载view
	    LinearLayout layout = v.findViewById(GameUtil.getResourcesId("id", "dhh_dialog_view"));// 加载布局
	    // 布局中的ImageView
	    ImageView spaceshipImage = v.findViewById(GameUtil.getResourcesId("id", "dhh_img"));
	    TextView tipTextView = v.findViewById(GameUtil.getResourcesId("id", "dhh_tipTextView"));// 提示文字
	    // 加载动画
	    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, GameUtil.getResourcesId("anim", "dhh_loading"));
	    // 使用ImageView显示动画
	    spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	    tipTextView.setText(msg);// 设置加载信息
	 
	    Dialog loadingDialog = new Dialog(context, GameUtil.getResourcesId("style", "dhh_loading_dialog"));// 创建自定义样式dialog
	 
	    // Because the back key cannot cancel it, the caller must dismiss the dialog itself once
	    // loading ends.
	    loadingDialog.setCancelable(false);// 不可以用“返回键”取消
	    loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
	    return loadingDialog;
	 
	}
}
