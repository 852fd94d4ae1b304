/*
 * Drives the city picker screen and checks four things: the sectioned list, keyword filtering, the
 * name a tapped row returns, and the order of the city data. Global.currentCity is static state
 * that the list's data reads. open clears it, some tests set it, and restore puts back the value
 * this instance captured. Rows are read as text through label, so assertions compare strings such
 * as "[热门]北京 上海 ". A search's results appear only after the looper runs, so search waits on the
 * adapter's count before anything reads rows.
 */
package com.vallalia.yuepiao.flight;

import static com.vallalia.yuepiao.TestSupport.idleFor;
import static com.vallalia.yuepiao.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.city.*;
import com.vallalia.yuepiao.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {
    /**
     * JUnit builds a new instance for each test, so this field holds the value that was in place
     * when the test began.
     */
    private final String savedCity = Global.currentCity;
    private CitySelectActivity a;
    private ListView list;

    @After
    public void restore() {
        Global.currentCity = savedCity;
    }

    private void open() {
        // With an empty current city the list starts with the hot section and has no current-city
        // row, as currentAndHotCitiesLeadThenPinyinOrder shows.
        Global.currentCity = "";
        // The "title" extra becomes the screen title, which the first test reads back.
        a = Robolectric.buildActivity(CitySelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CitySelectActivity.class).putExtra("title", "起飞城市")).setup().get();
        list = a.findViewById(R.id.listview);
    }

    /** A row as "[section]name ", the section only where it shows. */
    private static String label(View row) {
        TextView section = row.findViewById(R.id.sectionTextView);
        // A section header hidden on a row is left out, so only rows that start a section carry
        // "[...]".
        return (section.getVisibility() == View.VISIBLE ? "[" + section.getText() + "]" : "")
                + ((TextView) row.findViewById(R.id.cityName)).getText() + " ";
    }

    private String rows() {
        // Lets pending layout run first, and only laid-out children are read, not the whole
        // adapter.
        idleFor(50);
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            s += label(list.getChildAt(i));
        }
        return s;
    }

    private String head() {
        TextView head = a.findViewById(R.id.headTextView);
        // A hidden header reads as "", which is how the header looks while a keyword filters the
        // list.
        return head.getVisibility() == View.VISIBLE ? head.getText().toString() : "";
    }

    private void search(String keyword, int results) {
        ((EditText) a.findViewById(R.id.input_search_query)).setText(keyword);
        // Waits for the adapter's count rather than the children, for example 3 for "bei" and 259
        // once the keyword is cleared.
        waitUntil(() -> list.getCount() == results);
    }

    @Test
    public void listShowsSectionsAndTheHeaderFollowsTheFirstRow() {
        open();
        assertEquals("起飞城市", ((TextView) a.findViewById(R.id.title_textView)).getText().toString());
        assertTrue(rows().startsWith("[热门]北京 上海 广州 "));
        assertEquals("热门", head());
        // Hot cities fill positions 0 to 29, so position 30 is the top of the A section.
        list.setSelection(30); // the first city after the 30 hot ones
        assertTrue(rows().startsWith("[A]阿尔山 阿克苏 "));
        assertEquals("A", head());
    }

    @Test
    public void typingPinyinOrChineseFilters() {
        open();
        search("bei", 3);
        assertEquals("北海 北京 台北 ", rows());
        assertEquals("", head());
        search("西", 6);
        assertEquals("景洪(西双版纳) 鸡西 西安 西昌 西宁 西双版纳 ", rows());
        search("", 259);
        assertTrue(rows().startsWith("[热门]北京 "));
    }

    @Test
    public void aTapReturnsTheCityByTheNameRules() {
        // Each pair is a typed keyword and the name expected back. The empty keyword taps the
        // unfiltered first row, the first hot city. The returned name need not match the row text,
        // as the first and third pairs show.
        String[][] cases = {{"景洪", "西双版纳"}, {"九寨沟", "九寨沟"}, {"襄阳", "襄阳(中国)"}, {"", "北京"}};
        for (String[] c : cases) {
            open();
            if (!c[0].isEmpty()) {
                search(c[0], 1);
            }
            idleFor(50);
            list.performItemClick(list.getChildAt(0), 0, 0);
            // -1 is Activity.RESULT_OK, so the tap must return the name with OK and close the
            // screen.
            assertEquals(c[1] + " -1 true", shadowOf(a).getResultIntent().getStringExtra("result") + " "
                    + shadowOf(a).getResultCode() + " " + a.isFinishing());
        }
    }

    @Test
    public void aTapBeforeTheNextSearchShowsReturnsTheShownCity() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a search runs at once, shows when the looper runs
        // The keyword is changed but the looper has not run, so the list still shows the "bei"
        // rows. Row 2 is still 台北 and row 0 still 北海, and the tap must return what is shown rather
        // than what the new keyword would give.
        String[][] cases = {{"beih", "2", "台北"}, {"", "0", "北海"}};
        for (String[] c : cases) {
            open();
            search("bei", 3); // 北海 北京 台北
            ((EditText) a.findViewById(R.id.input_search_query)).setText(c[0]);
            int row = Integer.parseInt(c[1]);
            list.performItemClick(list.getChildAt(row), row, 0);
            assertEquals(c[2], shadowOf(a).getResultIntent().getStringExtra("result"));
        }
    }

    /**
     * Renders every position straight through a CityAdapter. It also asserts that the
     * getItemForIndex keys never decrease, which is the order sections rely on.
     */
    private static String order(List<ContactItemInterface> cities) {
        CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(), R.layout.layout_city_item, cities);
        String s = "";
        View row = null;
        for (int i = 0; i < cities.size(); i++) {
            // Passing back the previous row as convertView reuses it, as a ListView would, so a
            // section label left visible by an earlier row would show up in the text.
            s += label(row = adapter.getView(i, row, null));
            assertTrue(i == 0 || cities.get(i - 1).getItemForIndex().compareTo(cities.get(i).getItemForIndex()) <= 0);
        }
        return s;
    }

    @Test
    public void currentAndHotCitiesLeadThenPinyinOrder() {
        // The 市 suffix does not appear in the row, which reads "北京 （当前所在城市）".
        Global.currentCity = "北京市";
        String withCurrent = order(CityData.getCityList());
        assertTrue(withCurrent.startsWith("[热门]北京 （当前所在城市） 上海 广州 "));
        assertTrue(withCurrent.contains(" 福州 济南 [A]阿尔山 "));
        // Splitting on 北京 gives two pieces when it occurs exactly once before [A]. A second
        // hot-list entry would make three.
        assertEquals(2, withCurrent.substring(0, withCurrent.indexOf("[A]")).split("北京").length); // not twice among the hot
        assertTrue(withCurrent.contains(" [B]百色 保山 包头 巴彦淖尔 北海 北京 毕节 博乐 [C]"));
        assertTrue(withCurrent.contains(" 重庆 [D]") && withCurrent.contains(" 厦门 "));

        Global.currentCity = "";
        // The same list is built again without a current city, so the marked row must vanish and
        // the hot cities still lead.
        String without = order(CityData.getCityList());
        assertTrue(without.startsWith("[热门]北京 上海 "));
        assertTrue(!without.contains("当前所在城市") && without.contains(" 济南 [A]阿尔山 "));
    }
}
