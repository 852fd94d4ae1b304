/*
 * Shows the order-list page in a WebView and bridges it to native code through a JavaScript object
 * named "QBridge". onCreate builds the page URL from the channel and device id, configures the
 * WebView's storage and cache, and installs a client that hands external schemes and outside links
 * to other apps. The same client answers requests for known static files from bundled assets. Page
 * scripts can reload the page, read device and channel details, fetch the stored token, and open
 * or switch to other activities. Any load falls back to a local offline page when there is no
 * network.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;

public class OrderListActivity extends Activity {
	
	private Button backBtn;
	private String mUrl = "";
	private WebView mWebView = null;
	private String mParamsStr = null;
	private String mParamsType = null;

	public void refresh() {
		// JavaScript interface calls arrive on a WebView background thread, so the reload is
		// posted to the main looper, where WebView methods must run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadUrl(mUrl);
			}
		});
	}

	private void loadUrl(String url) {
		// The network check comes first, so any URL, absolute or relative, is replaced by the
		// bundled offline page while there is no connection.
		if (!MiscUtils.isNetworkAvailable(this)) {
			mWebView.loadUrl("file:///android_asset/no_connection.html");
		} else if (url.startsWith("http://")) {
			mWebView.loadUrl(url);
		} else {
			// Any other string is treated as a path under BASE_URL, so "orderList.jsp" loads
			// BASE_URL + "/orderList.jsp".
			mWebView.loadUrl(Config.BASE_URL + '/' + url);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_list);
		backBtn = (Button) findViewById(R.id.back_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The device id is sent both as traceToken and as b2bToken.
		mUrl = Config.BASE_URL + Config.PAGE_DIR
				+ "orderList.jsp?traceCode=" + Global.CHANNEL
				+ "&traceToken=" + Global.DEVICE_ID
				+ "&b2bToken=" + Global.DEVICE_ID;
		// The page reads these two values through _getInputParamsStr and _getInputParamsType; here
		// they are an empty JSON object, "{}", of type "object".
		mParamsStr = (new JSONObject()).toJSONString();
		mParamsType = "object";

		mWebView = (WebView) findViewById(R.id.order_list_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(
				"/data/data/" + getApplicationContext().getPackageName()
						+ "/geolocation/");

		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDatabasePath(
				"/data/data/" + getApplicationContext().getPackageName()
						+ "/databases/");
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setAppCachePath(
				"/data/data/" + getApplicationContext().getPackageName()
						+ "/appcache/");
		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);

		// Returning true consumes every long press, so the WebView's own long-press handling never
		// starts.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// On each touch-down, this nudges the scroll position one pixel down and straight back,
		// leaving the visible position unchanged; returning false still lets the WebView process
		// the event.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int scrollY = mWebView.getScrollY();
					mWebView.scrollTo(mWebView.getScrollX(), mWebView.getScrollY() + 1);
					mWebView.scrollTo(mWebView.getScrollX(), scrollY);
				}
				return false;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; true means another app was
				// asked to handle it.
				Boolean ret = false;
				// 站外链接交给浏览器打开，不在带QBridge的WebView里加载
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
						|| MiscUtils.isOutsideLink(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					ret = true;
				}

				return ret;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// The default response is null, which makes the WebView fetch the URL itself; it
				// is replaced only for URLs listed in STATIC_RESOURCES.
				WebResourceResponse response = super.shouldInterceptRequest(view, url);
				// A listed URL is served from the asset file that the map names, with a MIME type
				// chosen by extension; a listed URL with any other extension keeps the default
				// response.
				if (url != null && Config.STATIC_RESOURCES.containsKey(url)) {
					try {
						if (url.endsWith(".js")) {
							response = new WebResourceResponse("application/javascript", "UTF8",
									getApplicationContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
						} else if (url.endsWith(".css")) {
							response = new WebResourceResponse("text/css", "UTF8",
									getApplicationContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
						} else if (url.endsWith(".jpg")) {
							response = new WebResourceResponse("image/jpeg", "UTF8",
									getApplicationContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
						} else if (url.endsWith(".png")) {
							response = new WebResourceResponse("image/png", "UTF8",
									getApplicationContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
						} else if (url.endsWith(".gif")) {
							response = new WebResourceResponse("image/gif", "UTF8",
									getApplicationContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
						}
					} catch (Exception e) {
						// If the asset cannot be opened, the error is logged and the default
						// response is returned, so the request still goes to the network.
						e.printStackTrace();
					}
				}
				return response;
			}

            @SuppressLint("JavascriptInterface")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("webview load finished!");
            }
		});
		// Every method below can be called from page JavaScript as QBridge.<name>.
		mWebView.addJavascriptInterface(new Object() {
			// Reloads the current mUrl by way of the activity's refresh().
			@JavascriptInterface
			public void refresh() {
				OrderListActivity.this.refresh();
			}

			@JavascriptInterface
			public String getChannel() {
				return Global.CHANNEL;
			}

			// Returns device details as one JSON string; network_available is checked at call
			// time, and the other values come from Global.
			@JavascriptInterface
			@SuppressWarnings("unused")
			public String _getPhoneState() {
				JSONObject ret = new JSONObject();
				ret.put("phone_number", Global.PHONE_NUMBER);
				ret.put("carrier_name", Global.CARRIER_NAME);
				ret.put("wifi_mac", Global.WIFI_MAC);
				ret.put("network_available",
						MiscUtils.isNetworkAvailable(OrderListActivity.this));
				ret.put("device_id", Global.DEVICE_ID);
				ret.put("channel_id", Global.CHANNEL);

				return ret.toJSONString();
			}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public String _getInputParamsStr() {
				return mParamsStr;
			}

			@JavascriptInterface
			@SuppressWarnings("unused")
			public String _getInputParamsType() {
				return mParamsType;
			}

			// Opens the city and time selection screen and closes this one, so Back does not
			// return here.
			@JavascriptInterface
			@SuppressWarnings("unused")
			public void _switchTab() {
				Intent intent = new Intent(OrderListActivity.this,
						CityTimeSelectActivity.class);
				startActivity(intent);
				finish();
			}

			@JavascriptInterface
			public String _getYuePiaoToken() {
				Preferences preference = new Preferences(OrderListActivity.this);
				return preference.getYuePiaoToken();
			}

			// Opens a WebActivity with the given URL and parameters under request code 0; when
			// finishCurrent is true, this activity closes after the start.
			@JavascriptInterface
			@SuppressWarnings("unused")
			public void _startActivity(String url, String paramsStr,
					String paramsType, String anim, boolean finishCurrent) {
				Intent intent = new Intent(getApplicationContext(),
						WebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("paramsStr", paramsStr);
				intent.putExtra("paramsType", paramsType);
				startActivityForResult(intent, 0);
				if (finishCurrent) {
					finish();
				}
			}

			// Returns the host, page directory and page extension from Config as a JSON string,
			// which lets page scripts build URLs the same way the app does.
			@JavascriptInterface
			@SuppressWarnings("unused")
			public String getPathInfo() {
				JSONObject obj = new JSONObject();
				obj.put("host", Config.BASE_URL);
				obj.put("pageDir", Config.PAGE_DIR);
				obj.put("pageExt", Config.PAGE_EXT);
				return obj.toJSONString();
			}
		}, "QBridge");
		// The bridge must be added before this first load, so the page can reach QBridge.
		loadUrl(mUrl);
	}
	
}
