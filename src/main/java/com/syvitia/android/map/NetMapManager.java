/*
 * Sends blocking GET and POST calls through HttpURLConnection, with 10-second connect and read
 * timeouts. A URL that starts with the url constant has that prefix swapped for
 * Config.getHost(url) first. The body is read as UTF-8 only on HTTP 200; any other status, or a
 * logged IOException, gives null. The connection is disconnected in finally on every path.
 */
package com.syvitia.android.map;

import android.util.Log;

import com.syvitia.android.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 高德云图数据管理接口：校车、路线标签和校车位置三张表的查询、新增和删除。
 * 请求都是阻塞的，须在子线程中调用；失败时返回null。
 */
public class NetMapManager {

	/**
	 * 云图服务器。设置了系统属性api.host时，请求发往那台服务器（同Config.getHost）。
	 */
	public static final String url = "https://yuntuapi.amap.com";
	public static final String API_get_data = "/datamanage/data/list";
	public static final String API_post_data = "/datamanage/data/create";
	public static final String API_delete_data = "/datamanage/data/delete";

	/**
	 * In milliseconds, applied to both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET url?query，返回应答内容
	 */
	public static String HttpGetData(String url, String query) {
		HttpURLConnection connection = null;
		try {
			// query follows "?" unchanged, so its values must already be URL-encoded.
			connection = (HttpURLConnection) new URL(getHostPath(url) + "?" + query).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return readResult(connection);
		} catch (IOException e) {
			Log.e("NetMapManager", "get " + url + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * POST表单data到url，返回应答内容
	 */
	public static String HttpPostData(String url, String data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getHostPath(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// A null data throws NullPointerException, which the IOException handler does not
			// catch.
			out.write(data.getBytes("UTF-8"));
			out.close();
			return readResult(connection);
		} catch (IOException e) {
			Log.e("NetMapManager", "post " + url + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String getHostPath(String path) {
		// Example: ".../datamanage/data/list" on the cloud host becomes Config.getHost(url) +
		// "/datamanage/data/list"; any other URL is used as given.
		if (path.startsWith(url)) {
			return Config.getHost(url) + path.substring(url.length());
		}
		return path;
	}

	private static String readResult(HttpURLConnection connection) throws IOException {
		// Any status other than 200 returns null without reading the error body.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The whole body is decoded as UTF-8, whatever charset the server names.
		return out.toString("UTF-8");
	}
}
