/*
 * Static helpers that read storage, memory, network, telephony and app-package facts about the
 * device for the game. They also extract zip files and keep one remembered text file. The
 * telephony, Wi-Fi, package and address readers catch failures and return "" or 0, while unzip
 * passes its IOException to the caller. Two values live in SharedPrefsUtil: a UUID generated once
 * and reused, and the name of the last file written by setLocalFileInfo, which getLocalFileInfo
 * reads back.
 */
package com.melnovo.morning.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 设备信息工具类
 * 取不到的值(无权限、无电话功能等)返回""
 */
public class DeviceUtil {

	private static final String KEY_UUID = "uuid"; // SharedPrefsUtil中保存的UUID
	private static final String KEY_LOCAL_FILE = "localFileName"; // 最后一次保存的本地文件名

	/**
	 * SD卡是否存在
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间(字节)，没有SD卡返回-1
	 */
	public static long sdCardFree() {
		if (!isSdcardExist()) {
			return -1;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size gives bytes, computed as long so large cards do not
		// overflow. Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	/**
	 * SD卡总空间(字节)，没有SD卡返回-1
	 */
	public static long sdCardTotal() {
		if (!isSdcardExist()) {
			return -1;
		}
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return sf.getBlockCountLong() * sf.getBlockSizeLong();
	}

	/**
	 * 内部存储剩余空间(字节)
	 */
	public static long getAvailableInternalBlockSize() {
		// Measures the partition that holds app data and does not depend on SD card state, so
		// unlike the sdCard methods it never returns -1.
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	/**
	 * 内部存储总空间(字节)
	 */
	public static long getTotalInternalBlockSize() {
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		return sf.getBlockCountLong() * sf.getBlockSizeLong();
	}

	/**
	 * 字节转为MB(取整)
	 */
	public static int toFileSize(long size) {
		// Integer division truncates: 1,572,864 bytes (1.5 MB) gives 1, anything under 1 MB gives
		// 0, and a -1 from sdCardFree also gives 0.
		return (int) (size / (1024 * 1024));
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Fills memoryInfo in place; totalMem and availMem are byte counts, which the callers
		// convert with toFileSize.
		am.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	/**
	 * 手机总内存(MB)
	 */
	public static int getTotalMemorySize(Context context) {
		return toFileSize(getMemoryInfo(context).totalMem);
	}

	/**
	 * 当前可用内存(MB)
	 */
	public static int getAvailableMemory(Context context) {
		return toFileSize(getMemoryInfo(context).availMem);
	}

	/**
	 * 第一次调用时生成，之后一直使用保存的值
	 */
	public static String getUUID(Context context) {
		String uuid = SharedPrefsUtil.getString(context, KEY_UUID, "");
		// An empty stored value means no UUID yet. The new random UUID is saved, so every later
		// call returns the same string until the preferences are cleared.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			SharedPrefsUtil.setString(context, KEY_UUID, uuid);
		}
		return uuid;
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null becomes "", in line with the class rule for values that cannot be read.
		return id == null ? "" : id;
	}

	public static int getAppVersionCode(Context context) {
		try {
			// Flag 0 asks only for basic package info. Any failure is logged and falls through to
			// the 0 below.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDeviceMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any exception, such as a missing Wi-Fi service, gives "" instead of propagating.
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 网络类型: WIFI, 2G, 3G, 4G, 5G, 未知移动网络MOBILE, 其它网络的类型名；没有网络返回none
	 */
	public static String getDeviceNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network, or one that is not connected, gives "none"; isNetworkConnected
		// reports the same case as false.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Connections that are neither Wi-Fi nor mobile, such as Ethernet, return the platform's
		// type name as it stands.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return info.getTypeName();
		}
		// Maps mobile subtypes to generations. For example, HSPA+ (NETWORK_TYPE_HSPAP) gives "3G",
		// IWLAN gives "4G", and any subtype not listed gives "MOBILE".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "MOBILE";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 打开系统网络设置
	 */
	public static void gotoDeviceNetworkSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Needed when context is not an Activity, because starting an activity from another kind
		// of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI(Context context) {
		try {
			// Any exception, including a SecurityException when the phone-state permission is
			// missing, gives "".
			String imei = getTelephonyManager(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSimSerialNumber(Context context) {
		try {
			String serial = getTelephonyManager(context).getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 运营商名称
	 */
	public static String getProvidersName(Context context) {
		try {
			String name = getTelephonyManager(context).getSimOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 第一个非回环的IPv4地址
	 */
	public static String getLocalIpAddress() {
		try {
			// Walks the interfaces and their addresses in enumeration order and returns the first
			// non-loopback IPv4 address. Which interface wins depends on the platform's order, and
			// a device with only IPv6 or loopback addresses gets "".
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 屏幕分辨率，如 1080x1920
	 */
	public static String getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the system bars, so the size covers the whole panel, with width
		// first for the current orientation.
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * 解压zipFile到location目录，zip损坏时抛出异常
	 */
	public static void unzip(String zipFile, String location) throws IOException {
		File dir = new File(location);
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Each entry name is resolved under location together with its sub-path; directory
				// entries only create folders.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here because a file entry may come before its
				// directory entry, or the archive may have no directory entry at all.
				file.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(file);
				byte[] buff = new byte[8192];
				// Copies in 8 KB chunks until read returns -1, overwriting any existing file with
				// the same name.
				for (int length; (length = is.read(buff)) != -1;) {
					os.write(buff, 0, length);
				}
				os.close();
				is.close();
			}
		} finally {
			// The zip is closed even when an entry fails, and the exception still reaches the
			// caller; entries written before the failure stay on disk.
			zip.close();
		}
	}

	/**
	 * 保存文本到应用files目录下的fileName，并记住文件名
	 */
	public static void setLocalFileInfo(Context context, String info, String fileName) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), fileName));
			// Writes the text as UTF-8, replacing any earlier content. The name is remembered only
			// after the write succeeds, so a failed write keeps the previous name.
			fos.write(info.getBytes("UTF-8"));
			fos.close();
			SharedPrefsUtil.setString(context, KEY_LOCAL_FILE, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取最后一次保存的本地文件内容，没有返回""
	 */
	public static String getLocalFileInfo(Context context) {
		String fileName = SharedPrefsUtil.getString(context, KEY_LOCAL_FILE, "");
		File file = new File(context.getFilesDir(), fileName);
		// With no remembered name the path is the files directory itself, which isFile rejects;
		// both cases return "".
		if (fileName.length() == 0 || !file.isFile()) {
			return "";
		}
		// A null result from GameUtil.getBytesFromFile falls through to the "" below.
		byte[] data = GameUtil.getBytesFromFile(file.getPath());
		if (data != null) {
			return new String(data, StandardCharsets.UTF_8);
		}
		return "";
	}
}
