/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolSdkHelper):
 * a plain sign-in service, not a rebuild. Init needs PoolSdkConfig's data and answers later, on the
 * main thread; login signs in a stand-in account (openID made on first login, kept until
 * logout/switchAccount) and sets the EagleSDK token; billing always answers unpaid. Everything is
 * logged under the tag "PoolSdk".
 */
package com.gzpublic.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.eagle.mixsdk.sdk.EagleSDK;
import com.eagle.mixsdk.sdk.verify.EagleToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class PoolSdkHelper {
    public static final String TAG = "PoolSdk";

    private static boolean inited = false;
    private static String openID = null;
    private static PoolLogoutListener logoutListener = null;

    // 初始化结果稍后在主线程回调, 与真实SDK一样
    public static void init(Activity activity, final PoolSDKCallBackListener listener) {
        inited = PoolSdkConfig.config != null;
        Log.i(TAG, "init " + (inited ? 11 : -11));
        final boolean success = inited;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (success) {
                    listener.poolSdkCallBack(11, "init success");
                } else {
                    listener.poolSdkCallBack(-11, "init failed: " + PoolSdkConfig.FILE + " not read");
                }
            }
        });
    }

    public static void login(String customParm, PoolLoginListener listener) {
        if (!inited) {
            Log.i(TAG, "login failed: not inited");
            listener.onLoginFailed("sdk not inited");
            return;
        }
        if (openID == null) {
            openID = UUID.randomUUID().toString().replace("-", "");
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((openID + timestamp).getBytes("UTF-8"));
            sign = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String userType = PoolSdkConfig.getConfigByKey("userType");
        EagleSDK.getInstance().setUToken(new EagleToken(openID, openID.hashCode() & 0x7fffffff));
        Log.i(TAG, "login userType=" + userType + " openID=" + openID + " timestamp=" + timestamp + " sign=" + sign);
        listener.onLoginSuccess(new PoolLoginInfo(userType, openID, timestamp, sign));
    }

    // 结束当前账号, 下次登录得到新的openID
    private static void endAccount(String how) {
        Log.i(TAG, how + " openID=" + openID);
        openID = null;
        EagleSDK.getInstance().setUToken(null);
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    public static void switchAccount(Activity activity) {
        endAccount("switchAccount");
    }

    public static void logout(Activity activity) {
        endAccount("logout");
    }

    public static void setLogoutCallback(PoolLogoutListener listener) {
        logoutListener = listener;
    }

    // 计费替身: 总是未支付
    public static void pay(PoolPayInfo payInfo, PoolPayListener listener) {
        Log.i(TAG, "pay " + payInfo + " unpaid");
        listener.onPayFailed("unpaid: billing stand-in", "-1");
    }

    public static void submitRoleData(PoolRoleInfo roleInfo, PoolRoleListener listener) {
        Log.i(TAG, "submitRoleData " + roleInfo);
        listener.onRoleDataSuccess("success");
    }

    private static boolean has(String key) {
        return "true".equals(PoolSdkConfig.getConfigByKey(key));
    }

    public static boolean hasSwitchAccount() { return has("hasSwitchAccount"); }

    public static boolean hasLogout() { return has("hasLogout"); }

    public static boolean hasExitDialog() { return has("hasExitDialog"); }

    public static boolean hasChannelCenter() { return has("hasChannelCenter"); }

    public static String getPlatformInfo(Context context) {
        return PoolSdkConfig.getConfigByKey("platformInfo");
    }

    public static void showExitDialog(PoolExitDialogListener listener) {
        Log.i(TAG, "showExitDialog 1");
        listener.onDialogResult(1, "exit");
    }

    public static void exitGame(PoolExitListener listener) {
        Log.i(TAG, "exitGame");
        listener.onExitGame();
    }

    public static void expansionInterface(String data, PoolExpansionListener listener) {
        Log.i(TAG, "expansionInterface " + data);
        listener.onSuccess("");
    }

    public static void openChannelCenter() {
        Log.i(TAG, "openChannelCenter");
    }

    // 生命周期: 替身不做任何事
    public static void onStart() {}
    public static void onResume() {}
    public static void onPause() {}
    public static void onStop() {}
    public static void onDestroy() {}
    public static void onRestart() {}
    public static void onNewIntent(Intent intent) {}
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public static void onConfigurationChanged(Configuration newConfig) {}
    public static void onRestoreInstanceState(Bundle savedInstanceState) {}
    public static void onSaveInstanceState(Bundle outState) {}
    public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {}
    public static void onWindowFocusChanged(boolean hasFocus) {}
}
