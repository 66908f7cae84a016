/*
 * Keeps string and int values in the app's private preferences file, named after the package, and
 * adds "morning__" to every key first. It also clears the stored game version when the installed
 * app's version code is higher than the number stored at the start of that value.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
	
	public final static String KEY_GAME_VERSION = "GameVersion";// 游戏版本
	
	public static SharedPreferences getSharedPreferences(Context context) {
		// One file per package name in MODE_PRIVATE, so every helper here reads and writes the
		// same store.
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	private static String wrapKey(String key){
		// Every setter and getter passes its key through here, so "GameVersion" is stored as
		// "morning__GameVersion", and entries written without the prefix are not seen by these
		// helpers.
		return "morning__"+key;
	}
	
	/**
	 * 存储字符串
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(wrapKey(key), value);
		// commit() saves synchronously before returning, so a later get in the same process sees
		// the new value.
		editor.commit();
	}
	
	/**
	 * 存储整形
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setInt(Context context, String key, int value) {
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(wrapKey(key), value);
		editor.commit();
	}

	/**
	 * 从本地缓存读取数据
	 * 
	 * @param context
	 * @param key
	 */
	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getString(wrapKey(key), defaultValue);
	}
	
	/**
	 * 获取整型 
	 * @param context
	 * @param key
	 * @param defaultValue
	 */
	public static int getInt(Context context, String key,int defaultValue) {
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getInt(wrapKey(key), defaultValue);
	}
	
	/**
	 * 获取本地游戏版本 返回以 versionCode| 开头的内容
	 */
	public static String getCurrectGameVersion(Context context){
		// Gives an empty string when nothing has been stored, and readGameVersionInfo then skips
		// the comparison.
		return SharedPrefsUtil.getString(context, KEY_GAME_VERSION, "");
	}
	
	/**
	 * 读取版本信息
	 * @param context
	 */
	public static void readGameVersionInfo(Context context) {
		String versionContent = SharedPrefsUtil.getCurrectGameVersion(context);
		GameLog.logInfo("myAndroid.readGameVersionInfo 读取版本信息 versionContent="+versionContent); 
		if (versionContent.length() > 0) {
			// Uses the text before the first '|': "12|abc" gives 12. A non-numeric prefix makes
			// Integer.valueOf throw NumberFormatException, which this method does not catch.
			int oldVersion = Integer.valueOf(versionContent.split("\\|")[0]);
			int versionCode = DeviceUtil.getAppVersionCode(context);
			GameLog.logInfo("myAndroid.readGameVersionInfo oldVersion="+oldVersion+", versionCode="+versionCode);
			// For example, stored 12 and installed 13 clears the value, while an equal or lower
			// stored number leaves it as it is.
			if (oldVersion < versionCode) {//版本升级清除缓存
				SharedPrefsUtil.setString(context, SharedPrefsUtil.KEY_GAME_VERSION, "");//清空本地缓存版本
				GameLog.logInfo("myAndroid.readGameVersionInfo 清空本地缓存版本");
			}
		}
	}
}
