/*
 * Shows one web page in a WebView and gives that page a JavaScript object named QBridge, through
 * which it reads device, login and path data and drives native navigation. The page address and
 * two parameter strings come from the launching Intent and are returned unchanged to the page on
 * request. All page loads go through loadUrl, which swaps in a bundled offline page when there is
 * no network and prefixes relative paths with Config.BASE_URL. Pages opened through the bridge are
 * further WebActivity instances started for result with request code 0, and onActivityResult
 * passes their result back into this page. Back handling is shared between the bridge and
 * onBackPressed, and it treats booking pages specially by asking for confirmation in
 * showQueryDialog.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.MainApplication;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;

import java.io.IOException;
import java.net.URLEncoder;

public class WebActivity extends BaseActivity {

    /**
     * Created in onCreate only after mUrl is known to be non-null; the back handlers and bridge
     * methods assume it exists.
     */
    private WebView mWebView;
    /**
     * Absolute http(s) address or path relative to Config.BASE_URL; besides being reloaded by
     * refresh, back handling tests it for "booking.jsp" and "orderDetail".
     */
    private String mUrl;
    /**
     * Passed through untouched to the page by _getInputParamsStr, so it is null when the launching
     * Intent had no such extra.
     */
    private String mParamsStr;
    private String mParamsType;
    /**
     * Set from the "mipush" extra; when true, backing out of the first page opens StartupActivity
     * instead of only finishing.
     */
    private boolean mIsPush = false;

    private void loadUrl(String url){
        if (!MiscUtils.isNetworkAvailable(getContext())) {
            mWebView.loadUrl("file:///android_asset/no_connection.html");
        }else {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                mWebView.loadUrl(url);
            }else {
                // The slash is always inserted, so a relative url that already starts with '/'
                // ends up with two.
                mWebView.loadUrl(Config.BASE_URL + '/' + url);
            }
        }
    }

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainApplication) getApplication()).pushActivity(this);

        // A failure while reading extras leaves mUrl possibly null, which the check below turns
        // into a toast and an early finish.
        try{
            Intent intent = getIntent();
            mUrl = intent.getStringExtra("url");
            mParamsStr = intent.getStringExtra("paramsStr");
            mParamsType = intent.getStringExtra("paramsType");
            mIsPush = intent.getBooleanExtra("mipush", false);

            setActivityName(mUrl);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Returning here happens before the WebView exists, so nothing later in onCreate runs for
        // a missing url.
        if (mUrl == null) {
            Toast.makeText(this, "啊哦，链接出错了！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Geolocation, database and app-cache storage all live under the app's own data directory,
        // built from the package name.
        mWebView.getSettings().setGeolocationDatabasePath("/data/data/" + getContext().getPackageName() + "/geolocation/");
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases/");
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAppCachePath("/data/data/" + getContext().getPackageName() + "/appcache/");
        // Every load goes to the network despite the storage options above; the few library
        // scripts and images matched in shouldInterceptRequest come from assets instead.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Consuming the long press keeps the WebView from starting its own text selection or
        // context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False lets the WebView load the url itself; true only after the url was handed
                // to another activity.
                boolean res = false;
                // 站外链接交给浏览器打开，不在带QBridge的WebView里加载
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || MiscUtils.isOutsideLink(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    res = true;
                }
                return res;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The default response is kept unless the url is a key in Config.STATIC_RESOURCES
                // and also ends with one of the listed names; a matching key with another suffix,
                // or an asset that fails to open, falls back to it.
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                if (url != null && Config.STATIC_RESOURCES.containsKey(url)) {
                    try {
                        if (url.endsWith("zepto.js") || url.endsWith("underscore.js") || url.endsWith("backbone.js") ||url.endsWith("hogan.js")) {
                            // The map value is the asset path; the opened stream is handed to the
                            // WebView as the response body.
                            response = new WebResourceResponse("application/javascript", "UTF8",
                                    getContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
                        }else if (url.endsWith("ico_1v3.png") || url.endsWith("ico_2v3.png") || url.endsWith("lt.png")) {
                            response = new WebResourceResponse("image/png", "UTF8",
                                    getContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
                        }else if (url.endsWith("loading.gif")) {
                            response = new WebResourceResponse("image/gif", "UTF8",
                                    getContext().getAssets().open(Config.STATIC_RESOURCES.get(url)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                return response;
            }

            @SuppressLint("JavascriptInterface")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page finishes, except urls containing "pageHack" or one of the
                // listed host markers, a script tag is appended whose src is Config.HACK_URL +
                // Global.HACK_VERSION + ".js"; for a version "7" that is HACK_URL + "7.js".
                if (!(url.contains("pageHack") || url.contains("app.example") || url.contains("app.beta.example") || url.contains("app.dev.example"))) {
                    String js = "var newscript = document.createElement(\"script\");";
                    js += "newscript.src=\"" + Config.HACK_URL + Global.HACK_VERSION + ".js" + "\";";
                    js += "document.body.appendChild(newscript);";
                    // The script runs inside the current page through a javascript: url.
                    view.loadUrl("javascript:" + js);
                }
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        // Page scripts call these methods as QBridge.name(...). Bridge calls arrive on a thread
        // other than the UI thread, so the methods that reload, navigate history or open the login
        // screen post their work to the main thread.
        mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void refresh(){
                // Reloads the launch url, not the page currently shown, and goes through loadUrl
                // so the offline check applies again.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(mUrl);
                    }
                });
            }

            @JavascriptInterface
            public void callNativeLogin() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(WebActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            public int checkLogin() {
                Preferences p = new Preferences(WebActivity.this);
                return p.getLoginFlag();
            }

            @JavascriptInterface
            public String getChannel() {
                return Global.CHANNEL;
            }

            @JavascriptInterface
            public String _getPhoneState() {
                // Six keys; network_available is measured at call time, the others are read from
                // Global.
                JSONObject ret = new JSONObject();
                ret.put("phone_number", Global.PHONE_NUMBER);
                ret.put("carrier_name", Global.CARRIER_NAME);
                ret.put("wifi_mac", Global.WIFI_MAC);
                ret.put("network_available", MiscUtils.isNetworkAvailable(getContext()));
                ret.put("device_id", Global.DEVICE_ID);
                ret.put("channel_id", Global.CHANNEL);
                return ret.toJSONString();
            }

            @JavascriptInterface
            public String _getInputParamsStr() {
                System.out.println("mParamsStr" + mParamsStr);
                return mParamsStr;
            }

            @JavascriptInterface
            public String _getInputParamsType() {
                System.out.println("mParamsStr" + mParamsType);
                return mParamsType;
            }

            @JavascriptInterface
            public void _startActivity(String url, String paramsStr, String paramsType, String anim,
                                                        boolean finishCurrent) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("paramsStr", paramsStr);
                intent.putExtra("paramsType", paramsType);
                ((Activity) getContext()).startActivityForResult(intent, 0);

                if(anim.equals("RightToLeft")){
                    WebActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }else if(anim.equals("BottomToTop")){
                    WebActivity.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_no_out);
                }

                if (finishCurrent){
                    finish();
                }
            }

            @JavascriptInterface
            public void _startActivityWithNewStack(String url, String paramsStr, String paramsType, String anim) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                // After starting the new page this instance asks the application to
                // clearActivitiesWithoutTop and then finishes itself.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", url);
                intent.putExtra("paramsStr", paramsStr);
                intent.putExtra("paramsType", paramsType);
                ((Activity) getContext()).startActivity(intent);

                if(anim.equals("RightToLeft")){
                    WebActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }else if(anim.equals("BottomToTop")){
                    WebActivity.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_no_out);
                }

                getMainApplication().clearActivitiesWithoutTop();
                finish();
            }

            @JavascriptInterface
            public void _back(String ret) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // On booking.jsp, a page whose original URL has a #choose or #edit
                        // fragment and has history steps back inside the page; otherwise the user
                        // must confirm leaving. Other pages finish at once without consulting
                        // history, unlike _webview_back.
                        if (mUrl.contains("booking.jsp")) {
                            if ((mWebView.getOriginalUrl().contains("#choose") || mWebView.getOriginalUrl().contains("#edit")) && mWebView.canGoBack()) {
                                mWebView.goBack();
                            }else {
                                showQueryDialog();
                            }
                        }else {
                            finish();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void _webview_back(String ret) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // History first, then closing the screen once the WebView has nowhere left
                        // to go back.
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        }else {
                            finish();
                        }
                    }
                });
            }

            @JavascriptInterface
            public String _getYuePiaoToken(){
                Preferences p = new Preferences(WebActivity.this);
                // The token is given only when the flag equals Global.hasLogin; otherwise the
                // empty string tells the page there is no login.
                if (p.getLoginFlag() == Global.hasLogin){
                    return p.getYuePiaoToken();
                }
                return "";
            }

            @JavascriptInterface
            public void _gotoNativeEntrance(String ret) {
                // Activities are cleared for any ret, but only "list" opens OrderListActivity,
                // tagged with from=web.
                getMainApplication().clearActivities();
                if (ret.equals("list")) {
                    Intent intent = new Intent(WebActivity.this, OrderListActivity.class);
                    intent.putExtra("from", "web");
                    startActivity(intent);
                }
            }

            @JavascriptInterface
            public void _continueOnBackPressed() {
                finish();
            }

            @JavascriptInterface
            public String getPathInfo(){
                // Gives the page the same base, directory and extension values, so it can build
                // urls the way loadUrl resolves them.
                JSONObject obj = new JSONObject();
                obj.put("host", Config.BASE_URL);
                obj.put("pageDir", Config.PAGE_DIR);
                obj.put("pageExt", Config.PAGE_EXT);
                return obj.toJSONString();
            }

        }, "QBridge");

        // The bridge is registered before the first load, so the initial page can already see
        // QBridge.
        loadUrl(mUrl);

        setContentView(mWebView);
    }

    @Override
    public void onBackPressed() {
        // A launch with mIsPush walks the WebView history and then replaces this screen with
        // StartupActivity. Other launches apply the booking rule shared with _back, and otherwise
        // walk history; with none left, orderDetail pages clear activities through the application
        // while other pages just finish.
        if (mIsPush){
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }else {
                finish();
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, StartupActivity.class);
                startActivity(intent);
            }
        } else {
            if (mUrl.contains("booking.jsp")) {
                if ((mWebView.getOriginalUrl().contains("#choose") || mWebView.getOriginalUrl().contains("#edit")) && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    showQueryDialog();
                }
            } else {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }else {
                    if(mUrl.contains("orderDetail")){
                        getMainApplication().clearActivities();
                    }else {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the launches in _startActivity, and data must carry a "ret"
        // extra. URL-encoding keeps quotes from breaking the single-quoted JavaScript literal, so
        // "it's ok" arrives as "it%27s+ok" and the page has to decode it.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mWebView.loadUrl(String.format("javascript: window.QBridge._onActivityResult('%s')", URLEncoder.encode(data.getStringExtra("ret"))));
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touches, so only its buttons close it.
     * Confirming steps back in history or finishes, while cancelling leaves the page as it was.
     */
    private void showQueryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }else {
                    finish();
                }
             }

         });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
             }

         });
        builder.setCancelable(false);
        builder.setTitle("订单未完成，您确定要返回么？");
        builder.create().show();
    }

}
