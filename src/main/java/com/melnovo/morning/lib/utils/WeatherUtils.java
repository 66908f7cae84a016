/*
 * Fetches weather for a city ID on a new background thread: it formats the ID into a URL template,
 * sends an HTTP GET and turns the reply into a Bundle for the caller's OnWeatherResult. If the
 * first request or its success handling throws, one more attempt is made, and fail() is called
 * only when that attempt also throws. dataType picks the parser: only 1 (JSON) has one, and other
 * values give an empty Bundle. Both callbacks run on the worker thread, not the caller's.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 上报天气信息工具类
 */
public class WeatherUtils{
	/**
	 * Index 0 is the main template, with one %s for the city ID. A second, non-empty entry would
	 * be used for the retry.
	 */
	private static String[] weatherUrlArr = {"http://www.weather.com.cn/data/cityinfo/%s.html"}; // 天气接口地址
	private static int dataType = 1; //1表示json

	public static abstract class OnWeatherResult {
		/**
		 * 请求成功返回实体
		 * @param bundle
		 */
		public abstract void success(Bundle bundle);
		/**
		 * 请求失败回调
		 */
		public abstract void fail();
		
	}
	
	/**
	 * 根据不同dataType返回成功对象
	 * @param contentVal
	 * @param onWeatherResult
	 */
	private static void executeSucResult(String contentVal, OnWeatherResult onWeatherResult) {
		Bundle bundle;
		switch (dataType) {
		case 1:
			bundle = resolveResult(contentVal);
			break;
		default:
			bundle = new Bundle();
			break;
		}

		// With a null callback the parsed result is simply dropped.
		if (onWeatherResult != null) {
			onWeatherResult.success(bundle);
		}
	}
	
	/**
	 * 根据城市ID上报天气信息
	 * http://www.weather.com.cn/data/cityinfo/101010100.html
	 * @param context
	 * @param cityid 城市ID
	 * @param onWeatherResult 成功，失败回调
	 */
	public static void reportWeather(final Context context,final String cityid,final OnWeatherResult onWeatherResult) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpUtils http = new HttpUtils();
					String url = weatherUrlArr[0];
					String contentVal = null;
					if (url != null) {
						try {
							if (url.length() > 0) {
								url = String.format(url, cityid);
								contentVal = http.doGet(url);
								// This call is inside the try, so an exception thrown from the
								// caller's success() also starts the retry, and success() may then
								// run a second time.
								executeSucResult(contentVal, onWeatherResult);
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								// With only one template, as here, the retry requests the same URL
								// again.
								if (weatherUrlArr.length > 1) {
									url = weatherUrlArr[1];
									if (url.isEmpty()) {
										url = weatherUrlArr[0];
									}
								}
								url = String.format(url, cityid);
								contentVal = http.doGet(url);
								executeSucResult(contentVal, onWeatherResult);
							} catch (Exception e2) {
								e2.printStackTrace();
								if (onWeatherResult != null) {
									onWeatherResult.fail();
								}
							}
						}
					}
				}
			}).start();

		} catch (Exception e) {
			// This catch only handles failure to create or start the thread; request errors are
			// handled inside run().
			e.printStackTrace();
			if (onWeatherResult != null) {
				onWeatherResult.fail();
			}
		}

	}

	/**
	 * 处理json
	 * 示例json http://www.weather.com.cn/data/cityinfo/101010100.html
	 * 随着城市cityid变化
	 * 读取的json数据：
	 * <br/>
	 * {"weatherinfo":{"city":...,"cityid":...,"temp1":...,"temp2":...,"weather":...}}
	 */
	private static Bundle resolveResult(String content) {
		Bundle bundle = new Bundle();
		try {
			// Every getString comes before the first put, so malformed JSON or a missing key
			// leaves the Bundle empty, and success() still receives it instead of fail() being
			// called.
			JSONObject root = new JSONObject(content);// 获取根对象
			JSONObject weatherinfo = root.getJSONObject("weatherinfo");
			String city = weatherinfo.getString("city");  //城市名称
			String cityid = weatherinfo.getString("cityid"); //城市ID
			String temp1 = weatherinfo.getString("temp1");
			String temp2 = weatherinfo.getString("temp2");
			String weather = weatherinfo.getString("weather"); //天气
			bundle.putString("city", city);
			bundle.putString("cityid", cityid);
			bundle.putString("temp1", temp1);
			bundle.putString("temp2", temp2);
			bundle.putString("weather", weather);
			return bundle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}

}
