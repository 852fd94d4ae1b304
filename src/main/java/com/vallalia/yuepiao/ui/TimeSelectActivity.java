/*
 * Shows a calendar limited to dates from today through one year ahead, in single-selection mode,
 * and uses it to let the caller pick a date. The date given in the "selected_date" extra as
 * yyyy-MM-dd is preselected, or today if that string cannot be parsed. A tap on a date sends it
 * back as a yyyy-MM-dd "result" string with a "day" extra and closes the screen at once. The back
 * button closes the screen without setting a result.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.R;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSelectActivity extends Activity {

	private CalendarPickerView calendar;

	private CalendarPickerView dialogView;
	private AlertDialog theDialog;

	private Button back;

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_select);

		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar.setHolidays(Config.HOLIDAYS);

		back = (Button) findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The end of the selectable range, exactly one year from now; the range starts at the
		// current moment.
		final Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		final Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// If the extra is not a yyyy-MM-dd date, the picker is set up the same way with today
		// selected.
		try {
			Date date = sdf.parse(getIntent().getStringExtra("selected_date"));
			calendar.init(new Date(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(date);
		} catch (ParseException e) {
			e.printStackTrace();
			calendar.init(new Date(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
		}

		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				Intent intent = new Intent();
				// java.sql.Date renders as yyyy-MM-dd
				intent.putExtra("result", "" + new java.sql.Date(date.getTime()));
				// Date.getDay() gives the day of the week, 0 for Sunday through 6 for Saturday,
				// not the day of the month.
				intent.putExtra("day", calendar.getSelectedDate().getDay());
				TimeSelectActivity.this.setResult(RESULT_OK, intent);
				// Finishing right after setResult means a single tap both chooses the date and
				// returns it.
				TimeSelectActivity.this.finish();
			}

			@Override
			public void onDateUnselected(Date date) {
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checked before the super call so the dialog's dimensions can be released and re-laid out
		// for the new configuration. Posting fixDialogDimens runs it after that layout pass.
		boolean restoreDialog = theDialog != null && theDialog.isShowing();
		if (restoreDialog) {
			dialogView.unfixDialogDimens();
		}
		super.onConfigurationChanged(newConfig);
		if (restoreDialog) {
			dialogView.post(new Runnable() {
				@Override
				public void run() {
					dialogView.fixDialogDimens();
				}
			});
		}
	}
}
