/*
 * Sends a URL-encoded POST and returns the response body as a string, or "" on any failure. Every
 * call sets a StrictMode policy on the calling thread, creates a new DefaultHttpClient, and shuts
 * that client's connection manager down afterwards.
 */
package com.vallalia.yuepiao.utils;

import android.annotation.SuppressLint;
import android.os.StrictMode;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	public static String getHttpJSON(String url, List<NameValuePair> params) {
		return getHttpJSON(url, params, 0);
	}

	@SuppressLint("NewApi")
	public static String getHttpJSON(String url, List<NameValuePair> params,
			int timeoutMillis) {

		// The policy applies to whichever thread calls this. Disk and network access on that
		// thread is then only logged, not blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		String json = "";
		HttpPost httpRequest = new HttpPost(url);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 超时时间不少于5秒
			if (timeoutMillis < 5000) {
				timeoutMillis = 5000;
			}
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMillis);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, timeoutMillis);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only HTTP 200 yields a body. Any other status leaves json as "", the same value an
			// exception produces.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes this client's connection on every outcome.
			httpclient.getConnectionManager().shutdown();
		}
		return json;
	}
}
