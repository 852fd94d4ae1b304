/*
 * Stand-in for the modified times-square calendar the app was built with: no served version has
 * setHolidays, so this small replacement is written from TimeSelectActivity's calls only and is
 * built in code. It lists the months from min to max, each as a 7-column grid (Sunday first);
 * dates outside [min, max) can't be selected; a holiday's name shows under its date; tapping a
 * selectable date selects it and tells the listener.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public class FluentInitializer {

        /**
         * The mode argument is ignored and nothing is stored, so only single selection exists
         * here, while times-square records the mode and also offers multiple and range selection.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            selectedDate = startOfDay(date);
            adapter.notifyDataSetChanged();
            // A date outside the min to max range is stored as selected here, and the scroll
            // target becomes -1 when its month is not listed, while times-square rejects such a
            // date with IllegalArgumentException.
            setSelection(months.indexOf(monthOf(selectedDate)));
            return this;
        }
    }

    private final List<Calendar> months = new ArrayList<Calendar>();
    private final MonthAdapter adapter = new MonthAdapter();
    private Map<String, String> holidays = new HashMap<String, String>();
    private Date minDate;
    private Date maxDate;
    private Date selectedDate;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setAdapter(adapter);
    }

    /**
     * A min date after the max date is accepted here without any error, while times-square throws
     * IllegalArgumentException for it.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = startOfDay(minDate);
        this.maxDate = maxDate;
        months.clear();
        Calendar month = monthOf(this.minDate);
        while (month.getTime().before(maxDate)) {
            months.add(month);
            month = (Calendar) month.clone();
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void setHolidays(Map<String, String> holidays) {
        this.holidays = holidays;
        adapter.notifyDataSetChanged();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    // Keeps the current size while a dialog holding the view changes configuration.
    public void fixDialogDimens() {
        getLayoutParams().width = getMeasuredWidth();
        getLayoutParams().height = getMeasuredHeight();
        requestLayout();
    }

    public void unfixDialogDimens() {
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();
    }

    private static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Calendar monthOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(startOfDay(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    private boolean isSelectable(Date day) {
        return !day.before(minDate) && day.before(maxDate);
    }

    private class MonthAdapter extends BaseAdapter {
        private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
        private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            Calendar month = months.get(position);
            TextView title = new TextView(context);
            title.setText(titleFormat.format(month.getTime()));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 16);
            monthView.addView(title);

            Calendar day = (Calendar) month.clone();
            day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
            do {
                LinearLayout week = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    week.addView(dayCell(context, day.getTime(),
                            day.get(Calendar.MONTH) == month.get(Calendar.MONTH)),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                monthView.addView(week);
            } while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
            return monthView;
        }

        private TextView dayCell(Context context, final Date date, boolean inMonth) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            if (!inMonth) {
                return cell;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            String holiday = holidays == null ? null : holidays.get(keyFormat.format(date));
            cell.setText(holiday == null ? String.valueOf(c.get(Calendar.DAY_OF_MONTH))
                    : c.get(Calendar.DAY_OF_MONTH) + "\n" + holiday);
            if (date.equals(selectedDate)) {
                cell.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setTextColor(isSelectable(date) ? Color.BLACK : Color.LTGRAY);
            }
            if (isSelectable(date)) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date old = selectedDate;
                        selectedDate = date;
                        notifyDataSetChanged();
                        if (listener != null) {
                            if (old != null && !old.equals(date)) {
                                listener.onDateUnselected(old);
                            }
                            listener.onDateSelected(date);
                        }
                    }
                });
            }
            return cell;
        }
    }
}
