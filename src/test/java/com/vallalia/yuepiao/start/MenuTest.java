/*
 * Drives the main menu: its four tiles, the auto-scrolling banner, the flipper with its dot marks,
 * and closing on a double back press. Each test calls `setup` on the one controller field, and
 * `pause`/`resume` then act on that same activity. Time is moved with `idleFor` on the looper
 * clock, except in the back-key test, which depends on the real clock. Only the tile test starts
 * the servers, because it waits for the insurance click to show up in the server's log.
 */
package com.vallalia.yuepiao.start;

import static com.vallalia.yuepiao.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.vallalia.stub.BookingServer;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.ui.CityTimeSelectActivity;
import com.vallalia.yuepiao.ui.InsuranceFillActivity;
import com.vallalia.yuepiao.ui.MenuActivity;
import com.vallalia.yuepiao.ui.OrderAllActivity;
import com.vallalia.yuepiao.ui.UserCenterActivity;
import com.vallalia.yuepiao.widget.AutoScrollViewPager;
import com.vallalia.yuepiao.widget.MarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own unbuilt
     * controller.
     */
    private final ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class);

    @Test
    public void tilesStartTheirScreensAndInsuranceIsLogged() {
        startServers();
        MenuActivity m = menu.setup().get();
        int[] tiles = {R.id.menu_flight, R.id.menu_insurance, R.id.menu_order, R.id.menu_mine};
        int[] names = {R.string.menu_flight, R.string.menu_insure, R.string.menu_order, R.string.menu_mine};
        Class<?>[] screens = {CityTimeSelectActivity.class, InsuranceFillActivity.class, OrderAllActivity.class,
                UserCenterActivity.class};
        // Tile, label and target screen are paired by index, so the three arrays must keep the
        // same order and length.
        for (int i = 0; i < 4; i++) {
            View tile = m.findViewById(tiles[i]);
            assertEquals(m.getString(names[i]), ((TextView) tile.findViewById(R.id.tv_name)).getText().toString());
            tile.performClick();
            // `nextIntent` consumes the started intent, so each tile is checked against its own
            // start and not a leftover one.
            nextIntent(screens[i].asSubclass(Activity.class));
        }
        // The log line arrives asynchronously, so it is polled. Matching the device id together
        // with the following "&" keeps a longer token that merely begins with it from passing.
        waitUntil(() -> BookingServer.logLines().stream().anyMatch(l -> l.startsWith("logType=CLICK_INSURE ")
                && l.contains("conditions=token=" + Global.DEVICE_ID + "&")));
    }

    @Test
    public void bannerMovesEveryTwoSecondsWhileResumed() {
        AutoScrollViewPager pager = menu.setup().get().findViewById(R.id.menu_pager);
        assertEquals(0, pager.getCurrentItem());
        // Every 2000 ms of looper time the banner moves one page: 0, then 1, then 2.
        idleFor(2000);
        assertEquals(1, pager.getCurrentItem());
        idleFor(2000);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount()); // the previous, shown and next pages each have a view
        // While paused, 6000 ms would otherwise move the banner three pages, but it stays on 2.
        menu.pause();
        idleFor(6000);
        assertEquals(2, pager.getCurrentItem());
        // Resuming puts the banner back to page 0 and restarts the two-second step.
        menu.resume();
        assertEquals(0, pager.getCurrentItem());
        idleFor(2000);
        assertEquals(1, pager.getCurrentItem());
    }

    private static void assertLit(MarkView marks, int lit) {
        for (int i = 0; i < marks.getChildCount(); i++) {
            // Each dot is identified by the drawable resource Robolectric records it was created
            // from. Only the index `lit` may be the light dot.
            int res = shadowOf(((ImageView) marks.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == lit ? R.drawable.start_activity_dot_light : R.drawable.start_activity_dot_dark, res);
        }
    }

    @Test
    public void litDotFollowsFlipper() {
        MenuActivity m = menu.setup().get();
        ViewFlipper flipper = m.findViewById(R.id.viewflipper);
        MarkView marks = m.findViewById(R.id.markView);
        // Robolectric adds the window without the app-visible flag a device's window manager gives
        m.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // A short idle lets the work posted after the window became visible run before the marks
        // are counted.
        idleFor(100);
        assertEquals(2, marks.getChildCount());
        assertLit(marks, 0);
        // Every 3000 ms the flipper moves to the next of its two children and wraps around, 0 to 1
        // to 0, and the light dot follows it.
        idleFor(3000);
        assertEquals(1, flipper.getDisplayedChild());
        assertLit(marks, 1);
        idleFor(3000);
        assertEquals(0, flipper.getDisplayedChild());
        assertLit(marks, 0);
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsCloses() throws InterruptedException {
        MenuActivity m = menu.setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        m.dispatchKeyEvent(back);
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1600); // the app reads System.currentTimeMillis(), the real clock here
        // 1600 ms have passed, past the 1.5 s window, so this press counts as a first press again
        // and shows a second toast.
        m.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(m.isFinishing());
        // This press comes right after the previous one, so it closes the menu without another
        // toast.
        m.dispatchKeyEvent(back);
        assertTrue(m.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
