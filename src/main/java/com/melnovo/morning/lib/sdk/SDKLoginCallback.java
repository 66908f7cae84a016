/*
 * Receives the login result Bundle, and requests to show a view by its ID.
 */
package com.melnovo.morning.lib.sdk;

import android.os.Bundle;

public interface SDKLoginCallback {

	/**
	 *
	 * @param result
	 *            登录结果数据,"result"为true/false,失败时"msg"为错误原因
	 */
	void onLoginResult(Bundle result);

	void onShowView(String viewID);
}
