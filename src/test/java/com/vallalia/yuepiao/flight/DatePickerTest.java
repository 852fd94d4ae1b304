/*
 * Opens the date picker with a preselected date and checks four things: the calendar's one-year
 * range, that cells outside it take no taps, a holiday label under a day, and the date and weekday
 * returned on a tap. Months are adapter positions counted from today's month. cell turns a date
 * into a position, scrolls there and scans that month's week rows for the day number.
 * Config.HOLIDAYS is shared static state, so the entry the test adds is removed in finally.
 */
package com.vallalia.yuepiao.flight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.squareup.timessquare.CalendarPickerView;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.TestSupport;
import com.vallalia.yuepiao.ui.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.sql.Date;
import java.time.*;
import java.time.temporal.*;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {
    /**
     * Read once, so every date in a test derives from the same day.
     */
    private final LocalDate today = LocalDate.now();
    private TimeSelectActivity a;
    private CalendarPickerView calendar;

    private void open(String selected) {
        a = Robolectric.buildActivity(TimeSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TimeSelectActivity.class).putExtra("selected_date", selected)).setup().get();
        calendar = a.findViewById(R.id.calendar_view);
    }

    /** The date's cell in its month, scrolled into view; null when the calendar lacks that month. */
    private TextView cell(LocalDate d) {
        // Month offset from today's month, for example 2 when today is in March and d is in May.
        int month = (int) ChronoUnit.MONTHS.between(today.withDayOfMonth(1), d.withDayOfMonth(1));
        if (month < 0 || month >= calendar.getAdapter().getCount()) {
            return null;
        }
        calendar.setSelection(month);
        TestSupport.idleFor(50);
        // ListView keeps only on-screen children, so the month's position is made relative to the
        // first visible one.
        ViewGroup weeks = (ViewGroup) calendar.getChildAt(month - calendar.getFirstVisiblePosition());
        // Starts at the second child, so the first child of a month view is never searched for day
        // cells.
        for (int w = 1; w < weeks.getChildCount(); w++) {
            for (int i = 0; i < 7; i++) {
                TextView cell = (TextView) ((ViewGroup) weeks.getChildAt(w)).getChildAt(i);
                // A holiday cell holds "day\nname", so only the first line is compared with the
                // day number.
                if (cell.getText().toString().split("\n")[0].equals("" + d.getDayOfMonth())) {
                    return cell;
                }
            }
        }
        return null;
    }

    @Test
    public void pickerOffersAYearFromTodayAndReturnsTheTappedDate() {
        LocalDate given = today.plusDays(10);
        LocalDate holiday = given.plusDays(1);
        Config.HOLIDAYS.put(holiday.toString(), "测试节");
        try {
            open(given.toString());
            assertEquals(Date.valueOf(given), calendar.getSelectedDate());
            // Thirteen months, from today's month through the month a year ahead, which is why
            // both ends must take taps.
            assertEquals(13, calendar.getAdapter().getCount());
            assertTrue(cell(today).hasOnClickListeners());
            assertTrue(cell(today.plusYears(1)).hasOnClickListeners());
            for (LocalDate outside : new LocalDate[] {today.minusDays(1), today.plusYears(1).plusDays(1)}) {
                TextView cell = cell(outside);
                assertTrue(cell == null || !cell.hasOnClickListeners());
            }

            TextView cell = cell(holiday);
            assertEquals(holiday.getDayOfMonth() + "\n测试节", cell.getText().toString());
            cell.performClick();
            assertTrue(a.isFinishing());
            Intent result = shadowOf(a).getResultIntent();
            assertEquals(holiday.toString(), result.getStringExtra("result"));
            // getValue runs 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0. A Saturday
            // stays 6.
            assertEquals(holiday.getDayOfWeek().getValue() % 7, result.getIntExtra("day", -1));
        } finally {
            Config.HOLIDAYS.remove(holiday.toString());
        }
        open("不是日期"); // falls back to today
        assertEquals(Date.valueOf(today), calendar.getSelectedDate());
    }
}
