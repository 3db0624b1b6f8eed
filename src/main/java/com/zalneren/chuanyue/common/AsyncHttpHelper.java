/*
 * Funnels all HTTP calls through one static AsyncHttpClient, configured once when the class loads.
 * httpGet and httpPost add a fixed HTTPS base to a relative path. httpPost2 sends to the URL
 * exactly as given. Headers added through addHeader stay on the shared client for every later
 * request.
 */
package com.zalneren.chuanyue.common;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AsyncHttpHelper {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Each request is retried up to 3 times, with a 3000 ms timeout.
		client.setMaxRetriesAndTimeout(3, 3000);
		client.setUserAgent(getUserAgent());
	}

	private AsyncHttpHelper() {
	}

	/**
	 * Joins the OS release, the build ID and "Android" with "|", for example release "9" and ID
	 * "X" give "9|X|Android".
	 */
	private static String getUserAgent() {
		// 系统版本号、Build号
		String userAgent = android.os.Build.VERSION.RELEASE;
		userAgent += "|" + android.os.Build.ID;
		userAgent += "|" + "Android";

		return userAgent;
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	/**
	 * Headers accumulate on the shared client, and nothing in this class removes them. A null map
	 * throws a NullPointerException.
	 */
	public static void addHeader(HashMap<String, String> headers) {
		Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			client.addHeader(entry.getKey(), entry.getValue());
		}
	}

	public static void httpGet(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void httpGet(String url, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), responseHandler);
	}

	public static void httpPost(String url, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * Only exceptions thrown while queuing the request are caught, and they are printed to stderr.
	 * Network failures come back later through responseHandler.
	 */
	public static void httpPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			client.post(getAbsoluteUrl(url), params, responseHandler);
		} catch (Exception e) {
			String logBody = "EJiaJiaoHttpClient params = " + params.toString() + "url = " + url + "| ";
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logBody += sw.toString();
			e.printStackTrace();
		}
	}

	/**
	 * Sends url unchanged, with no base prefix, and logs it once the request is queued.
	 */
	public static void httpPost2(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		try {
			client.post(url, params, responseHandler);
			LogHelper.d("sendspeechlog", url);
		} catch (Exception e) {
			String logBody = "EJiaJiaoHttpClient params = " + params.toString() + "url = " + url + "| ";
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			logBody += sw.toString();
			e.printStackTrace();
		}
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return "https://chuanyue.example" + relativeUrl;
	}
}
