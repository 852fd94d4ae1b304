/*
 * Lets the user choose a departure city, an arrival city and a travel date, then opens the flight
 * list for that choice. The city and date pickers are started for a result with request codes 1, 2
 * and 3, and onActivityResult writes each answer back into the matching text view. Search reads
 * those views directly, so they hold the only copy of the current choice. Three images act as a
 * hidden switch: taps on the first two build up a counter, and a tap on the third may replace the
 * shared Config.BASE_URL before the counter resets.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.utils.MiscUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CityTimeSelectActivity extends Activity {
	
	private LinearLayout fromCity_ll, toCity_ll,startdate_ll;
	private TextView fromCity, toCity,selectedGoingDate,selectedGoingDay;
	private Button exchange,backBtn, search_bt;
	
	private ImageView im1,im2,im3;
	/**
	 * Reachable counts: 9 is eight im1 taps from 1; 256 is eight im2 taps (1 doubled eight times);
	 * 46 needs a mix of im1 and im2 taps, e.g. twenty-two im1 taps to reach 23, then one im2 tap.
	 */
	private int secret_number=1,go_online=9,go_dev=256,go_beta=46;

	@SuppressLint("SimpleDateFormat") public void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_city_time_select);
		
		// 隐藏的环境切换：im1 计数加一，im2 计数翻倍，im3 按计数切换服务器地址并重置
		im1 = (ImageView) findViewById(R.id.imageView1);
		im1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The caps keep the counter within int range: increments stop at 50000, and
				// doubling happens only below 25000, so the count never exceeds 50000.
				if (secret_number<50000)secret_number++;
			}
		});
		
		im2 = (ImageView) findViewById(R.id.imageView2);
		im2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (secret_number<25000)secret_number*=2;
			}
		});
		
		im3 = (ImageView) findViewById(R.id.imageView3);
		im3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The three targets differ, so at most one branch matches, and the last one
				// applied sets BASE_URL for any later requests that read it.
				if (secret_number==go_online){
					MiscUtils.showMessage(CityTimeSelectActivity.this, "即将切换到线上版");
					Config.BASE_URL = "http://booking.example";
			}if (secret_number==go_beta){
				MiscUtils.showMessage(CityTimeSelectActivity.this, "即将切换到Beta版");
					Config.BASE_URL = "http://booking.beta.example";
			}	
				 if (secret_number==go_dev){
					 MiscUtils.showMessage(CityTimeSelectActivity.this, "即将切换到Dev版");
					 Config.BASE_URL = "http://booking.dev.example";
			}
					// The counter resets after every im3 tap, whether or not it matched, so a
					// wrong count means starting again from 1.
					secret_number=1;					
			}
		});
	
		fromCity = (TextView) findViewById(R.id.fromcity_textView);
		toCity = (TextView) findViewById(R.id.tocity_textView);
		selectedGoingDate = (TextView) findViewById(R.id.startdate_textView);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date, formatted as yyyy-MM-dd, goes through getSpecifiedDayAfter, so the default
		// departure date is tomorrow.
		selectedGoingDate.setText(getSpecifiedDayAfter(sdf.format(new Date())));
		selectedGoingDay = (TextView) findViewById(R.id.startday);
		// This takes the entry one past today's Date.getDay index, wrapping Saturday's 6 to 0, so
		// the weekday label matches the next-day date set above.
		selectedGoingDay.setText(Config.weekday[((new Date().getDay()+1)%7)]);
	
		// 获取页面中的fromCity
		fromCity_ll = (LinearLayout) findViewById(R.id.fromCity);
		fromCity_ll.setBackgroundResource(R.drawable.jiantou_effect);
		// Setting a background drawable can also apply that drawable's padding, so the padding is
		// reset to zero afterwards.
		fromCity_ll.setPadding(0, 0, 0, 0);
		fromCity_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CityTimeSelectActivity.this,
						CitySelectActivity.class);
				intent.putExtra("title", "起飞城市");
				// Request code 1 tells onActivityResult to put the returned city into fromCity;
				// the arrival picker below uses 2.
				CityTimeSelectActivity.this.startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_no_out);
			}
		});

		// 获取页面中的toCity
		toCity_ll = (LinearLayout) findViewById(R.id.toCity);
		toCity_ll.setBackgroundResource(R.drawable.jiantou_effect);
		toCity_ll.setPadding(0, 0, 0, 0);
		toCity_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CityTimeSelectActivity.this,
						CitySelectActivity.class);
				intent.putExtra("title", "降落城市");
				CityTimeSelectActivity.this.startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_no_out);
			}
		});

		// 处理交换城市
		exchange = (Button) findViewById(R.id.exchange_button);
		exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String previousFromCity = fromCity.getText().toString();
				fromCity.setText(toCity.getText().toString());
				toCity.setText(previousFromCity);
			}
		});

		//处理日期选择
		startdate_ll = (LinearLayout) findViewById(R.id.startdate_ll);
		startdate_ll.setBackgroundResource(R.drawable.jiantou_effect);
		startdate_ll.setPadding(0, 0, 0, 0);
		startdate_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CityTimeSelectActivity.this,
						TimeSelectActivity.class);
				// The date currently shown is passed to the date picker, which returns its answer
				// under request code 3.
				intent.putExtra("selected_date", selectedGoingDate.getText().toString());
				CityTimeSelectActivity.this.startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_no_out);
				
		    }});
		
		// 按钮查询
		search_bt = (Button) findViewById(R.id.search_bt);
		search_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check compares the shown text exactly, so two names that differ only in
				// spacing pass.
				if (fromCity.getText().toString().equals(toCity.getText().toString())){
					Toast.makeText(CityTimeSelectActivity.this,"出发和到达城市不能相同", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.setClass(CityTimeSelectActivity.this,
					FlightListActivity.class);
					intent.putExtra("fromCity", fromCity.getText().toString());
					intent.putExtra("toCity", toCity.getText().toString());
			        intent.putExtra("selectedGoingDate", selectedGoingDate.getText().toString());
					CityTimeSelectActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_no_out);}
			}
		});

		backBtn = (Button) findViewById(R.id.back_bt);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	

	/**
	 * 获得指定日期的后一天;
	 */	
	@SuppressLint("SimpleDateFormat") 
	public static String getSpecifiedDayAfter(String specifiedDay){
	    Calendar c = Calendar.getInstance();
	    Date date = null;
	    try {
	    date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
	    } catch (Exception e) {
	    e.printStackTrace();
	    }
	    // Calendar is lenient by default, so adding one to the day rolls over: 2024-01-31 becomes
	    // day 32 and is formatted as 2024-02-01.
	    c.setTime(date);
	    int day = c.get(Calendar.DATE);
	    c.set(Calendar.DATE, day + 1);
	    return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
		
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode--->"+requestCode);
		try {
			// If a picker finishes without returning an Intent, data is null, getExtras throws,
			// and the catch below leaves every view unchanged.
			Bundle returnedBundle = data.getExtras();
			String result=returnedBundle.getString("result");
			switch (requestCode) {
			case 1:
				// City pickers may return a name with the current-location marker appended;
				// removing it keeps the stored name comparable with the other city on search.
				fromCity.setText(result.replace(" （当前所在城市）", ""));
				break;
			case 2:
				toCity.setText(result.replace(" （当前所在城市）", ""));
				break;
			case 3:
				selectedGoingDate.setText(result);
				// For the date picker, the int extra "day" is used directly as the index into
				// Config.weekday.
				selectedGoingDay.setText(Config.weekday[returnedBundle.getInt("day")]);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
