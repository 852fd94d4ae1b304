/*
 * Runs one HTTP request on a new background thread and passes the parsed JSON body to an
 * APIRequestHandler. The constructor only stores method, URL, params and handler, and exec() then
 * picks the verb case-insensitively. It sets headers and a timeout, and calls onSuccess for status
 * 200 or onError otherwise. Both callbacks run on that worker thread.
 */
package com.vallalia.yuepiao.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

public class APIRequest {

	private Context mContext;
	private String mMethod;
	private Map<String, String> mParams;
	private APIRequestHandler mApiRequestHandler;
	private String mUrl;

	public APIRequest(Context context, String method, String url, Map<String, String> params, APIRequestHandler apiRequestHandler) {
		this.mContext = context;
		this.mMethod = method;
		this.mUrl = url;
		this.mParams = params;
		this.mApiRequestHandler = apiRequestHandler;

	}

	public void exec() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try { 
					HttpRequest req = null;
					// Any other method name leaves req null, so no request is sent and no callback
					// fires.
					if (mMethod.toUpperCase().equals("GET")) {
						// The static helpers append params to the URL as a URL-encoded query
						// string.
						req = HttpRequest.get(mUrl, mParams, true);
					} else if (mMethod.toUpperCase().equals("POST")) {
						req = HttpRequest.post(mUrl, mParams, true);
					} else if (mMethod.toUpperCase().equals("PUT")) {
						req = HttpRequest.put(mUrl, mParams, true);
					} else if (mMethod.toUpperCase().equals("DELETE")) {
						req = HttpRequest.delete(mUrl, mParams, true);
					}
					if (req != null) {
						// Headers and the 2000 ms connect timeout must be set before ok() opens
						// the connection.
						req.contentType("application/json").acceptGzipEncoding().uncompress(true).connectTimeout(2000);
						if (req.ok()) {
							mApiRequestHandler.onSuccess(JSON.parseObject(req.body()));
						} else {
							mApiRequestHandler.onError(JSON.parseObject(req.body()));
						}
					}
				} catch (Exception e) {
					// Any exception, including a non-JSON body or one thrown by onSuccess, reaches
					// the handler as onError(null).
					if (mApiRequestHandler != null) {
						mApiRequestHandler.onError(null);
					}
				}
			}
		}).start();

	}

	public static interface APIRequestHandler {
		public void onSuccess(JSONObject response);

		public void onError(JSONObject response);
	}
}
