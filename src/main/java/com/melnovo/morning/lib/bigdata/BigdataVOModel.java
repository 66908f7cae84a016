/*
 * Holds field-key lists for several analytics and error-log record layouts, plus a resolver that
 * turns one key into its value. getDatoForKey draws values from the running MainGameActivity
 * (channel, device and network details), from GameUtil (version, app and package name), from
 * SDKHelper (user type) or from constants. Keys it does not handle, and handled keys whose case
 * sets nothing, return the empty string. The arrays and the resolver are linked only by the key
 * names, so a key added to an array gets a value only if a matching case exists.
 */
package com.melnovo.morning.lib.bigdata;

import android.content.Context;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.utils.GameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BigdataVOModel {
    /**
     * A plain '|' character; String.split treats it as a regex operator, which is why the version
     * parsing escapes it.
     */
    public static String bigdataSpliceStr = "|";
    public static String bigdataProduct = "morning";
    /**
     * Neither entry has a case in getDatoForKey, so both resolve to the empty string.
     */
    public static String[] bigdataErrorLogKeys = new String[]{"long",""};
    /**观察者引导事件日志*/
    public static String[] bigdataViewGuideEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id",
            "player_id","ip","version","session_id","platform",
            "network_status","client_time","user_agent","model","manufacturer",
            "os_version","provider","network_type","mac","imei",
            "serial_num","android_id","idfa","resolution","total_mem",
            "available_mem","total_space","available_space","sdcard","total_sd_space",
            "available_sd_space","game_name","package_name","section_id","step_id",
            "status","step_point","extra"
    };
    /**观察者日志*/
    public static String[] bigdataViewEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id",
            "player_id","ip","version","session_id","platform",
            "network_status","status","client_time","event_id","view_name",
            "view_id","f1","f2","f3","f4","f5","f6","f7","f8","f9",
            "f10","extra"
    };

    /**
     * Error-log layout: product_code, product_version, server_type and server_name resolve to
     * fixed strings, while class_name, method_name, line_number, message and similar keys have no
     * case and come back empty.
     */
    public static String[] bigdataErrorMsgKeys = new String[]{
            "log_time","log_name","receiverTime","product_code","product_version",
            "server_type","server_name","machine_name","case_name","ip",
            "id","class_name","method_name","line_number","protocol",
            "version","message","player_id","device_id","account_id",
            "reg_channel_name","cur_channel_name","server_id","extra"
    };

    /**
     * The common header keys plus game and package name.
     */
    public static String[] bigdataOtherEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id",
            "player_id","ip","version","session_id","platform",
            "network_status","status","client_time","game_name","package_name","extra"
    };

    /**
     * The common header plus the device profile: identifiers, memory, internal and SD storage, and
     * screen size.
     */
    public static String[] bigdataOpenAppEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id",
            "player_id","ip","version","session_id","platform",
            "network_status","status","client_time",
            "user_agent","model","manufacturer",
            "os_version","provider","network_type","mac","imei",
            "serial_num","android_id","idfa","resolution","total_mem",
            "available_mem","total_space","available_space","sdcard","total_sd_space",
            "available_sd_space","game_name","package_name","extra"
    };

    /**
     * Short-key layout: gn, gamever, appid, chnuid and ram have cases, while action, uid, step,
     * desc, mark and rid resolve to the empty string.
     */
    public static String[] CloudLadderLoginAboutKeys = new String[]{
            "action","gn","uid","step","desc","mark",
            "gamever","appid","rid","chnuid","ram"
    };

    /**获取对应的需要上传的key值*/
    public static Object getDatoForKey(Context context, String key){
        // Default for every key the switch leaves alone; results are this String, a boxed Integer,
        // or whatever the activity getter returns.
        Object o = "";
        // The cast runs before the switch, so the context must be a MainGameActivity even for
        // constant keys; any other Context throws ClassCastException.
        MainGameActivity activity = (MainGameActivity) context;
        switch(key){
            case "event_type":
                break;
            case "server_id":
                break;
            case "channel":
                o = activity.getChannelId();
                break;
            case "device_id":
                o = activity.getUUID();
                break;
            case "account_id":
                break;
            case "player_id":
                break;
            case "ip":
                o = activity.getLocalIpAddress();
                break;
            case "version":
            case "version_name":
                // An empty stored game version falls back to the app's version name. Otherwise the
                // string is split on '|' and its second part goes through
                // GameUtil.getVersionNumber. For "A|B" this uses B, while gamever uses A.
                String versionStr = GameUtil.getCurrectGameVersion(context);
                if(versionStr.equals("")){
                    o = String.valueOf(activity.getAppVersionName());
                }else {
                    String[] versionArrays = versionStr.split("\\|");
                    versionStr = versionArrays[1];
                    o = String.valueOf(GameUtil.getVersionNumber(versionStr));
                }
                break;
            case "gamever":
                // Same source as version, but it takes the first part and falls back to the app
                // version code instead of the name.
                String gameVersionStr = GameUtil.getCurrectGameVersion(context);
                if(gameVersionStr.equals("")){
                    o = String.valueOf(activity.getAppVersionCode());
                }else {
                    String[] versionArrays = gameVersionStr.split("\\|");
                    gameVersionStr = versionArrays[0];
                    o = String.valueOf(GameUtil.getVersionNumber(gameVersionStr));
                }
                break;
            case "session_id":
                o = "";
                break;
            case "platform"://平台 ios android
                o = "android";
                break;
            case "network_status":
                // Boxed as Integer 1 or 0, not as a boolean.
                o = activity.isNetworkConnected(false)?1:0;
                break;
            case "server_time":
            case "log_time"://"yyyy-MM-dd HH:mm:ss"
                // A new formatter is made on each call, using the device's default time zone and
                // locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                o = formatter.format(new Date());
                break;
            case "user_agent":
                break;
            case "model"://设备机型
                o = activity.getDeviceModel();
                break;
            case "manufacturer"://设备厂商
                o = activity.getDeviceManufacturer();
                break;
            case "os_version"://设备系统版本
                o = activity.getDeviceSystemVersion();
                break;
            case "provider":
                o = activity.getProvidersName();
                break;
            case "network_type"://网络类型
                o = activity.getDeviceNetworkType();
                break;
            case "mac":
                o = activity.getDeviceMacAddress();
                break;
            case "imei":
                o = activity.getIMEI();
                break;
            case "serial_num":
                o = activity.getSimSerialNumber();
                break;
            case "android_id":
                o = activity.getAndroidID();
                break;
            case "idfa":
                o = "";
                break;
            case "resolution":
                o = activity.getScreenSize();
                break;
            case "total_mem":
                o = activity.getDeviceTotalMemorySize();
                break;
            case "available_mem":
                o = activity.getDeviceAvailableMemorySize();
                break;
            case "total_space":
                o = activity.getTotalInternalBlockSize();
                break;
            case "available_space":
                o = activity.getAvailableInternalBlockSize();
                break;
            case "sdcard":
                o = activity.isExistSDCard();
                break;
            case "total_sd_space":
                o = activity.getTotalSDCardBlockSize();
                break;
            case "available_sd_space":
                o = activity.getAvailableSDCardBlockSize();
                break;
            case "status":
                // Always the Integer 1.
                o = 1;
                break;
            case "user_type":
                o = SDKHelper.sdkUserType;
                break;
            case "product_code":
                o = "morning";
                break;
            case "product_version":
                o = "cn";
                break;
            case "server_type":
                o = "client";
                break;
            case "server_name":
                o = "android";
                break;
            case "machine_name":
                break;
            case "ram":
                // Same value as total_mem.
                o = activity.getDeviceTotalMemorySize();
                break;
            case "log_name":
                break;
            case "receiverTime":
                break;
            case "reg_channel_name":
                break;
            case "cur_channel_name":
                // Same value as channel, while reg_channel_name stays empty.
                o = activity.getChannelId();
                break;
            case "appid":
                o = activity.getAppID();
                break;
            case "chnuid":
                o = activity.getChnuid();
                break;
            case "gn":
                o = "zasn";
                break;
            case "game_name":
                o = GameUtil.getAppName(context);
                break;
            case "package_name":
                o = GameUtil.getPackageName(context);
                break;
        }
        return o;
    }
}
