/*
 * Fetches the students of a class over Volley and hands the result to the rest of the app by
 * broadcast. sendGetRequest builds the URL and signed headers and queues a CustomStringRequest,
 * and one of two inner listeners then answers. On success the JSON is parsed into a
 * KidsRecordHandler and broadcast as "statistics_all_students" with type 0x100005. On error the
 * same action goes out with type 0x100004 and no bundle.
 */
package com.syvitia.android.datastatistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.net.CustomStringRequest;
import com.syvitia.android.net.handler.KidsRecordHandler;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.utils.URLEncoder;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class HandleAllStudent {
	
	public Context mContext;
	private RequestQueue mRequestQueue;
	
	public HandleAllStudent(Context context) {
		mContext = context;
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * Recreates the queue lazily if it is null; sendGetRequest always obtains the queue through
	 * here.
	 */
	public RequestQueue getRequestQueue() {
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mRequestQueue;
	}
	
	public class StatisticsResponseListener implements Response.Listener<String> {
		public String  imark;
		public StatisticsResponseListener(String mark) {
			imark = mark;
		}
		@Override
		public void onResponse(String result) {
			// The parsed handler goes into the bundle under "class_kids_key", the key the
			// receiving activity reads back.
			KidsRecordHandler  handler = new Gson().fromJson(result, KidsRecordHandler.class);
			Bundle mbuandle = new Bundle();
			mbuandle.putSerializable("class_kids_key", handler);
			AppContext.getInstance().sendBroadcast("statistics_all_students", 0x100005, mbuandle);
		}
		
	}
	
	public class StatisticsErrorListener implements Response.ErrorListener {
		public String imark;
		public StatisticsErrorListener(String mark) {
			imark = mark;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			AppContext.getInstance().sendBroadcast("statistics_all_students", 0x100004, null);
		}
		
	}
	
	/**
	 * 获取班级下所有学生
	 */
	public synchronized void sendGetRequest(String funUrl, String classid) {

		// The class id goes only into the KS-Class header, never into the URL.
		CustomStringRequest mCustomStringRequest = new CustomStringRequest(
				getRequestUrlByParams(funUrl), new StatisticsResponseListener(classid),
				new StatisticsErrorListener(classid));
		mCustomStringRequest.setHeaders(getRequestHeaderByParams(funUrl, classid));
		getRequestQueue().add(mCustomStringRequest);
	}

	private String getRequestUrlByParams(String url) {
		// Yields host + "/api/1403t/" + url + "?". For example, url "class/kids" gives
		// ".../api/1403t/class/kids?" with nothing after the question mark.
		StringBuilder urlBuilder = new StringBuilder(Config.getHost(Config.API_HOST) + "/api/1403t/" + url + "?");

		return urlBuilder.toString();
	}

	private Map<String, String> getRequestHeaderByParams(String url, String classid) {
		Map<String, String> headerMap = new HashMap<String, String>();
		String signvalue = getHeaderSignValueByParams(url);
		if (!TextUtils.isEmpty(signvalue)) {
			headerMap.put("KS-Sig", signvalue);
		}
		// KS-Class is sent only when the class id is non-null and non-empty.
		if(classid != null && classid.length()> 0) {
			headerMap.put("KS-Class", classid);
		}
		headerMap.put("api-version", UIUtils.getAppVersionCode(mContext));
		return headerMap;
	}

	/**
	 * 生成KS-Sig请求头的值
	 */
	private String getHeaderSignValueByParams(String url) {
		// The signature is an HMAC-SHA1 of the path "/api/1403t/<url>" keyed with the account's
		// auth token. Neither the host nor the trailing "?" is part of the signed text.
		StringBuilder signbuilder = new StringBuilder("/api/1403t/" + url);
		String ks_sig = UIUtils.hmac_sha1(signbuilder.toString(),
				AppContext.getInstance().mAccountManager.getAuthToken());
		// KS-Sig: d=<设备id>,c=<包名>,t=<用户id>,sig=<签名>
		StringBuilder headerbuilder = new StringBuilder();
		headerbuilder.append("d").append("=")
				.append(UIUtils.getPhoneUid(mContext)).append(",");
		headerbuilder.append("c").append("=")
				.append(UIUtils.getAppPackageName(mContext)).append(",");
		// The t= part is left out when the user id is below 1, giving "d=...,c=...,sig=...".
		if(AppContext.getInstance().mAccountManager.getUUid() < 1) {
			
		} else {
			headerbuilder.append("t").append("=")
			.append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
		}
		
		try {
			// sig is URL-encoded and always comes last, so the header has no trailing comma. If
			// encoding throws, the header ends at the comma after the preceding part.
			headerbuilder.append("sig").append("=").append(URLEncoder.encode(ks_sig, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return headerbuilder.toString();

	}
	
}
