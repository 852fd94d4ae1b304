/*
 * Exercises the flight search form. It checks the default route for tomorrow, the swap button,
 * results handed back by the city and date pickers, the refusal of identical cities, and a hidden
 * tap sequence that changes Config.BASE_URL. pick answers a picker through Robolectric's record of
 * started activities, as if the picker had returned. BASE_URL is static, so the switching test
 * restores it in finally.
 */
package com.vallalia.yuepiao.flight;

import static com.vallalia.yuepiao.TestSupport.nextIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.TestSupport;
import com.vallalia.yuepiao.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {
    private CityTimeSelectActivity a;

    @Before
    public void open() {
        // @Before builds a fresh form for each test, so every test starts from the default route
        // and date.
        a = Robolectric.buildActivity(CityTimeSelectActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    private String form() {
        return text(R.id.fromcity_textView) + "-" + text(R.id.tocity_textView) + " " + text(R.id.startdate_textView) + " " + text(R.id.startday);
    }

    /** Taps a row that opens a picker and hands the picker's answer back (null: closed without one). */
    private IntentForResult pick(int row, Intent answer) {
        tap(row, 1);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Drops the same start from the plain started-activity queue, so the null check after a
        // refused search sees only new starts.
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(started.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        return started;
    }

    @Test
    public void searchSendsTheSwappedRouteForTomorrow() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Sunday maps to index 0 of Config.weekday, the same rule the date picker uses for its
        // "day" extra.
        String day = Config.weekday[tomorrow.getDayOfWeek().getValue() % 7];
        assertEquals("北京-上海 " + tomorrow + " " + day, form());
        tap(R.id.exchange_button, 1);
        assertEquals("上海-北京 " + tomorrow + " " + day, form());
        tap(R.id.search_bt, 1);
        Intent list = nextIntent(FlightListActivity.class);
        assertEquals("上海 北京 " + tomorrow, list.getStringExtra("fromCity") + " " + list.getStringExtra("toCity")
                + " " + list.getStringExtra("selectedGoingDate"));
    }

    @Test
    public void pickersFillTheForm() {
        String tomorrow = text(R.id.startdate_textView);
        IntentForResult from = pick(R.id.fromCity, new Intent().putExtra("result", "上海 （当前所在城市）"));
        assertEquals(CitySelectActivity.class.getName(), from.intent.getComponent().getClassName());
        // The "（当前所在城市）" suffix is dropped from the result, so the route reads 上海-上海. The
        // from-city picker uses request code 1, the to-city picker 2 and the date picker 3.
        assertEquals("起飞城市 1 上海-上海", from.intent.getStringExtra("title") + " " + from.requestCode + " " + form().split(" ")[0]);
        tap(R.id.search_bt, 1);
        assertEquals("出发和到达城市不能相同", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        IntentForResult to = pick(R.id.toCity, new Intent().putExtra("result", "广州"));
        assertEquals("降落城市 2", to.intent.getStringExtra("title") + " " + to.requestCode);
        // A cancelled pick returns no data and leaves 广州 in place.
        pick(R.id.toCity, null);
        // The form's weekday text comes from the "day" extra, index 2 of Config.weekday, rather
        // than from the date string.
        IntentForResult date = pick(R.id.startdate_ll, new Intent().putExtra("result", "2031-01-07").putExtra("day", 2));
        assertEquals(TimeSelectActivity.class.getName(), date.intent.getComponent().getClassName());
        assertEquals(tomorrow + " 3", date.intent.getStringExtra("selected_date") + " " + date.requestCode);
        assertEquals("上海-广州 2031-01-07 星期二", form());
    }

    /**
     * Taps the first image ones times, the second doublings times, then the third once. It returns
     * the base URL and the number of toasts shown so far.
     */
    private String switchAfter(int ones, int doublings) {
        tap(R.id.imageView1, ones);
        tap(R.id.imageView2, doublings);
        tap(R.id.imageView3, 1);
        return Config.BASE_URL + " " + ShadowToast.shownToastCount();
    }

    @Test
    public void hiddenTapsSwitchTheServer() {
        String saved = Config.BASE_URL;
        try {
            assertEquals("http://booking.dev.example 1", switchAfter(0, 8)); // 1 doubled 8 times: 256
            assertEquals("即将切换到Dev版", ShadowToast.getTextOfLatestToast());
            // The count stays at 1, so a sequence that does not match shows no toast and keeps the
            // URL.
            assertEquals("http://booking.dev.example 1", switchAfter(9, 0)); // 10: nothing
            assertEquals("http://booking.example 2", switchAfter(8, 0)); // 9, counted afresh
            assertEquals("http://booking.beta.example 3", switchAfter(22, 1)); // 23 doubled: 46
            assertEquals("即将切换到Beta版", ShadowToast.getTextOfLatestToast());

            // A real search from the switched form must build the cabin page URL on the new base.
            TestSupport.startServers();
            tap(R.id.search_bt, 1);
            FlightListActivity list = FlightListTest.open(nextIntent(FlightListActivity.class));
            TestSupport.waitUntil(() -> !FlightListTest.rows(list).isEmpty());
            FlightListTest.rows(list).get(0).performClick();
            assertTrue(nextIntent(WebActivity.class).getStringExtra("url").startsWith("http://booking.beta.example/b2b/"));
        } finally {
            Config.BASE_URL = saved;
        }
    }
}
