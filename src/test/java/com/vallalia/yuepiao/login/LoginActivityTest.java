/*
 * Exercises the login screen against servers started before each test. It covers SIM prefill, the
 * code button's checks and countdown, tab switching, code and password login, requests kept off
 * the UI thread, and binding the device's orders to the user on destroy. setUp only builds the
 * activity, and each test calls c.setup() itself, so a test can change the SIM before onCreate
 * runs. assertNotLoggedIn and assertLoggedIn check the stored token and login flag through a fresh
 * Preferences, plus the toast shown or the result the screen finishes with.
 */
package com.vallalia.yuepiao.login;

import static com.vallalia.yuepiao.TestSupport.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vallalia.stub.BookingServer;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.TestSupport;
import com.vallalia.yuepiao.ui.LoginActivity;
import com.vallalia.yuepiao.utils.Preferences;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13800138000";
    private ActivityController<LoginActivity> c;
    private LoginActivity a;

    @Before
    public void setUp() {
        TestSupport.startServers();
        // Built without setup so a test can set the SIM number before creation.
        c = Robolectric.buildActivity(LoginActivity.class);
        a = c.get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((TextView) v(id)).setText(s);
    }

    private void click(int id) {
        v(id).performClick();
    }

    private Preferences prefs() {
        return new Preferences(a);
    }

    /**
     * Waits for any toast first, since the server's answer arrives off the UI thread.
     */
    private void assertNotLoggedIn(String toast) {
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getYuePiaoToken());
        assertEquals(Global.unChecked, prefs().getLoginFlag());
        assertFalse(a.isFinishing());
    }

    /**
     * Success means a non-empty token, the hasLogin flag, and a RESULT_OK result whose loginFlag
     * extra is hasLogin.
     */
    private void assertLoggedIn() {
        TestSupport.waitUntil(a::isFinishing);
        assertFalse(prefs().getYuePiaoToken().isEmpty());
        assertEquals(Global.hasLogin, prefs().getLoginFlag());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Global.hasLogin, shadowOf(a).getResultIntent().getIntExtra("loginFlag", -1));
        assertTrue(a.isFinishing());
    }

    /**
     * Switches to the user-name tab before typing, because those fields belong to that form.
     */
    private void userLogin(String password) {
        click(R.id.user_login_bt);
        type(R.id.user_login_et1, "zhangwei");
        type(R.id.user_login_et2, password);
        click(R.id.login_bt);
    }

    @Test
    public void simNumberFillsPhoneWithoutPlus86() {
        // The SIM holds +8613800138000, and the phone field must show the bare 13800138000.
        shadowOf(a.getSystemService(TelephonyManager.class)).setLine1Number("+86" + PHONE);
        c.setup();
        assertEquals(PHONE, text(R.id.fast_login_et1));
    }

    @Test
    public void sendCodeNeeds11CharsThenCountsDown() {
        c.setup();
        int bt = R.id.send_msgcode_bt;
        // Ten digits are refused with a toast, and the button keeps its label and stays enabled.
        type(R.id.fast_login_et1, "1380013800");
        click(bt);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(bt));
        assertTrue(v(bt).isEnabled());
        type(R.id.fast_login_et1, PHONE);
        click(bt);
        // Waits until the server has issued a code for this number, which shows the request went
        // out.
        TestSupport.waitUntil(() -> BookingServer.lastCode(PHONE) != null);
        assertFalse(v(bt).isEnabled());
        assertEquals("60秒后可再获取", text(bt));
        // One tick later the label drops from 60 to 59.
        TestSupport.waitUntil(() -> text(bt).equals("59秒后可再获取"));
        // near the end of the count: the last tick restores the button
        ReflectionHelpers.setField(a, "time", 1);
        TestSupport.waitUntil(() -> text(bt).equals("获取验证码"));
        assertTrue(v(bt).isEnabled());
    }

    @Test
    public void tabsSwitchForms() {
        c.setup();
        click(R.id.user_login_bt);
        assertEquals(View.GONE, v(R.id.fast_login_ll).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.user_login_ll).getVisibility());
        click(R.id.fast_login_bt);
        assertEquals(View.VISIBLE, v(R.id.fast_login_ll).getVisibility());
        assertEquals(View.GONE, v(R.id.user_login_ll).getVisibility());
    }

    @Test
    public void codeLogin() {
        c.setup();
        type(R.id.fast_login_et1, PHONE);
        click(R.id.send_msgcode_bt);
        ReflectionHelpers.setField(a, "time", 0); // stops the countdown
        TestSupport.waitUntil(() -> BookingServer.lastCode(PHONE) != null);
        String code = BookingServer.lastCode(PHONE);
        // The wrong code is picked so it can never equal the one the server sent.
        type(R.id.fast_login_et2, code.equals("000000") ? "111111" : "000000");
        click(R.id.login_bt);
        assertNotLoggedIn("验证码错误");
        type(R.id.fast_login_et2, code);
        click(R.id.login_bt);
        assertLoggedIn();
    }

    @Test
    public void userNameLogin() {
        c.setup();
        // A wrong password leaves the user logged out and shows an error toast.
        userLogin("zw000000");
        assertNotLoggedIn("用户名或密码错误");
        userLogin("zw123456");
        assertLoggedIn();
    }

    @Test
    public void requestsLeaveTheUiThreadFree() throws Exception {
        c.setup();
        String saved = Config.BASE_URL;
        // takes the requests and answers none until closed; a request on this thread would wait 5 s
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // BASE_URL is a static field, so the finally block puts it back for later tests.
            Config.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort();
            long start = System.nanoTime();
            type(R.id.fast_login_et1, PHONE);
            click(R.id.send_msgcode_bt);
            type(R.id.fast_login_et2, "123456");
            click(R.id.login_bt);
            userLogin("zw123456");
            // All four actions together must take under two seconds, well below the five-second
            // wait a request on this thread would cause.
            assertTrue(System.nanoTime() - start < 2_000_000_000L);
            assertNull(ShadowToast.getLatestToast());
        } finally {
            Config.BASE_URL = saved;
        }
        // Closing the socket makes the pending requests fail, and the test then waits for two
        // toasts.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void destroyBindsDeviceToUser() {
        c.setup();
        // The order is created directly on the server under the device token, before any login.
        String order = JSON.parseObject(post("/b2b/insur/api/createOrder", "b2bToken", Global.DEVICE_ID,
                "contactName", "张伟", "contactMobile", PHONE, "insureds",
                "[{\"cardNum\":\"1\",\"flightNum\":\"CA1501\",\"passengerName\":\"张伟\"}]"))
                .getJSONObject("data").getString("orderNo");
        userLogin("zw123456");
        TestSupport.waitUntil(a::isFinishing);
        String token = prefs().getYuePiaoToken();
        // Looks the order up under the user's token rather than the device's.
        BooleanSupplier bound = () -> post("/b2b/insur/api/orderList", "b2bUserName", token).contains(order);
        assertFalse(bound.getAsBoolean());
        // The binding happens on destroy; before it, the user's order list lacks the order.
        c.destroy();
        TestSupport.waitUntil(bound);
    }
}
