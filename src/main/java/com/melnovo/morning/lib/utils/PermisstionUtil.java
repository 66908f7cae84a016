/*
 * Runs Android runtime permission requests and reports the outcome for each request code.
 * requestPermissions answers granted at once when every permission is already held, or when the OS
 * predates runtime permissions. Otherwise it stores the callback under the request code, may show
 * an explanation tip, and asks the system only for the missing permissions. The activity must
 * forward its onRequestPermissionsResult here, where the stored callback is looked up, removed and
 * called with granted or denied exactly once.
 */
package com.melnovo.morning.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请工具类
 * 结果由Activity.onRequestPermissionsResult转给本类的onRequestPermissionsResult
 */
public class PermisstionUtil {

	public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
	public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	public static final String[] CAMERA = {Manifest.permission.CAMERA};

	// 每个requestCode对应的回调，同一requestCode后申请的覆盖先申请的
	private static SparseArray<OnPermissionResult> listeners = new SparseArray<OnPermissionResult>();

	public interface OnPermissionResult {
		void granted(int requestCode);

		void denied(int requestCode);
	}

	/**
	 * 申请权限，全部已授予时立即回调granted
	 * @param explainMessage 系统认为需要解释时提示给玩家
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode, String explainMessage, OnPermissionResult onPermissionResult) {
		// 6.0以下安装时已授予
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onPermissionResult.granted(requestCode);
			return;
		}
		List<String> deniedList = new ArrayList<String>();
		boolean needExplain = false;
		// Collects only the permissions not yet granted. needExplain becomes true when the system
		// says any of them warrants a rationale, typically after the player denied it once.
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				deniedList.add(permission);
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					needExplain = true;
				}
			}
		}
		if (deniedList.isEmpty()) {
			onPermissionResult.granted(requestCode);
			return;
		}
		listeners.put(requestCode, onPermissionResult);
		// The tip is shown just before the system dialog and only when an explainMessage was
		// given; the request goes ahead either way.
		if (needExplain && !TextUtils.isEmpty(explainMessage)) {
			GameTips.show(explainMessage);
		}
		// Only the missing permissions are requested, so grantResults covers just those.
		activity.requestPermissions(deniedList.toArray(new String[deniedList.size()]), requestCode);
	}

	/**
	 * 权限申请结果，全部允许回调granted，否则(包括取消)回调denied
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		OnPermissionResult listener = listeners.get(requestCode);
		if (listener == null) {
			return;
		}
		// Removing the callback first means each stored callback fires once; an unknown or
		// repeated requestCode is ignored.
		listeners.remove(requestCode);
		// An empty result, which is what a cancelled request delivers, counts as denied. Example:
		// [GRANTED, DENIED] gives denied.
		boolean allGranted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
			}
		}
		if (allGranted) {
			listener.granted(requestCode);
		} else {
			listener.denied(requestCode);
		}
	}
}
