/*
 * Static bridge between the game and a publishing SDK: it forwards init, login, logout, account
 * switching, payment, role data, exit and Activity lifecycle calls to PoolSdkHelper, and reads
 * channel and token data from EagleSDK. Results come back through SDKInitCallback,
 * SDKLoginCallback, SDKAccountCallback and SDKExitCallback, and login data is packed into a
 * Bundle. Static fields carry state between calls. Login records the open ID, the user type and
 * the exit flag; the exit dialog, getSdkExtStr, hasCustomerService and the logout listener later
 * read or clear them. sdkAccountCallback only hears of an open-ID change if setLogoutCallback
 * registered it before the login succeeded.
 */
package com.melnovo.morning.lib.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.eagle.mixsdk.sdk.EagleSDK;
import com.eagle.mixsdk.sdk.did.ThinkFlyUtils;
import com.eagle.mixsdk.sdk.platform.EaglePlatform;
import com.eagle.mixsdk.sdk.verify.EagleToken;
import com.gzpublic.app.sdk.framework.PoolExitDialogListener;
import com.gzpublic.app.sdk.framework.PoolExitListener;
import com.gzpublic.app.sdk.framework.PoolExpansionListener;
import com.gzpublic.app.sdk.framework.PoolLoginInfo;
import com.gzpublic.app.sdk.framework.PoolLoginListener;
import com.gzpublic.app.sdk.framework.PoolLogoutListener;
import com.gzpublic.app.sdk.framework.PoolPayInfo;
import com.gzpublic.app.sdk.framework.PoolPayListener;
import com.gzpublic.app.sdk.framework.PoolRoleInfo;
import com.gzpublic.app.sdk.framework.PoolRoleListener;
import com.gzpublic.app.sdk.framework.PoolSDKCallBackListener;
import com.gzpublic.app.sdk.framework.PoolSdkConfig;
import com.gzpublic.app.sdk.framework.PoolSdkHelper;
import com.melnovo.morning.lib.sdk.share.SharePlatform;
import com.melnovo.morning.lib.sdk.share.ShareWX;
import com.melnovo.morning.lib.sdk.share.ShareWeiBo;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;

import java.util.HashMap;
import java.util.Map;

public class SDKHelper {
    /**
     * Set by setLogoutCallback. Login calls it when a listed user type logs in with a different
     * open ID.
     */
    private static SDKAccountCallback sdkAccountCallback = null;

    /**
     * Open ID of the last successful login. It is null before any login and after the SDK logout
     * listener fires, which skips the change check in login.
     */
    private static String sdkOpenId = null;
    /**
     * Matched by isInUserTypeArray with exact string equality, so the order of entries doesn't
     * matter.
     */
    private static String[] userTypeArray = new String[] {"8", "12", "21","274"};//openID变化时需要注销的用户类型
    /**
     * User type of the last login. It stays empty until then, so getSdkExtStr and
     * hasCustomerService treat it as not "274".
     */
    public static String sdkUserType = "";

    /**
     * True when the last login reported user type "8". It makes the exit dialog finish the
     * activity and end the process instead of calling the exit callback.
     */
    private static boolean exitAppFor360 = false;

	/**
	 * Same as reportEvent, so it does nothing unless getBGalrifen finds the manifest flag set to
	 * "1".
	 */
	public static void callSdkEvent(final Activity mainActivity, Bundle bundle) {
        reportEvent(mainActivity, bundle);
    }


    public static String getAppID()
    {
        // String concatenation turns whatever getAppID returns into its text form.
        return  EagleSDK.getInstance().getAppID()+"";
    }

    /**
     * Returns 0 when the SDK offers neither action and 1 when it offers account switching only. It
     * returns 2 whenever logout exists, even if switching is also offered, because the second
     * check overrides the first.
     */
    public static int getSwitchAccountType(){
        int accountType = 0;
        if(PoolSdkHelper.hasSwitchAccount())
        {
            accountType = 1;
        }
        if(PoolSdkHelper.hasLogout())
        {
            accountType = 2;
        }
        return accountType;
    }


    /**
     * shareType 0 uses ShareWeiBo. Types 1 and 2 use ShareWX, with the type passed through. Any
     * other value shares nothing.
     */
    public static void share(Activity mainActivity, int shareType, String url, String title, String message, String imagePath) {
        SharePlatform sharePlatform = null;

        switch (shareType) {
            case 0:
                sharePlatform = ShareWeiBo.getInstance();
                break;

            case 1:
            case 2:
                sharePlatform = ShareWX.getInstance();
                sharePlatform.setType(shareType);
                break;

            default:
                break;
        }
        // Initialisation is repeated on every call, with the current activity and url, before the
        // image and text are shared.
        if (sharePlatform != null) {
            sharePlatform.initShareApp(mainActivity, url);
            sharePlatform.shareImgAndText(title, message, imagePath);
        }
    }

    /**
     * Does nothing unless getBGalrifen is true. context is cast to Activity, so a non-Activity
     * context throws ClassCastException. Resource events get an empty uniqueID, server visits also
     * copy resIP, and updates add loadResResult "true". Other event types report an empty map.
     */
    public static void reportEvent(Context context, Bundle bundle){

        if(!getBGalrifen(context))
            return;

        // event_type drives both the switch and the reported event name. A Java string switch
        // throws NullPointerException if the key is absent.
        String event_type = bundle.getString("event_type");
        Map<String, Object> map = new HashMap<String, Object>();

        switch (event_type) {
            case "onResourceUpdateStarted":
                map.put("uniqueID", "");
                break;
            case "onResourceLoadingRequested":
                map.put("uniqueID", "");
                break;
            case "onResourceServerVisitRequested":
                map.put("resIP", bundle.get("resIP"));
                map.put("uniqueID", "");
                break;
            case "onResourceUpdated":
                map.put("loadResResult", "true");
                map.put("uniqueID", "");
                break;
            case "onAppVersionCheckRequested":
                break;
            default:
                break;
        }
        EaglePlatform.getInstance().reportEvent((Activity)context, event_type, map);
    }
	
	
	  /**
	   * Returns "galrifen" plus the current channel only when manifest IS_USE_CHANNEL_ID is "1" and
	   * the channel is positive, e.g. 105 gives "galrifen105"; otherwise null, also when the lookup
	   * throws.
	   */
	  public static String getChannelId(Context context){
        try {
            String channelId = null;
            // 判断是否使用渠道id
            String useChannelIdStr = GameUtil.getManifestMeta(context, "IS_USE_CHANNEL_ID");
            //渠道id
            if (useChannelIdStr != null && useChannelIdStr.equals("1")) {
                int channelIdInt = EagleSDK.getInstance().getCurrChannel();
                if (channelIdInt > 0) {
                    channelId = "galrifen" + channelIdInt;
                }
            }
            return  channelId;
        } catch (Exception e) {
            return null;
        }
    }
	
	/**
	 * Hands data to the SDK expansion interface; the success result is ignored.
	 */
	public static void openCustomerService(String data)
    {
        PoolSdkHelper.expansionInterface(data, new PoolExpansionListener()
        {
            @Override
            public void onSuccess(String extParams)
            {
            }
        });
    }

    /**
     * Only an exact "1" in CLOUD_BXINGFEI_TYPE enables event reporting. A missing entry or any
     * other value disables it.
     */
    public static boolean getBGalrifen(Context context){
        String type = GameUtil.getManifestMeta(context, "CLOUD_BXINGFEI_TYPE");
        if(type!=null && type.equals("1")){
            return true;
        }else{
            return false;
        }
    }
    public static boolean hasChannelCenter() {
        return PoolSdkHelper.hasChannelCenter();
    }

    /**
     * True only after a login with user type "274"; before any login sdkUserType is empty.
     */
    public static boolean hasCustomerService() {
        return sdkUserType.equals("274");
}

    /**
     * For user type "274" it builds seven comma-separated fields: Eagle_APPID, current channel,
     * sub channel, extension channel, device ID, SDK user ID and chnuid. Empty values become
     * "none", or 32 zeros for the device ID. With no token and an empty extension channel the
     * result looks like "APPID,105,3,none,<device>,none,none". For any other user type every field
     * is "none".
     */
    public static String getSdkExtStr(Context context)
    {
        String sdk_ext = "none,none,none,none,none,none,none";

        if(sdkUserType.equals("274"))
        {
            String channelCode = EagleSDK.getInstance().getExtChannel();
            if( channelCode.isEmpty() ){
                channelCode = "none";
            }
            String phoneCode = ThinkFlyUtils.getDeviceID(context);
            if( phoneCode.isEmpty() ){
                phoneCode = "00000000000000000000000000000000";
            }

            EagleToken token = EagleSDK.getInstance().getUToken();
            String sdkUserID = "none";
            if( token != null ){
                sdkUserID = token.getSdkUserID();
            }
            // getChnuid returns an empty string when there is no token, and this step turns that
            // into "none".
            String chnuid = getChnuid();
            if( chnuid.isEmpty() || chnuid == "")//为空
                chnuid = "none";

            sdk_ext = new StringBuilder()
                    .append(PoolSdkConfig.getConfigByKey("Eagle_APPID"))
                    .append(",")
                    .append(EagleSDK.getInstance().getCurrChannel())
                    .append(",")
                    .append(EagleSDK.getInstance().getSubChannel())
                    .append(",")
                    .append(channelCode)
                    .append(",")
                    .append(phoneCode)
                    .append(",")
                    .append(sdkUserID)
                    .append(",")
                    .append(chnuid)
                    .toString();
        }

        return sdk_ext;
    }

    /**
     * The token's user ID as text, or an empty string when no token exists.
     */
    public static String getChnuid(){
        EagleToken token = EagleSDK.getInstance().getUToken();
        String chnuid = "";
        if(token!=null){
            chnuid = token.getUserID()+"";
        }
        return chnuid;
    }
	
	
    /**
     * If the SDK has no exit dialog, the game shows its own tips through onShowGameExitTips.
     * Otherwise only dialog result 1 acts: after a user type "8" login the activity finishes and
     * the process exits, and other logins get onExitApplication. Any other dialog ID is ignored.
     */
    public static void showExitDialog(final Activity mainActivity, final SDKExitCallback callback)
    {
        if (!PoolSdkHelper.hasExitDialog())
        {
            if(callback != null)
            {
                callback.onShowGameExitTips();
            }
            return ;
        }

        PoolSdkHelper.showExitDialog(new PoolExitDialogListener()
        {
            @Override
            public void onDialogResult(int dialogID, String result)
            {
                switch (dialogID)
                {
                    case 1:
                        if(exitAppFor360)
                        {
                            mainActivity.finish();
                            System.exit(0);//tips 360 退出需要 手动结束掉进程
                        }
                        else if(callback != null)
                        {
                            callback.onExitApplication();
                        }
                        break;

                    default:
                }
            }
        });
    }

    /**
     * Asks the SDK to exit; the exit notification is ignored.
     */
    public static void exitGame()
    {
        PoolSdkHelper.exitGame(new PoolExitListener()
        {
            @Override
            public void onExitGame()
            {}
        });
    }

    /**
     * Prefers SDK account switching over logout when both exist. onLogoutSuccess is called right
     * after the request, even when neither action is available, not when the SDK finishes.
     */
    public static void switchAccount(final Activity mainActivity, final SDKAccountCallback callback)
    {
        if (PoolSdkHelper.hasSwitchAccount())
        {
            PoolSdkHelper.switchAccount(mainActivity);
        }
        else if(PoolSdkHelper.hasLogout())
        {
            GameLog.logInfo("call logout()");
            PoolSdkHelper.logout(mainActivity);
        }

        if(callback != null)
        {
            callback.onLogoutSuccess();
        }
    }

    public static void openChannelCenter(Activity mainActivity)
    {
        PoolSdkHelper.openChannelCenter();
    }

    /**
     * Result code 11 reports success with hasBBS true, and -11 reports failure with the SDK
     * message; other codes are dropped. callback must be non-null, because both codes call it
     * directly.
     */
    public static void init(final Activity mainActivity, final SDKInitCallback callback)
    {
        // 初始化回调
        PoolSdkHelper.init(mainActivity, new PoolSDKCallBackListener()
        {
            @Override
            public void poolSdkCallBack(int resultCode, String msg)
            {
                switch (resultCode)
                {
                    // sdk初始化成功回调
                    case 11:
                        callback.onInitSuccess(true);
                        break;

                    // sdk初始化失败回调
                    case -11:
                        callback.onInitFailed(msg);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Linear scan calling equals on the argument, so a null user type throws NullPointerException.
     * For example, "21" gives true and "9" gives false.
     */
    public static boolean isInUserTypeArray(String targetUserType)
    {
        for (int i = 0; i < userTypeArray.length; i++)
        {
            if (targetUserType.equals(userTypeArray[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The SDK login is given an empty string. Failure yields result "false" and msg. Success
     * yields isPublicSDK "1", result "true", userType, openId, timestamp and serverSign.
     */
    public static void login(final Activity mainActivity, String customParm, final SDKLoginCallback callback)
    {
        PoolSdkHelper.login("", new PoolLoginListener()
        {
            // 登录失败
            @Override
            public void onLoginFailed(String error)
            {
                GameLog.logInfo("+++onLoginFailed" + error);

                Bundle bundle = new Bundle();
                bundle.putString("result", String.valueOf(false));
                bundle.putString("msg", error);

                if (callback != null)
                {
                    callback.onLoginResult(bundle);
                }
            }

            // 登录成功
            @Override
            public void onLoginSuccess(PoolLoginInfo loginInfo)
            {
                GameLog.logInfo("+++onLoginSuccess");

                // Both flags are taken from the new user type before sdkOpenId is overwritten, so
                // the comparison below still sees the previous login's open ID.
                boolean isInUserType = isInUserTypeArray(loginInfo.getUserType());
                exitAppFor360 = "8".equals(loginInfo.getUserType());

                //openID变化了 执行注销
                if (isInUserType && sdkOpenId != null && sdkAccountCallback != null && !sdkOpenId.equals(loginInfo.getOpenID())) {
                    sdkAccountCallback.onLogoutSuccess();
                }
                sdkOpenId = loginInfo.getOpenID();
                sdkUserType = loginInfo.getUserType();

                Bundle bundle = new Bundle();
                bundle.putString("isPublicSDK", "1"); // 是否是公共SDK
                bundle.putString("result", String.valueOf(true));
                bundle.putString("userType", loginInfo.getUserType());
                bundle.putString("openId", loginInfo.getOpenID());
                bundle.putString("timestamp", loginInfo.getTimestamp());
                bundle.putString("serverSign", loginInfo.getServerSign());

                if (callback != null)
                {
                    callback.onLoginResult(bundle);
                }
            }
        });
    }


    // 含event_type的数据作为事件上报,否则提交角色信息
    public static void submitRoleData(final Activity mainActivity, final Bundle bundle) {
        if(bundle.containsKey("event_type")){
            reportEvent(mainActivity, bundle);
            return;
        }

        PoolRoleInfo roleIno = new PoolRoleInfo();
        roleIno.setRoleID(bundle.getString("roleID"));
        roleIno.setRoleName(bundle.getString("roleName"));
        roleIno.setRoleLevel(bundle.getString("roleLevel"));
        roleIno.setRoleSex(bundle.getString("roleSex"));
        roleIno.setServerID(bundle.getString("serverID"));
        roleIno.setServerName(bundle.getString("serverName"));
        roleIno.setCallType(bundle.getString("callType"));
        roleIno.setCustom(bundle.getString("custom"));
        // createRoleTime must be a decimal string. Long.valueOf throws NumberFormatException
        // otherwise, before anything is submitted.
        roleIno.setRoleCTime(Long.valueOf(bundle.getString("createRoleTime")));
        roleIno.setPartyName(bundle.getString("partyName"));
        roleIno.setRoleType("");
        // Change time is sent in whole seconds since the epoch.
        roleIno.setRoleChangeTime(System.currentTimeMillis() / 1000);
        roleIno.setVipLevel(bundle.getString("vipLevel"));
        // Key mapping differs from the field names: gold feeds setDiamond and currencyName feeds
        // setMoneyType.
        roleIno.setDiamond(bundle.getString("gold"));
        roleIno.setMoneyType(bundle.getString("currencyName"));

        // 提交数据
        PoolSdkHelper.submitRoleData(roleIno, new PoolRoleListener() {
            @Override
            public void onRoleDataSuccess(String msg) {
                GameLog.logInfo("+++onRoleDataSuccess");
            }
        });
    }

    /**
     * Keys are case-sensitive and differ from submitRoleData: the server ID is read from
     * "serverId" here. Payment outcomes are only logged and nothing reaches the caller.
     */
    public static void pay(Activity mainActivity, final Bundle bundle)
    {
        // 支付信息类
        PoolPayInfo poolPayInfo = new PoolPayInfo();
        poolPayInfo.setAmount(bundle.getString("amount"));
        poolPayInfo.setRoleID(bundle.getString("roleID"));
        poolPayInfo.setRoleName(bundle.getString("roleName"));
        poolPayInfo.setRoleLevel(bundle.getString("roleLevel"));
        poolPayInfo.setServerID(bundle.getString("serverId"));
        poolPayInfo.setServerName(bundle.getString("serverName"));
        poolPayInfo.setProductID(bundle.getString("productID"));
        poolPayInfo.setProductName(bundle.getString("productName"));
        poolPayInfo.setProductDesc(bundle.getString("productDesc"));
        poolPayInfo.setExchange(bundle.getString("exchange"));
        poolPayInfo.setCustom(bundle.getString("custom"));

        GameLog.logInfo("amount:" + bundle.getString("amount") + " roleId:" + bundle.getString("roleID")
                + " roleName:" + bundle.getString("roleName") + " productID:" + bundle.getString("productID")
                + " custom" + bundle.getString("custom"));

        PoolSdkHelper.pay(poolPayInfo, new PoolPayListener()
        {
            @Override
            public void onPaySuccess(String msg)
            {
                GameLog.logInfo("+++ onPaySuccess:" + msg);
            }

            @Override
            public void onPayFailed(String msg, String code)
            {
                GameLog.logInfo("+++ onPayFailed" + code + " " + msg);
            }
        });
    }

    /**
     * Stores the callback for login's open-ID check. It also registers an SDK logout listener that
     * clears sdkOpenId before forwarding, so the next login is not treated as an account change.
     */
    public static void setLogoutCallback(final SDKAccountCallback callback) {
        sdkAccountCallback = callback;
        PoolSdkHelper.setLogoutCallback(new PoolLogoutListener()
        {
            @Override
            public void onLogoutSuccess()
            {
                sdkOpenId = null;
                if (callback != null)
                {
                    callback.onLogoutSuccess();
                }
            }
        });
    }

	/**
	 * The lifecycle hooks from here on forward only the event data to PoolSdkHelper; the activity
	 * argument is not passed on.
	 */
	public static void onNewIntent(Activity mainActivity, Intent intent) {
		PoolSdkHelper.onNewIntent(intent);
    }

    public static void onRestart(Activity mainActivity) {
		PoolSdkHelper.onRestart();
	}

    public static void onStart(Activity mainActivity) {
        PoolSdkHelper.onStart();
    }

	public static void onResume(Activity mainActivity) {
		PoolSdkHelper.onResume();
	}

	public static void onPause(Activity mainActivity) {
		PoolSdkHelper.onPause();
	}

    public static void onStop(Activity mainActivity) {
        PoolSdkHelper.onStop();
    }

    public static void onDestroy(Activity mainActivity) {
		PoolSdkHelper.onDestroy();
	}

    public static void onRequestPermissionsResult(Activity mainActivity, int requestCode, String[] permissions, int[] grantResults)
    {
    }

	public static void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
		PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
	}

    public static void onConfigurationChanged(Activity mainActivity, Configuration newConfig) {
		PoolSdkHelper.onConfigurationChanged(newConfig);
	}

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
		PoolSdkHelper.onRestoreInstanceState(savedInstanceState);
	}

    public static void onSaveInstanceState(Bundle outState) {
		PoolSdkHelper.onSaveInstanceState(outState);
	}

	public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		PoolSdkHelper.onWindowAttributesChanged(params);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		PoolSdkHelper.onWindowFocusChanged(hasFocus);
	}

}
