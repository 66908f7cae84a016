/*
 * Sends device location to a caller-supplied listener through one shared static registration.
 * register first removes any earlier registration, then picks GPS if it is enabled and the network
 * provider otherwise. If that provider has a last known fix, register hands it over at once. It
 * then wraps the listener in a LocationListener and requests updates on the main looper.
 * unregister removes that wrapper, and getCityInfo separately reverse-geocodes coordinates into a
 * Bundle of place names.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 定位工具类，调用前需已获得定位权限
 */
public class LocationUtils {

	/**
	 * Kept static so that unregister can remove the updates requested by the last register call;
	 * only one registration is active at a time.
	 */
	private static LocationManager mLocationManager;
	private static LocationListener mLocationListener;

	public interface OnLocationChangeListener {
		/**
		 * 最后一次已知位置
		 */
		void getLastKnownLocation(Location location);

		/**
		 * 位置变化
		 */
		void onLocationChanged(Location location);

		/**
		 * provider状态变化
		 */
		void onStatusChanged(String provider, int status, Bundle extras);
	}

	/**
	 * 注册定位，优先GPS，其次网络
	 * @param minTime 最小间隔(毫秒)
	 * @param minDistance 最小距离(米)
	 */
	public static void register(Context context, long minTime, float minDistance, final OnLocationChangeListener listener) {
		// Drops any previous registration first, so calling register twice replaces the old
		// listener instead of adding a second one.
		unregister();
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider;
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else {
			GameLog.logWarning("无可用的定位服务");
			// With neither provider enabled nothing is registered, and the listener gets no
			// callbacks at all, not even a last known location.
			return;
		}
		Location location = mLocationManager.getLastKnownLocation(provider);
		if (location != null) {
			// This cached fix may be stale and arrives synchronously, before any live update. Null
			// means the provider has no cached fix.
			listener.getLastKnownLocation(location);
		}
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			// Provider enable and disable events are not forwarded; the listener only sees
			// location and status changes.
			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Callbacks run on the main thread whichever thread calls register. Update frequency is
		// limited by minTime in milliseconds and minDistance in metres.
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, mLocationListener, Looper.getMainLooper());
	}

	/**
	 * 停止定位
	 */
	public static void unregister() {
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		// mLocationManager is kept, so a second unregister does nothing until register sets a new
		// listener.
		mLocationListener = null;
	}

	/**
	 * 根据经纬度获取地址: country, province, city, district，取不到返回空Bundle
	 */
	public static Bundle getCityInfo(Context context, double latitude, double longitude) {
		Bundle bundle = new Bundle();
		try {
			// Asks for at most one result and uses the first. Geocoder can block on network I/O,
			// and any failure leaves the Bundle empty.
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				// Address parts that are missing are stored as "" through toText, so once an
				// address is found all four keys are present.
				bundle.putString("country", toText(address.getCountryName()));
				bundle.putString("province", toText(address.getAdminArea()));
				bundle.putString("city", toText(address.getLocality()));
				bundle.putString("district", toText(address.getSubLocality()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

	private static String toText(String value) {
		return value == null ? "" : value;
	}
}
