/*
 * Collects static helpers for the Unity side of the app: version packing, JSON-to-Bundle and
 * Bundle-to-query-string conversion for messages to the GameManager object, resource and manifest
 * lookups, reading files and bitmaps into bytes, an append-only error log, shared-preferences
 * storage and running-app checks. Recording control shares state: BindRecordService stores a
 * context and service intent in static fields that startRecord and stopRecord later use. The
 * preference helpers all use the file named after the package; the typed getters and setters
 * prefix keys with "morning__", while getStringValueFromSharedPrefs2 reads bare keys.
 */
package com.melnovo.morning.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melnovo.morning.lib.sdk.RecordingService;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {
	/**
	 * Set together with intent by BindRecordService; while either is null, startRecord and
	 * stopRecord only log.
	 */
	public static Context contexts;
	public static Intent intent;
	public static File file;

	/**
	 * Names the external-files subdirectory for the error log and prefixes keys in the prefixed
	 * preference helpers, giving keys of the form "morning__" + key.
	 */
	private static String product = "morning";
	
	/**
	 * Only logs: the given text when it is non-empty, then a fixed marker line in every case.
	 */
	public static void getMessageToUnity3D(String para){
		if(!TextUtils.isEmpty(para)){
			Log.e("DEV-GameUtil", para);
		}
		Log.e("DEV-GameUtil", "dhg");
	}
	  
	/**
	 * Packs a three-part dotted version into one integer: the major part as written, then minor
	 * and patch each padded to two digits. So "1.2.3" becomes "10203" and then 10203, and
	 * "2.10.15" becomes 21015; any other part count returns 0.
	 */
	public static int getVersionNumber(String version) {
        int versionNumber = 0;
        String[] parts = version.split("\\.");
        if (parts.length == 3) {
            int minor = Integer.valueOf(parts[1]);
            int patch = Integer.valueOf(parts[2]);

            versionNumber = Integer.valueOf(String.format(Locale.US, "%s%02d%02d", parts[0], minor, patch));
        }
        return versionNumber;
    }

	/**
	 * Compares the stored game version, whose text before the first '|' is a version code, with
	 * the installed app's version code, and clears the stored value when the app is newer. For
	 * example, stored code 5 with app code 6 is cleared. An empty stored value skips the check.
	 */
	public static void readGameVersionInfo(Context context) {
		String gameVersion = getCurrectGameVersion(context);
		if(gameVersion.length() > 0) {
			String[] parts = gameVersion.split("\\|");
			int gameVersionCode = Integer.valueOf(parts[0]);
			int appVersionCode = DeviceUtil.getAppVersionCode(context);
			if(gameVersionCode < appVersionCode) {
				// Cleared under the same bare key it was read from.
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("GameVersion", "").commit();
			}
		}
	}
	  
    /**
     * Copies each top-level JSON entry into the bundle as a string, so numbers and nested objects
     * arrive in their text form; invalid JSON prints the trace and returns null.
     */
    public static Bundle parseJsonString2Bundle(String jsonString) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			Bundle bundle = new Bundle();
			JSONArray keyArray = jsonObj.names();
			// names() is null for an empty object
            for(int i = 0, len = keyArray == null ? 0 : keyArray.length(); i < len; ++i) {
				String key = keyArray.getString(i);
				String value = jsonObj.getString(key);
				bundle.putString(key, value);
			}
            return bundle;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * Sends the GameManager object an empty message for a null bundle, or else the entries joined
     * as key=value pairs with '&'. For example, a=1 and b=2 give "a=1&b=2"; pair order follows the
     * bundle's key set.
     */
    public static void sendMessageToUnity3D(String methodName, Bundle bundle) {
		if(null == bundle) {
			UnityPlayer.UnitySendMessage("GameManager", methodName, "");
		} else {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // The first pair gets no leading '&'.
                if(0 == sb.length()) {
					sb.append(String.format("%s=%s", key, bundle.get(key)));
				} else {
					sb.append(String.format("&%s=%s", key, bundle.get(key)));
				}
			}
            GameLog.logInfo("sendMessageToUnity3D: " + methodName + ", " + sb.toString());
            UnityPlayer.UnitySendMessage("GameManager", methodName, sb.toString());
		}
	}
	    
	/**
	 * Looks up a string resource by name in the current activity's package.
	 */
	public static String getText(String name) {
		int resId = UnityPlayer.currentActivity.getResources().getIdentifier(name, "string", UnityPlayer.currentActivity.getPackageName());
		return UnityPlayer.currentActivity.getResources().getString(resId);
	}
	  
	/**
	 * Must run before startRecord or stopRecord; a null context keeps any earlier binding.
	 */
	public static void BindRecordService(Context con){
			 
		if (con == null) {
			Log.e("GameUtil", "context is null");
		}else{
			contexts = con;
			intent = new Intent(contexts, RecordingService.class);
		}

	}
		  
	public static void startRecord(){
		if (contexts == null || intent == null) {
			Log.e("GameUtil", "context or intent is null");
		}else{
			contexts.startService(intent);
		}
	}

	public static void stopRecord(){
		if (contexts == null || intent == null) {
			Log.e("GameUtil", "context or intent is null");
		}else{
			contexts.stopService(intent);
		}
	}
	  
	/**
	 * Reads the whole file into memory in 1 KB chunks; returns null when the file is missing or
	 * reading fails.
	 */
	public static byte[] getBytesFromFile(String filePath) {
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(1024);
			byte[] buff = new byte[1024];
			for (int length = 0; (length = fis.read(buff)) != -1;) {
				bos.write(buff, 0, length);
			}
			fis.close();
			bos.close();
			return bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fis.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}
			
	  public static String  getPackageName(Context context){
		  String packageName = "";
			try {
				packageName = context.getApplicationInfo().packageName;
			} catch (Exception e) {

			}
		  return packageName;
	  }
	  
	  public static String getAppName(Context context) {
			String name = "";
	        try {
				name = context.getPackageManager().getApplicationLabel(
				        context.getApplicationInfo()).toString();
			} catch (Exception e) {
			}
			return name;
		}
	  
	  /**
	   * Encodes as PNG, where the quality value of 100 has no effect because the format is
	   * lossless. With needRecycle true the bitmap is recycled afterwards, so the caller must not
	   * use it again.
	   */
	  public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
	        ByteArrayOutputStream output = new ByteArrayOutputStream();  
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
	        if (needRecycle) {  
	            bmp.recycle();  
	        }  
	          
	        byte[] result = output.toByteArray();  
	        try {  
	            output.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	          
	        return result;  
	    }
	  
	  /**
	   * Appends one record to errorlog under the app's external "morning" directory. It returns
	   * quietly when external storage is unavailable or the file cannot be created.
	   */
	  public static void writeErrorLog(Context context, String info, String error) {
		  String errorLogFileName = "errorlog";
			File dir = context.getExternalFilesDir(product);
			if (dir == null) {
				System.out.println("writeErrorLog: path is null");
				return;
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir + "/" + errorLogFileName);
			// Records are separated by "|^_^|". The separator is written only when the file
			// already holds data, so the first record has no leading separator.
			boolean appendSignature = false;
			if (file.exists()) {
				if (file.length() > 0) {
					appendSignature = true;
				}
			} else {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				// The error is URL-encoded while info is written as given, and any remaining
				// newlines are escaped to a literal \n so each record stays on one line. Example:
				// info "id=1" with error "bad input" gives "id=1&additionErrorMsg=bad+input".
				String s = info + "&additionErrorMsg="
						+ URLEncoder.encode(error, "UTF-8");
				FileWriter fw = new FileWriter(file, true);
				try {
					if (appendSignature) {
						fw.write("|^_^|");
					}
					fw.write(s.replace("\n", "\\n"));
				} finally {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	  
		public static String getCurrectGameVersion(Context context) {
			return getStringValueFromSharedPrefs2(context, "GameVersion");
		}

		/**
		 * Stores the value under product + "__" + key and commits synchronously, so it is on disk
		 * when this returns.
		 */
		public static void setStringValueToSharedPrefs(Context context, String key, String value) {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(product + "__" + key, value);
			editor.commit();
		}

		/**
		 * Returns "" when the key is absent.
		 */
		public static String getStringValueFromSharedPrefs(Context context, String key) {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return sp.getString(product + "__" + key, "");
		}
	  
		/**
		 * Reads the bare key with no prefix, so it does not see values written by
		 * setStringValueToSharedPrefs.
		 */
		public static String getStringValueFromSharedPrefs2(Context context, String key) {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return sp.getString(key, "");
		}
		
		public static void setIntegerValueToSharedPrefs(Context context, String key, int value) {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(product + "__" + key, value);
			editor.commit();
		}

		/**
		 * Returns 0 when the key is absent, which cannot be told apart from a stored 0.
		 */
		public static int getIntegerValueFromSharedPrefs(Context context, String key) {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return sp.getInt(product + "__" + key, 0);
		}
	    
	    /**
	     * Returns the meta-data value as text, so an integer entry becomes its decimal string. It
	     * logs and returns null when the entry or the whole meta-data bundle is missing.
	     */
	    public static String getManifestMeta(Context context, String key) {
	    	String ret = null;
	    	try {
				PackageManager manager = context.getPackageManager();
				ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				Bundle meta = info.metaData;
				if(null == meta) {
					GameLog.logError("not found meta key = " + key);
				} else {
					Object value = meta.get(key);
					if(null == value) {
						GameLog.logError("not found meta key = " + key);
					} else {
						ret = value.toString();
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				GameLog.logError("NameNotFoundException : not found meta key = " + key);
			}
	    	return ret;
	    }
	    
	    /**
	     * Logs and returns 0 when no resource of that type and name exists.
	     */
	    public static int getResourcesId(String defType, String name) {
	    	int resId = UnityPlayer.currentActivity.getResources().getIdentifier(name, defType, UnityPlayer.currentActivity.getPackageName());
			if(0 == resId) {
				GameLog.logError("找不到" + defType + "." + name);
			}
			return resId;
	    }
	    
	    // 检测app是否在运行
		private static boolean isAppRunning(Context context, String packageName) {
			boolean bRunning = false;
			try {
				//使用活动管理器ActivityManager 获取当前系统的所有任务信息 
				ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Checks at most 100 tasks and matches on each task's base activity package.
				List<ActivityManager.RunningTaskInfo> list = m.getRunningTasks(100);
				if(list.size() > 0) {
					for(ActivityManager.RunningTaskInfo ti : list) {
						if(ti.baseActivity.getPackageName().equals(packageName)) {
							bRunning = true;
							break;
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return bRunning;
		}

		/**
		 * Returns -1 when the package is not installed or the lookup fails.
		 */
		private static int getPackageUid(Context context, String packageName) {
			int uid = -1;
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
				if(ai != null) {
					uid = ai.uid;
				}
			} catch(Exception e) {
			}
			return uid;
		}
		
		// 检查android进程
		private static boolean isProcessRunning(Context context, int uid) {
			try {
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Matches the uid against at most 200 running services, so a process with no
				// running service is not found here.
				List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(200);
				if(procList.size() != 0) {
					for(ActivityManager.RunningServiceInfo process : procList) {
						if (uid == process.uid) {
							return true;
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Reports whether a task's base activity belongs to the package or any running service has
		 * its uid. A package that is not installed gives uid -1 and reports false without either
		 * scan.
		 */
		public static boolean isGameAppRunning(Context context, String packageName) {
			boolean bRunning = false;
			int uid = getPackageUid(context, packageName);
			if (uid > 0) {
				boolean bAppRunning = isAppRunning(context, packageName);
				boolean bProcessRunning = isProcessRunning(context, uid);

				bRunning = bAppRunning || bProcessRunning;
			}
			return bRunning;
		}
}
