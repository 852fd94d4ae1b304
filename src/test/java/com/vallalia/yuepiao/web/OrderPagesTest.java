/*
 * Tests the flight order list screen, whose `WebView` is found by id, and the all-orders screen.
 * The tests reuse `Web`'s helpers: reading the last loaded url, calling QBridge methods by
 * reflection, going offline and checking static resources. They check the url the page is loaded
 * with, the bridge's answers, the pages it opens and how back is handled. No servers are started.
 */
package com.vallalia.yuepiao.web;

import static com.vallalia.yuepiao.TestSupport.*;
import static com.vallalia.yuepiao.web.Web.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.ui.*;
import com.vallalia.yuepiao.utils.Preferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderPagesTest {

    static Activity list() {
        return Robolectric.buildActivity(OrderListActivity.class).setup().get();
    }

    static WebView wv(Activity a) {
        return a.findViewById(R.id.order_list_webView);
    }

    @Test
    public void orderListLoadsAndAnswers() throws Exception {
        WebView v = wv(list());
        // Channel C0000 is the trace code, and the device id serves as both trace token and b2b
        // token.
        String url = Config.BASE_URL + Config.PAGE_DIR + "orderList.jsp?traceCode=C0000&traceToken="
                + Global.DEVICE_ID + "&b2bToken=" + Global.DEVICE_ID;
        assertEquals(url, last(v));
        new Preferences(v.getContext()).saveYuePiaoToken("tk");
        assertEquals("tk", call(v, "_getYuePiaoToken"));
        assertEquals("C0000", call(v, "getChannel"));
        // The list is opened without extras, so the params string is "{}" and its type is
        // "object".
        assertEquals("{}", call(v, "_getInputParamsStr"));
        assertEquals("object", call(v, "_getInputParamsType"));
        assertPathInfo(v);
        JSONObject s = JSON.parseObject((String) call(v, "_getPhoneState"));
        assertEquals(Global.DEVICE_ID, s.getString("device_id"));
        assertTrue(s.getBoolean("network_available"));
        offline();
        call(v, "refresh");
        // `refresh` posts its reload, and `idleFor(0)` runs it, so the page falls back to the
        // no-connection asset.
        idleFor(0);
        assertEquals(NO_CONN, last(v));
        assertFalse(JSON.parseObject((String) call(v, "_getPhoneState")).getBoolean("network_available"));
        // A list opened while offline loads the no-connection page straight away.
        assertEquals(NO_CONN, last(wv(list())));
    }

    @Test
    public void orderListOpensPages() throws Exception {
        Activity a = list();
        // The arguments are url, params, params type, animation name and a finish flag. With the
        // flag false, the page is started for a result with request code 0 and the list stays
        // open.
        call(wv(a), "_startActivity", "orderDetail.jsp", "{\"id\":1}", "object", "", false);
        assertEquals(0, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Intent i = nextIntent(WebActivity.class);
        assertEquals("orderDetail.jsp", i.getStringExtra("url"));
        assertEquals("{\"id\":1}", i.getStringExtra("paramsStr"));
        assertFalse(a.isFinishing());
        // Switching tab opens city and time selection and finishes the list, so a new list is
        // built to test the back button.
        call(wv(a), "_switchTab");
        nextIntent(CityTimeSelectActivity.class);
        assertTrue(a.isFinishing());
        a = list();
        a.findViewById(R.id.back_bt).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderListStaticResources() throws Exception {
        assertStatic(wv(list()));
    }

    @Test
    public void orderAllRowsAndBack() {
        Activity a = Robolectric.buildActivity(OrderAllActivity.class).setup().get();
        a.findViewById(R.id.ly_order_flight).performClick();
        nextIntent(OrderListActivity.class);
        a.findViewById(R.id.ly_order_insure).performClick();
        nextIntent(OrderInsureListActivity.class);
        a.onBackPressed();
        // The flags are compared as a whole, so the menu intent must carry exactly clear-top and
        // single-top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, nextIntent(MenuActivity.class).getFlags());
        a.findViewById(R.id.back_bt).performClick();
        assertTrue(a.isFinishing());
    }
}
