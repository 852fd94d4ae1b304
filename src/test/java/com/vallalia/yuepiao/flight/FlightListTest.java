/*
 * Runs the flight list screen against the servers TestSupport starts. It checks the rows, the
 * price and time sorts, the date strip, paging, pull-to-refresh and the cabin-page intent that a
 * tapped row sends. Loading starts on the first window focus, which the static open gives, and
 * most tests then wait for the five 北京→上海 rows. col reads one view from each visible row as text
 * or as a visibility letter. The static open and rows are also used by SearchFormTest.
 */
package com.vallalia.yuepiao.flight;

import static com.vallalia.yuepiao.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.TestSupport;
import com.vallalia.yuepiao.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.*;
import java.time.temporal.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so all five rows fit on the screen
public class FlightListTest {
    private FlightListActivity a;

    /** Builds the list from the search's intent and gives it window focus, as the window would. */
    static FlightListActivity open(Intent search) {
        // setup runs the lifecycle, but the list only loads once focus arrives on the next line.
        FlightListActivity a = Robolectric.buildActivity(FlightListActivity.class, search).setup().get();
        a.onWindowFocusChanged(true);
        return a;
    }

    static List<View> rows(Activity a) {
        ViewGroup list = a.findViewById(R.id.list_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children with a departure-time view count as flight rows, so other children of
            // the list, such as the refresh header, are skipped.
            if (list.getChildAt(i).findViewById(R.id.btime_tv) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** One view of each visible row: its text, or V, I or G (visible, invisible, gone) with vis. */
    private String col(int id, boolean vis) {
        TestSupport.idleFor(50);
        StringBuilder s = new StringBuilder();
        for (View row : rows(a)) {
            View v = row.findViewById(id);
            // Visibility is 0, 4 or 8 (VISIBLE, INVISIBLE, GONE), so dividing by 4 indexes "VIG".
            // Text gets a leading space, which trim removes for the first row.
            s.append(vis ? "" + "VIG".charAt(v.getVisibility() / 4) : " " + ((TextView) v).getText());
        }
        return s.toString().trim();
    }

    private String col(int id) {
        return col(id, false);
    }

    private static int bg(View v) {
        // The resource id the background drawable was created from, compared against R.drawable
        // ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private void open(String from, String to, LocalDate date) {
        TestSupport.startServers();
        a = open(new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class)
                .putExtra("fromCity", from).putExtra("toCity", to).putExtra("selectedGoingDate", date.toString()));
    }

    private void openBeijingShanghai() {
        open("北京", "上海", LocalDate.now().plusDays(2));
        waitUntil(() -> rows(a).size() == 5);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private View cell(LocalDate d) {
        // Child i of the date strip is i days after today, so a date two days out is child 2.
        return ((ViewGroup) a.findViewById(R.id.header_date_ll)).getChildAt((int) ChronoUnit.DAYS.between(LocalDate.now(), d));
    }

    @Test
    public void firstFocusLoadsTheRouteAndATapOpensTheCabins() {
        LocalDate date = LocalDate.now().plusDays(2);
        openBeijingShanghai();
        assertEquals("北京-上海", text(R.id.flight_from_to_tv));
        assertEquals(R.drawable.date_selected, bg(cell(date)));
        assertEquals("07:30 09:00 13:30 17:05 22:30", col(R.id.btime_tv));
        assertEquals("首都机场T3 首都机场T2 首都机场T2 大兴机场 首都机场T1", col(R.id.depAirport_tv));
        assertEquals("虹桥机场T2 虹桥机场T2 虹桥机场T2 浦东机场T1 浦东机场T2", col(R.id.arrAirport_tv));
        assertEquals("1130 980 860 499 650", col(R.id.minBareprice_tv));
        assertEquals("国航CA1501/空客330", col(R.id.flightTypeFullname_tv).split(" ")[0]);
        assertEquals(R.drawable.fc_ca, bg(rows(a).get(0).findViewById(R.id.carrier_iv)));
        assertEquals(R.drawable.fc_kn, bg(rows(a).get(3).findViewById(R.id.carrier_iv)));
        // Jijian is shown on four rows and invisible on the fourth, and substring(0, 2) takes the
        // first row's two leading digits of each fee.
        assertEquals("VVVIV 50 60", col(R.id.jijian_layout, true) + " " + col(R.id.jijian_tv).substring(0, 2)
                + " " + col(R.id.ranyou_tv).substring(0, 2));
        // Only the last row gets the next-day mark, and only the third row is marked as codeshare.
        assertEquals("IIIIV GGVGG", col(R.id.add_a_day_iv, true) + " " + col(R.id.codeshare_iv, true));

        rows(a).get(0).performClick();
        Intent web = TestSupport.nextIntent(WebActivity.class);
        // The query string is cut off, so only the page path under Config.BASE_URL is compared.
        assertEquals(Config.BASE_URL + "/b2b/apkjsp/cabinList.jsp", web.getStringExtra("url").split("\\?")[0]);
        JSONObject p = JSONObject.parseObject(web.getStringExtra("paramsStr"));
        JSONObject params = p.getJSONObject("params");
        assertEquals("CA1501 北京 上海 " + date + " 07:30", p.getString("flightNo") + " " + params.getString("dep") + " "
                + params.getString("arr") + " " + params.getString("sdate") + " " + params.getJSONObject("currentFlightInfo").getString("btime"));
    }

    /**
     * Each tap on a sort control flips its direction. The result is that control's label followed
     * by the column it sorts.
     */
    private String sort(boolean price) {
        a.findViewById(price ? R.id.sort_by_money_ll : R.id.sort_by_time_ll).performClick();
        return text(price ? R.id.sort_by_money_tv : R.id.sort_by_time_tv) + " " + col(price ? R.id.minBareprice_tv : R.id.btime_tv);
    }

    @Test
    public void priceAndTimeSortAscendingThenDescending() {
        openBeijingShanghai();
        assertEquals("价格由低到高 499 650 860 980 1130", sort(true));
        assertEquals("价格由高到低 1130 980 860 650 499", sort(true));
        assertEquals("时间由早到晚 07:30 09:00 13:30 17:05 22:30", sort(false));
        // Choosing the time sort resets the price label to its default.
        assertEquals("默认价格排序", text(R.id.sort_by_money_tv));
        assertEquals("时间由晚到早 22:30 17:05 13:30 09:00 07:30", sort(false));
    }

    private void loadMore(int pages) {
        ListView list = a.findViewById(R.id.list_view);
        for (int i = 0; i < pages; i++) {
            // Each page adds five rows, so the target is taken before the call.
            int rows = list.getCount() + 5;
            a.onLoadMore(); // appends the same page again
            waitUntil(() -> list.getCount() == rows);
        }
    }

    @Test
    public void sortsHoldWhenManyRowsShareAPriceAndATime() {
        openBeijingShanghai();
        // Five rows plus seven pages of five makes 40.
        loadMore(7); // 40 rows, each flight eight times
        assertTrue(sort(true).startsWith("价格由低到高 499 499 499 499 499"));
        // Two more pages make 50 rows, each flight ten times.
        loadMore(2);
        assertTrue(sort(false).startsWith("时间由早到晚 07:30 07:30 07:30 07:30 07:30"));
    }

    @Test
    public void aDateTapReloadsForThatDate() {
        // 北京→广州 flies on Mondays, Wednesdays and Fridays only
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        open("北京", "广州", monday);
        waitUntil(() -> rows(a).size() == 1);
        // The next day is a Tuesday, with no flights on this route.
        cell(monday.plusDays(1)).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("无此航线或暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals("", col(R.id.btime_tv));
        // The tapped date is marked selected even though it brought no rows.
        assertEquals(R.drawable.date_selected, bg(cell(monday.plusDays(1))));
        assertEquals(R.drawable.date_default, bg(cell(monday)));
        cell(monday.plusDays(2)).performClick();
        waitUntil(() -> rows(a).size() == 1);
        assertEquals("南航CZ3102/空客380", col(R.id.flightTypeFullname_tv));
        assertEquals(R.drawable.date_selected, bg(cell(monday.plusDays(2))));
    }

    @Test
    public void pullDownAndLoadMoreReload() {
        openBeijingShanghai();
        assertEquals("价格由低到高 499 650 860 980 1130", sort(true));
        ListView list = a.findViewById(R.id.list_view);
        long t = SystemClock.uptimeMillis();
        // One touch at y 10 goes down, moves in steps of 20, and goes up at 330, a 320-pixel drag
        // from the top of the list.
        for (int y = 10; y <= 330; y += 20) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 330 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        }
        // a reload brings back the server's order and the default sort label
        waitUntil(() -> text(R.id.sort_by_money_tv).equals("默认价格排序"));
        // The server's own order, matching the first load before any sort.
        assertEquals("1130 980 860 499 650", col(R.id.minBareprice_tv));
        assertEquals(0, list.getChildAt(0).getHeight()); // the refresh header hides again

        a.onLoadMore(); // appends the same page again
        // getCount also counts the list's header and footer, hence the 2. Ten rows means one extra
        // page of five.
        waitUntil(() -> list.getCount() - 2 == 10);
    }
}
