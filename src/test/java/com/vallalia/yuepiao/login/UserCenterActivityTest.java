/*
 * Checks the user center screen in both states: the fields shown and their visibility, login
 * through the login screen's result, the contact-list links, and the two-press logoff. Login state
 * is written through a Preferences on the application before start() builds the screen.
 * startLoggedIn gets a real token by posting to the login API directly, skipping the login screen.
 */
package com.vallalia.yuepiao.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.TestSupport;
import com.vallalia.yuepiao.ui.LoginActivity;
import com.vallalia.yuepiao.ui.UserCenterActivity;
import com.vallalia.yuepiao.ui.WebActivity;
import com.vallalia.yuepiao.utils.JsonService;
import com.vallalia.yuepiao.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    /**
     * Bound to the application so it can be written before any activity exists.
     */
    private final Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
    private UserCenterActivity a;

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    private void start() {
        a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Logged out means both amounts read as unknown and login is shown, while logoff and the
     * passenger list are INVISIBLE and still hold their space.
     */
    private void assertLoggedOut() {
        assertEquals("未知金额", text(R.id.user_gain));
        assertEquals("未知金额", text(R.id.user_cost));
        assertEquals(View.VISIBLE, vis(R.id.not_login_ll));
        assertEquals(View.VISIBLE, vis(R.id.login_button));
        assertEquals(View.INVISIBLE, vis(R.id.logoff_button));
        assertEquals(View.INVISIBLE, vis(R.id.always_passager_ll));
    }

    private void assertShowsUser() {
        // The user's details come from a request, so the test waits on the name before checking
        // the rest.
        TestSupport.waitUntil(() -> text(R.id.user_name).equals("zhangwei"));
        assertEquals("13800138000", text(R.id.user_phone));
        assertEquals("zhangwei@example.com", text(R.id.user_email));
        assertEquals("¥1280.50", text(R.id.user_gain));
        assertEquals("¥3560.00", text(R.id.user_cost));
        assertEquals(View.GONE, vis(R.id.not_login_ll));
        assertEquals(View.VISIBLE, vis(R.id.logoff_button));
    }

    private void startLoggedIn() {
        prefs.saveYuePiaoToken(JsonService.getYuePiaoToken(TestSupport.post("/b2b/api/logins",
                "loginId", "zhangwei", "password", "zw123456")));
        prefs.saveLoginFlag(Global.hasLogin);
        start();
        assertShowsUser();
    }

    @Test
    public void loggedOutThenLoginShowsUser() {
        // The notLogin flag is stored so the screen starts logged out.
        prefs.saveLoginFlag(Global.notLogin);
        start();
        assertLoggedOut();
        click(R.id.login_button);
        // The for-result record keeps the request intent, which is needed to send the login result
        // back.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
        login.findViewById(R.id.user_login_bt).performClick();
        ((TextView) login.findViewById(R.id.user_login_et1)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.user_login_et2)).setText("zw123456");
        login.findViewById(R.id.login_bt).performClick();
        TestSupport.waitUntil(login::isFinishing); // the login request answers on its own thread
        // Robolectric does not route results between separately built activities, so the login
        // result is passed by hand.
        shadowOf(a).receiveResult(req.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertShowsUser();
    }

    @Test
    public void loggedInAtStartOpensContactLists() {
        startLoggedIn();
        // Both contact lists open the same page, and only the fragment after # differs.
        String page = "http://booking.example/b2b/apkjsp/contactlist.jsp?";
        click(R.id.always_passager_ll);
        String url = TestSupport.nextIntent(WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith(page) && url.endsWith("#choose/flyer/false"));
        click(R.id.always_contacter_ll);
        url = TestSupport.nextIntent(WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith(page) && url.endsWith("#choose/invoice/false"));
    }

    @Test
    public void logOffNeedsSecondPressWithin1500ms() throws InterruptedException {
        startLoggedIn();
        click(R.id.logoff_button);
        assertEquals("再按一次退出当前帐号", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600); // the app times the presses with the real clock
        click(R.id.logoff_button);
        // Past the 1.5 s window, the second press counts as a first press again: a second toast,
        // and the user is still logged in.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Global.hasLogin, prefs.getLoginFlag());
        // A press within the window logs off, clearing both the token and the flag.
        click(R.id.logoff_button);
        assertEquals(Global.notLogin, prefs.getLoginFlag());
        assertEquals("", prefs.getYuePiaoToken());
        assertLoggedOut();
    }
}
