/*
 * Static helpers shared by the web page tests. They open `WebActivity` with extras, find its
 * `WebView`, give the page a history, read the last loaded url and call the bridge registered as
 * "QBridge" by reflection. They also switch the mobile network off and check the path info and how
 * static resources are intercepted. Every read goes through Robolectric's `WebView` shadow, which
 * records loads, history, interfaces and the client.
 */
package com.vallalia.yuepiao.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.alibaba.fastjson.JSON;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.ui.WebActivity;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps shared by the web page tests. */
final class Web {
    /**
     * The asset url the screens load when there is no network.
     */
    static final String NO_CONN = "file:///android_asset/no_connection.html";

    /** Opens WebActivity on the url with extras as name, value pairs. */
    static WebActivity open(String url, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        // Extras come in name/value pairs, as in `open("p.jsp", "paramsStr", "{}", "paramsType",
        // "object")`. An odd count overruns the array, and a value that is neither Boolean nor
        // String fails the cast.
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    static WebView view(Activity a) {
        // The activity's `WebView` is taken as the first child of the content frame.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Gives the page a history of two entries, so it can go back once. */
    static void history(WebView v, String url) {
        shadowOf(v).pushEntryToHistory(url);
        // A second entry after the first lets one `goBack` succeed before the history runs out.
        shadowOf(v).pushEntryToHistory(url + "#choose");
    }

    static String last(WebView v) {
        return shadowOf(v).getLastLoadedUrl();
    }

    /** Calls a QBridge method as the page's script does. */
    static Object call(WebView v, String name, Object... args) throws Exception {
        // The first declared method with the name is invoked, so overloads cannot be told apart
        // and `args` must fit that method's parameters. The call runs on the caller's thread, not
        // through the page's script.
        Object b = shadowOf(v).getJavascriptInterface("QBridge");
        for (Method m : b.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(b, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void assertPathInfo(WebView v) throws Exception {
        // Compared as parsed JSON, so key order and quoting do not matter.
        assertEquals(JSON.parseObject("{host:'http://booking.example',pageDir:'/b2b/apkjsp/',pageExt:'jsp'}"),
                JSON.parseObject((String) call(v, "getPathInfo")));
    }

    /** Disconnects Robolectric's default network (mobile). */
    static void offline() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Only the mobile network is disconnected, so a test that has switched Wi-Fi on would
        // still be online.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    /** Static resource URLs are answered from the assets, other URLs not. */
    static void assertStatic(WebView v) throws Exception {
        WebViewClient c = shadowOf(v).getWebViewClient();
        for (String url : Config.STATIC_RESOURCES.keySet()) {
            // Every configured static url must be intercepted, because a null response fails at
            // `getData`.
            WebResourceResponse r = c.shouldInterceptRequest(v, url);
            // The name is taken after the last slash and the extension after its first dot, so
            // "hogan.js" gives "hogan" and "js".
            String name = url.substring(url.lastIndexOf('/') + 1), ext = name.substring(name.indexOf('.') + 1);
            // ISO-8859-1 maps each byte to one char, so binary file headers can be compared as
            // text.
            String body = new String(r.getData().readAllBytes(), StandardCharsets.ISO_8859_1);
            if (ext.equals("js")) {
                assertEquals("application/javascript", r.getMimeType());
                // the real library: zepto.js names Zepto, hogan.js Hogan, ...
                assertTrue(url, body.length() > 5000 && body.contains(name.substring(0, 1).toUpperCase() + name.substring(1, name.length() - 3)));
            } else {
                assertEquals("image/" + ext, r.getMimeType());
                // A PNG file begins with byte 0x89 followed by "PNG", and a GIF file begins with
                // "GIF8".
                assertTrue(url, body.startsWith(ext.equals("png") ? "\u0089PNG" : "GIF8"));
            }
        }
        // A url missing from the table gets no response, which leaves the `WebView` to fetch it
        // itself.
        assertNull(c.shouldInterceptRequest(v, "http://static.example/kaipiao/prd/scripts/libs/other.js"));
    }
}
