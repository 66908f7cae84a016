/*
 * Lets the game learn that the SDK account was switched or logged out.
 */
package com.melnovo.morning.lib.sdk;

public interface SDKAccountCallback {

    void onLogoutSuccess();//切换,登出成功
}
