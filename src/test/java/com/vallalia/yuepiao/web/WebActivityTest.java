/*
 * Tests `WebActivity`, which loads the page url from its intent and exposes QBridge to the page.
 * Each test opens activities through `Web.open` and drives them the way a page would (bridge
 * calls), the way the `WebView` would (client callbacks), or with back presses. It then checks the
 * loaded urls, started intents, dialogs and which activities finish. The activity stack kept by
 * `MainApplication` is checked where a screen closes the others.
 */
package com.vallalia.yuepiao.web;

import static com.vallalia.yuepiao.TestSupport.*;
import static com.vallalia.yuepiao.web.Web.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.MainApplication;
import com.vallalia.yuepiao.ui.*;
import com.vallalia.yuepiao.utils.Preferences;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheUrlOfItsExtra() throws Exception {
        // Without a url extra, the screen shows a toast and finishes.
        Activity a = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("啊哦，链接出错了！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A relative url is joined to `BASE_URL` with a slash, while an absolute https url is
        // loaded as given.
        assertEquals(Config.BASE_URL + "/b2b/apkjsp/x.jsp", last(view(open("b2b/apkjsp/x.jsp"))));
        assertEquals("https://m.example/y", last(view(open("https://m.example/y"))));
        offline();
        assertEquals(NO_CONN, last(view(open("x.jsp"))));
        assertTrue(new String(a.getAssets().open("no_connection.html").readAllBytes(), "UTF-8").contains("网络未连接"));
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        WebView v = view(open("p.jsp", "paramsStr", "{\"a\":1}", "paramsType", "object"));
        Preferences p = new Preferences(v.getContext());
        p.saveYuePiaoToken("tk");
        p.saveLoginFlag(Global.notLogin);
        // While the flag is `notLogin`, `checkLogin` gives 1 and the token reads empty even though
        // one is saved. With `hasLogin` they give 0 and the saved token.
        assertEquals(1, call(v, "checkLogin"));
        assertEquals("", call(v, "_getYuePiaoToken"));
        p.saveLoginFlag(Global.hasLogin);
        assertEquals(0, call(v, "checkLogin"));
        assertEquals("tk", call(v, "_getYuePiaoToken"));
        assertEquals("C0000", call(v, "getChannel"));
        assertEquals("{\"a\":1}", call(v, "_getInputParamsStr"));
        assertEquals("object", call(v, "_getInputParamsType"));
        JSONObject s = JSON.parseObject((String) call(v, "_getPhoneState"));
        assertEquals(Global.DEVICE_ID, s.getString("device_id"));
        assertEquals("C0000", s.getString("channel_id"));
        // The phone state mirrors the matching `Global` fields.
        assertEquals(Global.PHONE_NUMBER, s.getString("phone_number"));
        assertEquals(Global.CARRIER_NAME, s.getString("carrier_name"));
        assertEquals(Global.WIFI_MAC, s.getString("wifi_mac"));
        assertTrue(s.getBoolean("network_available"));
        offline();
        assertFalse(JSON.parseObject((String) call(v, "_getPhoneState")).getBoolean("network_available"));
        assertPathInfo(v);
    }

    @Test
    public void bridgeOpensPages() throws Exception {
        WebActivity a = open("a.jsp");
        WebView v = view(a);
        offline();
        call(v, "refresh");
        // `refresh` and `callNativeLogin` post their work, and `idleFor(0)` runs it before the
        // check.
        idleFor(0);
        assertEquals(NO_CONN, last(v));
        call(v, "callNativeLogin");
        idleFor(0);
        nextIntent(LoginActivity.class);
        // The fourth argument is an animation name. A false fifth argument keeps the caller open
        // and starts the page for a result with request code 0.
        call(v, "_startActivity", "b.jsp", "{}", "object", "RightToLeft", false);
        assertEquals(0, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Intent i = nextIntent(WebActivity.class);
        assertEquals("b.jsp", i.getStringExtra("url"));
        assertEquals("{}", i.getStringExtra("paramsStr"));
        assertEquals("object", i.getStringExtra("paramsType"));
        assertFalse(a.isFinishing());
        // A true finish flag closes the caller once the new page has started.
        call(v, "_startActivity", "c.jsp", "", "", "", true);
        assertEquals("c.jsp", nextIntent(WebActivity.class).getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void outsideLinksOpenInTheBrowser() {
        WebActivity w = open("a.jsp");
        Activity l = OrderPagesTest.list();
        // The same rule is checked for `WebActivity` and for the order list's `WebView`: pages
        // under `BASE_URL` load in place (false), while any other url is handed to an ACTION_VIEW
        // intent.
        for (Activity a : new Activity[] {w, l}) {
            WebView v = a == w ? view(w) : OrderPagesTest.wv(l);
            WebViewClient c = shadowOf(v).getWebViewClient();
            assertFalse(c.shouldOverrideUrlLoading(v, Config.BASE_URL + "/b2b/apkjsp/b.jsp"));
            assertTrue(c.shouldOverrideUrlLoading(v, "https://m.example/y"));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " https://m.example/y", i.getAction() + " " + i.getData());
        }
    }

    @Test
    public void bridgeNewStackAndNativeEntranceCloseTheOthers() throws Exception {
        WebActivity a = open("a.jsp"), b = open("b.jsp");
        // A new-stack start opens the page with CLEAR_TOP and finishes both open web screens.
        call(view(b), "_startActivityWithNewStack", "n.jsp", "{}", "object", "");
        Intent i = nextIntent(WebActivity.class);
        assertEquals("n.jsp", i.getStringExtra("url"));
        assertEquals("{}", i.getStringExtra("paramsStr"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(a.isFinishing() && b.isFinishing());
        WebActivity c = open("c.jsp");
        // The "list" entrance opens the order list marked as coming from "web". It closes the
        // calling screen, which leaves `MainApplication`'s stack empty.
        call(view(c), "_gotoNativeEntrance", "list");
        assertEquals("web", nextIntent(OrderListActivity.class).getStringExtra("from"));
        assertTrue(c.isFinishing());
        assertEquals(0, ((MainApplication) c.getApplication()).getActivityStackSize());
    }

    @Test
    public void bridgeBackCalls() throws Exception {
        WebActivity a = open("a.jsp");
        WebView v = view(a);
        // With two history entries, the first `_webview_back` goes back once and the screen stays
        // open.
        history(v, "a");
        call(v, "_webview_back", "");
        assertEquals(1, shadowOf(v).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Called from another thread, `_webview_back` only posts its work. The screen finishes
        // once the main looper runs.
        FutureTask<Object> bridge = new FutureTask<>(() -> call(v, "_webview_back", ""));
        new Thread(bridge).start();
        bridge.get();
        assertFalse("the WebView is left to the UI thread", a.isFinishing());
        idleFor(0);
        assertTrue(a.isFinishing());
        a = open("b.jsp");
        // On a plain page `_back` finishes at once, while on booking.jsp it asks for confirmation
        // in a dialog.
        call(view(a), "_back", "");
        assertTrue(a.isFinishing());
        a = open("booking.jsp");
        call(view(a), "_back", "");
        assertFalse(a.isFinishing());
        assertEquals("订单未完成，您确定要返回么？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        a = open("d.jsp");
        call(view(a), "_continueOnBackPressed");
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageFinishedInjectsHackAndResultGoesToPage() throws Exception {
        String hack = Global.HACK_VERSION;
        // `HACK_VERSION` is static, so the old value is restored in `finally` even if a check
        // fails.
        Global.HACK_VERSION = "1.2";
        try {
            WebActivity a = open("a.jsp");
            WebView v = view(a);
            WebViewClient c = shadowOf(v).getWebViewClient();
            c.onPageFinished(v, "http://booking.example/a.jsp");
            // Finishing a page under `BASE_URL` loads a script url carrying the version set above.
            assertTrue(last(v).matches("javascript:.*src=\"https://static.example/kaipiao/prd/scripts/release/pageHack@1.2.js\".*"));
            // None of these urls get an injection, so the last load stays "x".
            for (String u : "http://s.example/pageHack@1.js http://app.example/ http://app.beta.example/ http://app.dev.example/".split(" ")) {
                v.loadUrl("x");
                c.onPageFinished(v, u);
                assertEquals(u, "x", last(v));
            }
            call(v, "_startActivity", "b.jsp", "", "", "", false);
            shadowOf(a).receiveResult(nextIntent(WebActivity.class), Activity.RESULT_OK, new Intent().putExtra("ret", "a b&c"));
            // The result's "ret" extra is URL-encoded, so "a b&c" becomes "a+b%26c", and is handed
            // to the page's `_onActivityResult`.
            assertEquals("javascript: window.QBridge._onActivityResult('a+b%26c')", last(v));
        } finally {
            Global.HACK_VERSION = hack;
        }
    }

    /** Back goes back in the page's history once, then leaves the screen. */
    private static void backThroughHistory(WebActivity a) {
        history(view(a), "a");
        a.onBackPressed();
        assertEquals(1, shadowOf(view(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromPushPage() {
        // When opened with mipush true, leaving the last page starts the startup screen.
        backThroughHistory(open("a.jsp", "mipush", true));
        nextIntent(StartupActivity.class);
    }

    @Test
    public void backFromBookingAsks() {
        WebActivity a = open("booking.jsp");
        WebView v = view(a);
        // While history remains, back just goes back with no dialog. Only with no history left
        // does it ask. Negative keeps the page open and positive finishes it.
        history(v, "http://booking.example/booking.jsp");
        a.onBackPressed();
        assertEquals(1, shadowOf(v).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("订单未完成，您确定要返回么？", shadowOf(d).getTitle());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromOtherPages() {
        backThroughHistory(open("a.jsp"));
        WebActivity b = open("b.jsp"), detail = open("orderDetail.jsp");
        // Back from orderDetail.jsp also finishes the other web screen and empties the activity
        // stack.
        detail.onBackPressed();
        assertTrue(b.isFinishing() && detail.isFinishing());
        assertEquals(0, ((MainApplication) b.getApplication()).getActivityStackSize());
    }

    @Test
    public void staticResourcesComeFromAssets() throws Exception {
        assertStatic(view(open("a.jsp")));
    }
}
