/*
 * Reports how many pixels the display cutout takes from the top of an activity's window, using the
 * cutout's top safe inset. It returns 0 before Android 9, when there is no cutout, or when the
 * window insets are not available yet.
 */
package com.melnovo.morning.lib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏工具类
 */
public class NotchScreenUtil {

	/**
	 * 获取刘海高度(px)，Android 9.0以下或没有刘海返回0
	 */
	public static int getNotchHeight(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Root insets are null while the decor view is not attached to a window, so calling
			// this too early returns 0.
			WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
			if (insets != null) {
				DisplayCutout cutout = insets.getDisplayCutout();
				if (cutout != null) {
					return cutout.getSafeInsetTop();
				}
			}
		}
		return 0;
	}
}
