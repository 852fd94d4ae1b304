/*
 * Exercises the insurance order list screen against the booking server, which is started before
 * each test. Each test first creates orders through the same two HTTP calls the fill screen makes,
 * using `order`, and may mark some of them paid. It then builds the activity and waits in `shown`
 * until the list has laid out exactly the expected number of rows. The tests then read row texts,
 * tap rows and press back, checking the intents the screen starts. Orders are created with
 * `Global.DEVICE_ID` as their b2bToken.
 */
package com.vallalia.yuepiao.orders;

import static com.vallalia.yuepiao.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.vallalia.stub.BookingServer;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.ui.OrderAllActivity;
import com.vallalia.yuepiao.ui.OrderInsureDetailActivity;
import com.vallalia.yuepiao.ui.OrderInsureListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OrderInsureListTest {

    @Before
    public void setUp() {
        // `startServers` runs before every test, so the posts in `order` and the screen's own
        // requests have a server to reach.
        startServers();
    }

    /** An unpaid order of this device for the given tickets' passengers, as the fill screen makes it. */
    static String order(String... tickets) {
        // `detrs` turns the ticket numbers into passengers keyed under "data". Only the map's
        // values are kept, and they are sent on as the insureds list.
        Object persons = JSON.parseObject(post("/b2b/insur/api/detrs", "tickets", JSON.toJSONString(tickets)))
                .getJSONObject("data").values();
        // The returned orderNo is what the tests pass to `markPaid` and compare with the detail
        // intent's extra.
        return JSON.parseObject(post("/b2b/insur/api/createOrder", "b2bToken", Global.DEVICE_ID, "b2bUserName", "",
                "contactName", "王小明", "contactMobile", "13700137000", "insureds", JSON.toJSONString(persons)))
                .getJSONObject("data").getString("orderNo");
    }

    static ListView shown(OrderInsureListActivity a, int rows) {
        ListView lv = a.findViewById(R.id.lv_insure_order_list);
        // Waits on the adapter count and on laid-out children, because callers use `getChildAt`,
        // which needs attached row views and not just adapter data. With `rows` of 0 it waits for
        // a loaded, empty list.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
        return lv;
    }

    @Test
    public void everyResumeReloadsAndRowsShowOrders() throws Exception {
        // One paid order exists before the screen opens, so the first load shows a single issued
        // row.
        BookingServer.markPaid(order("781-2345678901"));
        ActivityController<OrderInsureListActivity> c = Robolectric.buildActivity(OrderInsureListActivity.class).setup();
        View row = shown(c.get(), 1).getChildAt(0);
        assertEquals("平安保险", text(row, R.id.tv_insurance_com));
        // The order time is checked only against its pattern, because it depends on when the order
        // was made.
        assertTrue(text(row, R.id.tv_insurance_order_time).matches("下单时间 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("王小明", text(row, R.id.tv_insured_name));
        assertEquals("13700137000", text(row, R.id.tv_insurance_phone));
        assertEquals("航空意外险", text(row, R.id.tv_insurance_type));
        assertEquals("¥20.00 已出保", text(row, R.id.tv_insurance_status));

        // Orders are added between pause and resume, so three rows after resume prove that
        // resuming reloads the list.
        c.pause();
        order("781-2345678902", "781-2345678903");
        order("781-2345678908"); // left unpaid while its flight departed: the stub cancels it
        c.resume();
        ListView lv = shown(c.get(), 3);
        // Rows come newest first: the last order made is row 0 and the first, paid one is row 2.
        assertEquals("取消", text(lv.getChildAt(0), R.id.tv_insurance_status));
        // Two tickets give two insured passengers, so the amount is twice the single-ticket
        // ¥20.00.
        assertEquals("¥40.00 未支付", text(lv.getChildAt(1), R.id.tv_insurance_status));
        assertEquals("¥20.00 已出保", text(lv.getChildAt(2), R.id.tv_insurance_status));
    }

    @Test
    public void tappingRowOpensDetailUnpaidOnlyForStatus1() throws Exception {
        String paid = order("781-2345678901");
        BookingServer.markPaid(paid);
        String unpaid = order("781-2345678902");
        ListView lv = shown(Robolectric.buildActivity(OrderInsureListActivity.class).setup().get(), 2);
        // The unpaid order was made last, so row 0 is unpaid and row 1 is paid.
        for (int i = 0; i < 2; i++) {
            lv.performItemClick(lv.getChildAt(i), i, 0);
            android.content.Intent in = nextIntent(OrderInsureDetailActivity.class);
            assertEquals(i == 0 ? unpaid : paid, in.getStringExtra("orderNo"));
            // The default given to `getBooleanExtra` is the opposite of the expected value (true
            // for row 0, false for row 1), so a missing extra fails the check.
            assertEquals(i == 1, in.getBooleanExtra("isPayed", i == 0));
        }
    }

    @Test
    public void backButtonAndBackKeyOpenAllOrders() {
        OrderInsureListActivity a = Robolectric.buildActivity(OrderInsureListActivity.class).setup().get();
        // Waiting for the empty list to load first means back is pressed on a settled screen. A
        // fresh activity is built for the second path because the first is already finishing.
        shown(a, 0);
        a.onBackPressed();
        nextIntent(OrderAllActivity.class);
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(OrderInsureListActivity.class).setup().get();
        a.findViewById(R.id.back_bt).performClick();
        nextIntent(OrderAllActivity.class);
        assertTrue(a.isFinishing());
    }
}
