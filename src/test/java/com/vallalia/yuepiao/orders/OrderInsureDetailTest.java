/*
 * Checks the detail screen for insurance orders. Each test creates an order with order(), imported
 * from the list tests, may mark it paid on the booking server, and opens the screen with orderNo
 * and isPayed extras. loaded() waits until btn_call can be found, which marks that the detail has
 * arrived. The tests cover the fields shown for paid and unpaid orders, the pay limit near
 * departure, the invoice and rule buttons, missing and unknown order numbers, and the
 * residence-time log.
 */
package com.vallalia.yuepiao.orders;

import static com.vallalia.yuepiao.TestSupport.*;
import static com.vallalia.yuepiao.orders.OrderInsureListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallalia.stub.BookingServer;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.ui.OrderInsureDetailActivity;
import com.vallalia.yuepiao.ui.OrderInsureListActivity;
import com.vallalia.yuepiao.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the list lays out its header, persons and both footers. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1500dp")
public class OrderInsureDetailTest {
    /**
     * Kept so the lifecycle test can drive pause, stop and restart on the same screen.
     */
    ActivityController<OrderInsureDetailActivity> c;

    @Before
    public void setUp() {
        startServers();
    }

    Activity open(String orderNo, boolean payed) {
        Intent in = new Intent().putExtra("isPayed", payed);
        // With no number, the intent carries no orderNo extra at all rather than a null value.
        if (orderNo != null) in.putExtra("orderNo", orderNo);
        return (c = Robolectric.buildActivity(OrderInsureDetailActivity.class, in).setup()).get();
    }

    Activity loaded(String orderNo, boolean payed) {
        Activity a = open(orderNo, payed);
        // btn_call cannot be found until the detail has arrived, so its presence marks the load.
        waitUntil(() -> a.findViewById(R.id.btn_call) != null);
        return a;
    }

    @Test
    public void showsProductApplicantPersonsAndPolicyStateWhenPaid() throws Exception {
        String no = order("781-2345678901");
        BookingServer.markPaid(no);
        Activity a = loaded(no, true);
        assertEquals("航空意外险", text(a, R.id.tv_insure_type));
        assertEquals("平安保险", text(a, R.id.tv_insure_company_name));
        assertEquals("20元", text(a, R.id.tv_insure_price));
        assertEquals("80万", text(a, R.id.tv_insure_price_topay));
        assertEquals("王小明", text(a, R.id.et_person_insure_name));
        assertEquals("13700137000", text(a, R.id.et_person_insure_phone));
        // The applicant fields are read-only on the detail screen.
        assertFalse(a.findViewById(R.id.et_person_insure_name).isFocusable());
        assertFalse(a.findViewById(R.id.et_person_insure_phone).isFocusable());
        assertEquals("张伟", text(a, R.id.tv_insured_person));
        assertEquals("P" + no.substring(1) + "01", text(a, R.id.tv_insure_no));
        assertEquals("出保成功", text(a, R.id.tv_insured_status));
        assertTrue(a.findViewById(R.id.tv_insured_status).isShown());
        assertFalse(a.findViewById(R.id.btn_insure_pay).isShown());

        // An unpaid order shows the pay button instead of the policy status.
        a = loaded(order("781-2345678902"), false);
        assertEquals("李娜", text(a, R.id.tv_insured_person));
        assertFalse(a.findViewById(R.id.tv_insured_status).isShown());
        assertTrue(a.findViewById(R.id.btn_insure_pay).isShown());
    }

    @Test
    public void payBlockedWithinAnHourOfDepartureElseOpensPayPage() throws Exception {
        // Ticket 6 departs within the hour, so pay only shows a toast.
        loaded(order("781-2345678906"), false).findViewById(R.id.btn_insure_pay).performClick();
        assertEquals("距起飞一小时内,无法支付保险", ShadowToast.getTextOfLatestToast());
        String no = order("781-2345678901");
        loaded(no, false).findViewById(R.id.btn_insure_pay).performClick();
        // A ticket with time left opens the payment page, using the same URL form as the fill
        // screen.
        assertEquals(Config.URL_INSURE_TOPAY + "?orderNo=" + no + "&b2bToken=" + Global.DEVICE_ID + "&b2bUserName=&",
                nextIntent(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void invoiceOnlyWhenIssuedRulesAndCall() throws Exception {
        Activity a = loaded(order("781-2345678902"), false);
        // While the order is unpaid, both invoice buttons stay hidden.
        assertFalse(a.findViewById(R.id.btn_get_invoice).isShown());
        assertFalse(a.findViewById(R.id.btn_addr_invoice).isShown());
        a.findViewById(R.id.btn_question).performClick();
        assertEquals("航班起飞前可申请退保，起飞后不可退保。", dialogText());
        assertEquals("95511", text(a, R.id.tv_insure_phone));
        a.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The call button dials the number shown on screen.
        assertEquals(Intent.ACTION_DIAL + " tel:95511", dial.getAction() + " " + dial.getData());

        String no = order("781-2345678901");
        BookingServer.markPaid(no);
        a = loaded(no, true);
        a.findViewById(R.id.btn_get_invoice).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        // Once the order is paid, the invoice button opens the invoice address as a view intent,
        // and the address button shows it without the scheme.
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com/invoice", web.getAction() + " " + web.getData());
        a.findViewById(R.id.btn_addr_invoice).performClick();
        assertEquals("www.example.com/invoice", dialogText());
    }

    static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void noOrderNoMakesNoRequestAndUnknownOrderFinishes() {
        // Without an order number, the screen shows a toast, shows no loading dialog and stays
        // open.
        Activity a = open(null, false);
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull("no 加载中 dialog", ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
        Activity b = open("I0", false);
        // Pay pressed before the detail loads starts nothing; the unknown order I0 then closes the
        // screen with a toast.
        b.findViewById(R.id.btn_insure_pay).performClick(); // before the detail has come
        assertNull(shadowOf(b).getNextStartedActivity());
        waitUntil(b::isFinishing);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStopLogsResidenceTimeAndBackOpensList() {
        Activity a = open(null, false);
        // Two stops, with a restart between them, must each log one residence-time line carrying
        // the device token.
        c.pause().stop().restart().stop();
        waitUntil(() -> BookingServer.logLines().stream().filter(l -> l.matches(
                "logType=ORDER_PAGE_RESIDENCE_TIME status=0 cost=\\d+ conditions=token=" + Global.DEVICE_ID)).count() == 2);
        // Back opens the order list and closes the detail screen.
        a.onBackPressed();
        nextIntent(OrderInsureListActivity.class);
        assertTrue(a.isFinishing());
    }
}
