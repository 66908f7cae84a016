/*
 * Performs blocking HTTP GET and JSON POST requests and returns the response body decoded as
 * UTF-8. Each method opens a connection, converts its timeout from seconds to milliseconds and
 * hands the connection to readResponse. readResponse rejects codes outside 2xx with an IOException
 * naming the code and URL, and it disconnects in every case. Because the calls block, Android
 * requires them to run off the main thread.
 */
package com.melnovo.morning.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http请求工具类
 * 连接失败或返回码不是2xx时抛出IOException，调用方据此走备用地址
 */
public class HttpUtils {
	private static final int DEFAULT_TIMEOUT = 10; // 默认超时(秒)

	/**
	 * GET请求，返回内容
	 */
	public String doGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 seconds each for connecting and for reading, so a stalled GET fails after about 10 s
		// in either phase.
		conn.setConnectTimeout(DEFAULT_TIMEOUT * 1000);
		conn.setReadTimeout(DEFAULT_TIMEOUT * 1000);
		return readResponse(conn);
	}

	/**
	 * POST请求(json, UTF-8)，返回内容
	 * @param timeout 超时(秒)
	 */
	public String doPost(String url, StringBuffer param, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Example: timeout 5 gives 5000 ms; timeout 0 means HttpURLConnection waits indefinitely.
		conn.setConnectTimeout(timeout * 1000);
		conn.setReadTimeout(timeout * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		// The body is encoded as UTF-8 to match the charset declared in Content-Type. It is fully
		// written and closed before readResponse asks for the status code.
		byte[] data = param.toString().getBytes("UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(data);
		os.close();
		return readResponse(conn);
	}

	private String readResponse(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Example: 200 and 201 pass, while 304 and 404 throw. getResponseCode itself throws
			// when the connection cannot be made.
			if (code < 200 || code >= 300) {
				throw new IOException("http " + code + ": " + conn.getURL());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			for (int length; (length = is.read(buff)) != -1;) {
				bos.write(buff, 0, length);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on success and on failure, so each connection is released.
			conn.disconnect();
		}
	}
}
