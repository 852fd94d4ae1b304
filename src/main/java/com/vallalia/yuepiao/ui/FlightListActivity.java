/*
 * Shows the flights for one route and departure date, passed in as Intent extras, with a strip of
 * date cells along the top and price and time sort controls along the bottom. Each fetch starts on
 * the UI thread in onDateChanged, onRefresh or onLoadMore. It then runs on a worker pool through
 * addItemsPerPage and getTicketListInfo, and its parsed result comes back to handler, which merges
 * it into listItem and redraws MyAdapter. The flags canRefresh, canLoadMore and canChangeDate are
 * cleared when a fetch starts and set again only by onLoadFinished, so only one request runs at a
 * time. Tapping a row opens WebActivity with the flight packed as JSON.
 */
package com.vallalia.yuepiao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.vallalia.yuepiao.Config;
import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.bean.FlightInfoBean;
import com.vallalia.yuepiao.utils.HttpUtils;
import com.vallalia.yuepiao.utils.JsonService;
import com.vallalia.yuepiao.utils.LogStatic;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.utils.Preferences;
import com.vallalia.yuepiao.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FlightListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Route and date come from the Intent extras in onCreate. initView calls equals on
	 * selectedGoingDate, so that extra must be present, and it only highlights a cell when written
	 * as yyyy-MM-dd.
	 */
	private String fromCity = "" ;
	private String toCity = "";
	private String selectedGoingDate = "";
	
	private TextView flight_from_to_tv = null ;
	private XListView mListView = null;
	private LinearLayout header_date_ll = null ;
	private LinearLayout footer_sort_ll = null ;
	
	/**
	 * Backs MyAdapter directly. It is changed only by handler and the sort methods, and both run
	 * on the UI thread.
	 */
	private List<FlightInfoBean> listItem = new ArrayList<FlightInfoBean>();
	
	/**
	 * Posts the fetch-starting runnables; handler, further down, receives the fetched results.
	 */
	private Handler mHandler ;
	/**
	 * The three guards are cleared together when a fetch starts and restored together by
	 * onLoadFinished, so taps and pulls made during a fetch are ignored.
	 */
	private boolean canRefresh = true ;
	private boolean canLoadMore = true ;
	private boolean canChangeDate = true;
	private Handler handler = null;
	/**
	 * Runs the network fetches off the UI thread; onDestroy shuts it down.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);

	private MyAdapter mAdapter = null;
	
	/**
	 * The highlighted date cell. Its text begins with yyyy-MM-dd, so substring(0, 10) gives the
	 * date used in requests and in the detail page parameters.
	 */
	private TextView currentDate_TV = null;
	
	private HorizontalScrollView hScrollView = null ;
	
	private Button back_bt = null ;
	
	private LinearLayout sort_by_money_ll = null ;
	private TextView sort_by_money_tv = null;
	private ImageView sort_by_money_iv = null;
	/**
	 * 0 means not sorted by this key; otherwise it holds Config.ORDER_ASC or Config.ORDER_DESC.
	 * Choosing the other key resets it to 0.
	 */
	private int sort_by_money = 0 ;
	private LinearLayout sort_by_time_ll = null ;
	private TextView sort_by_time_tv = null;
	private ImageView sort_by_time_iv = null;
	private int sort_by_time = 0;
	
	/**
	 * Position last bound by getView. Rows bound at a higher position slide in, so resetting it to
	 * -1 makes every visible row animate again after a sort or reload.
	 */
	private int lastposition = -1;
	
	/**
	 * Width in pixels of one date cell, measured on the first focus change; computeScroll
	 * multiplies it by a day offset.
	 */
	private int scrollForDay = 0 ;
	
	private boolean first_start ;
	
	/**
	 * Reads the extras before initView, because initView uses the date and cities. handler is
	 * created afterwards, and it relies on the views that initView looked up.
	 */
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate");
		super.onCreate(savedInstanceState);
		first_start = true;
		Intent intent = getIntent();
		fromCity = intent.getStringExtra("fromCity");
		toCity = intent.getStringExtra("toCity");
		selectedGoingDate = intent.getStringExtra("selectedGoingDate");
		setContentView(R.layout.activity_flight_list_view);
		initView();
		LogStatic.STATUS = fromCity+"-"+toCity;
		// Created on the UI thread, so handleMessage runs there even though messages are sent from
		// pool threads. msg.what carries the fetch kind and msg.obj the parsed list, or null on
		// failure.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// New data arrives in server order, so the sort labels and icons go back to their
				// defaults.
				lastposition = -1;
				sort_by_money_tv.setText("默认价格排序");
				sort_by_money_iv.setBackgroundResource(R.drawable.sort_default_money);
				sort_by_time_tv.setText("默认时间排序");
				sort_by_time_iv.setBackgroundResource(R.drawable.sort_default_time);
				// A date change clears the list and moves the highlight from the old cell to the
				// tapped one. It then drops the pending reference, so the highlight only moves
				// once the response is in.
				if(msg.what==Config.GET_DATA_BY_CHANGE_DATE){
					listItem.clear();
					if(currentDate_TV!=null){
						currentDate_TV.setBackgroundResource(R.drawable.date_default);
					}
					changeToDate_TV.setBackgroundResource(R.drawable.date_selected);
					currentDate_TV = changeToDate_TV;
					changeToDate_TV = null;
				}
				// Refresh replaces the list; load-more falls through to the loop below and
				// appends.
				if(msg.what==Config.GET_DATA_BY_REFRESH){
					listItem.clear();
				}
				// A null list means the fetch or parse threw. The toast then depends on whether
				// the device has a network connection.
				if (msg.obj!=null) {
					LogStatic.STATUS="1";
					for (FlightInfoBean flightInfo:(ArrayList<FlightInfoBean>) msg.obj) {
						listItem.add(flightInfo);
					}
				} else {
					if(!MiscUtils.isNetworkAvailable(getContext())){
						LogStatic.STATUS="0";
                 		Toast.makeText(FlightListActivity.this,"网络错误", Toast.LENGTH_SHORT).show();
                 	}else{
                 		LogStatic.STATUS="0";
                 		Toast.makeText(FlightListActivity.this,"无此航线或暂无数据", Toast.LENGTH_SHORT).show();
                 	}
				}
				// ETIME pairs with the BTIME set in getTicketListInfo to time the request before
				// the log is sent. onLoadFinished then re-enables the next fetch.
				mAdapter.notifyDataSetChanged();
				LogStatic.ETIME= System.currentTimeMillis();
				LogStatic.send("flight_list");
				onLoadFinished();
				if(msg.what==Config.GET_DATA_BY_CHANGE_DATE){
					mListView.setSelection(0);
				}
			};
		};

	}
	/**
	 * Sorts listItem in place by getMinBareprice and jumps back to the top. For example, prices
	 * 800, 500, 650 become 500, 650, 800 in ascending order and 800, 650, 500 with ORDER_DESC.
	 */
	private void sortByMoney(final int order){
		lastposition = -1;
		if(order==Config.ORDER_DESC){
			Collections.sort(listItem, new Comparator<FlightInfoBean>() {
				@Override
				public int compare(FlightInfoBean lhs, FlightInfoBean rhs) {
					// Equal prices give 0, so the stable sort keeps their loaded order.
					return Integer.compare(rhs.getMinBareprice(), lhs.getMinBareprice());
				}
			});
			mAdapter.notifyDataSetChanged();
		}else{
			Collections.sort(listItem, new Comparator<FlightInfoBean>() {
				@Override
				public int compare(FlightInfoBean lhs, FlightInfoBean rhs) {
					return Integer.compare(lhs.getMinBareprice(), rhs.getMinBareprice());
				}
			});
			mAdapter.notifyDataSetChanged();
		}
		mListView.setSelection(0);
	}
	/**
	 * Same as sortByMoney, but keyed on the departure time from getBtime. Any order value other
	 * than Config.ORDER_DESC sorts earliest first.
	 */
	private void sortByTime(final int order){
		lastposition = -1;
		if(order==Config.ORDER_DESC){
			Collections.sort(listItem, new Comparator<FlightInfoBean>() {
				@Override
				public int compare(FlightInfoBean lhs, FlightInfoBean rhs) {
					Date date1 = MiscUtils.stringToTime(lhs.getBtime());
					Date date2 = MiscUtils.stringToTime(rhs.getBtime());
					
					// Times are compared as parsed by MiscUtils.stringToTime; equal times give 0.
					return date2.compareTo(date1);
				}
			});
			mAdapter.notifyDataSetChanged();
		}else{
			Collections.sort(listItem, new Comparator<FlightInfoBean>() {
				@Override
				public int compare(FlightInfoBean lhs, FlightInfoBean rhs) {
					Date date1 = MiscUtils.stringToTime(lhs.getBtime());
					Date date2 = MiscUtils.stringToTime(rhs.getBtime());
					
					return date1.compareTo(date2);
				}
			});
			mAdapter.notifyDataSetChanged();
		}
		mListView.setSelection(0);
	}
	/**
	 * Looks up the views, wires the sort and back buttons, builds one date cell per day starting
	 * today, and sets up the XListView and its scroll-driven hiding of the header and footer.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initView(){
		back_bt = (Button) findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlightListActivity.this.finish();
			}
		});
		
		// Each tap cycles 0 to ascending, then descending, then ascending again, and resets the
		// time sort to its default. The text and image views used here are assigned below, before
		// any click can arrive.
		sort_by_money_ll = (LinearLayout) findViewById(R.id.sort_by_money_ll);
		sort_by_money_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				sort_by_time = 0 ;
				sort_by_time_tv.setText("默认时间排序");
				sort_by_time_iv.setBackgroundResource(R.drawable.sort_default_time);
				
				sort_by_money_iv.setBackgroundResource(R.drawable.sort_by_money);
				if(sort_by_money==0){
					sort_by_money = Config.ORDER_ASC ;
					sort_by_money_tv.setText("价格由低到高");
				}else if(sort_by_money==Config.ORDER_ASC){
					sort_by_money = Config.ORDER_DESC ;
					sort_by_money_tv.setText("价格由高到低");
				}else{
					sort_by_money = Config.ORDER_ASC ;
					sort_by_money_tv.setText("价格由低到高");
				}
				sortByMoney(sort_by_money);
			}
		});
		sort_by_money_tv = (TextView) findViewById(R.id.sort_by_money_tv);
		sort_by_money_iv = (ImageView) findViewById(R.id.sort_by_money_iv);
		
		// Mirrors the price control: 0, then ascending, then descending, alternating from then on,
		// while resetting the price sort.
		sort_by_time_ll = (LinearLayout) findViewById(R.id.sort_by_time_ll);
		sort_by_time_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				sort_by_money = 0 ;
				sort_by_money_tv.setText("默认价格排序");
				sort_by_money_iv.setBackgroundResource(R.drawable.sort_default_money);
				
				sort_by_time_iv.setBackgroundResource(R.drawable.sort_by_time);
				if(sort_by_time==0){
					sort_by_time = Config.ORDER_ASC ;
					sort_by_time_tv.setText("时间由早到晚");
				}else if(sort_by_time==Config.ORDER_ASC){
					sort_by_time = Config.ORDER_DESC ;
					sort_by_time_tv.setText("时间由晚到早");
				}else{
					sort_by_time = Config.ORDER_ASC ;
					sort_by_time_tv.setText("时间由早到晚");
				}
				sortByTime(sort_by_time);
			}
		});
		sort_by_time_tv = (TextView) findViewById(R.id.sort_by_time_tv);
		sort_by_time_iv = (ImageView) findViewById(R.id.sort_by_time_iv);
		
		hScrollView = (HorizontalScrollView) findViewById(R.id.date_horizontalScrollView);

		header_date_ll = (LinearLayout) findViewById(R.id.header_date_ll);
		footer_sort_ll = (LinearLayout)findViewById(R.id.footer_sort_ll);
		// The strip starts at today's date and gains one day per loop pass, for
		// Config.DAYS_OF_A_YEAR cells in all.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		for (int i = 0; i < Config.DAYS_OF_A_YEAR; i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			TextView date_tv = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_date_tv, null);
			// Each cell shows yyyy-MM-dd, a line break, then Config.weekday indexed by
			// Date.getDay(), where 0 is Sunday. Later code splits on that line break or takes the
			// first 10 characters.
			date_tv.setText(sdf.format(gc.getTime()) + "\n"
					+ Config.weekday[gc.getTime().getDay()]);
			if(selectedGoingDate.equals(sdf.format(gc.getTime()))){
				date_tv.setBackgroundResource(R.drawable.date_selected);
				currentDate_TV = date_tv;
			}
			header_date_ll.addView(date_tv);
			
			date_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only another cell, and only while no fetch runs, starts a date change. The
					// cell is marked as pending and remembered in changeToDate_TV for
					// getTicketListInfo.
					if(currentDate_TV!=v&&canChangeDate){
						v.setBackgroundResource(R.drawable.date_toshow);
						changeToDate_TV = (TextView) v;
						onDateChanged();
					}
				}
			});

			gc.add(GregorianCalendar.DAY_OF_YEAR, 1);
		}
		flight_from_to_tv = (TextView) findViewById(R.id.flight_from_to_tv);
		flight_from_to_tv.setText(fromCity+"-"+toCity);

		
		mHandler = new Handler();
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.setPullRefreshEnable(true);
		// Pull-to-load stays off until the first focus change turns it on and starts the initial
		// refresh.
		mListView.setPullLoadEnable(false);
		// 设置自动加载更多
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		mAdapter = new MyAdapter(FlightListActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is on screen and the list is not empty.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)&&totalItemCount>0) {
					hasMoveToTheLastRow = true;
				} else {
					hasMoveToTheLastRow = false;
				}
				// A rising first visible index means the user scrolls down, so both bars hide. A
				// falling index shows them again, and each direction acts only if the bars are not
				// already in that state.
				if(lastFirstVisibleItem < firstVisibleItem&&header_date_ll.getVisibility()==View.VISIBLE){
					header_date_ll.setVisibility(View.INVISIBLE);
					footer_sort_ll.setVisibility(View.INVISIBLE);
					actAnimationHide();
				}	
				if(lastFirstVisibleItem > firstVisibleItem&&header_date_ll.getVisibility()==View.INVISIBLE){
					header_date_ll.setVisibility(View.VISIBLE);
					footer_sort_ll.setVisibility(View.VISIBLE);
					actAnimationShow();
				}
				lastFirstVisibleItem = firstVisibleItem;
				System.out.println("firstVisibleItem:"+firstVisibleItem);
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the bottom and stopping brings the bars back at once.
				if(hasMoveToTheLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					header_date_ll.setVisibility(View.VISIBLE);
					footer_sort_ll.setVisibility(View.VISIBLE);
					actAnimationShow();
                }
				// After any stop with the bars still hidden, they reappear 1500 ms later.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && header_date_ll.getVisibility()==View.INVISIBLE){
	      			new Handler().postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					header_date_ll.setVisibility(View.VISIBLE);
							footer_sort_ll.setVisibility(View.VISIBLE);
	    					actAnimationShow();
	    				}
	    			}, 1500);
	      		}
			}
		});
	}
	private int lastFirstVisibleItem = 0;
	boolean hasMoveToTheLastRow = false; 
	/**
	 * Slides the header up by its own height and the footer down by its own height over 200 ms.
	 * Callers set the bars INVISIBLE first, so they stay hidden after the animation ends.
	 */
	private void actAnimationHide(){
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		animation.setDuration(200);
		header_date_ll.startAnimation(animation);
		Animation animation2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		animation2.setDuration(200);
		footer_sort_ll.startAnimation(animation2);
	}
	/**
	 * Reverse of actAnimationHide: both bars slide from off their edge back into place over 200
	 * ms.
	 */
	private void actAnimationShow(){
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		header_date_ll.startAnimation(animation);
		Animation animation2 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation2.setDuration(200);
		footer_sort_ll.startAnimation(animation2);
	}
	/**
	 * Turns the highlighted date into a horizontal scroll offset: whole days from now, times the
	 * cell width. now_time carries the time of day while go_time is midnight, so the truncating
	 * division gives 0 for today. For a date three days ahead at 10:00 it gives 62 hours, so days
	 * is 2 and a 120 px cell gives scrollX 240. Any parse failure returns 0.
	 */
	@SuppressLint("SimpleDateFormat")
	private int computeScroll(int hScrollViewWidth){
		int scrollX = 0 ;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			GregorianCalendar gc  = new GregorianCalendar();
			Date now_time = gc.getTime();
			Date go_time = df.parse(currentDate_TV.getText().toString().substring(0, 10));
			int days = (int) ((go_time.getTime() - now_time.getTime()) / (1000 * 3600 * 24));
			System.out.println(Build.MODEL);
			scrollX = scrollForDay*days;
			if(Build.MODEL.equals("Meitu2")){
				scrollX = (scrollForDay+7)*days;
			}
			System.out.println(scrollX);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scrollX;
	}
	/**
	 * Cell widths are only known after layout, so the first focus change measures them and scrolls
	 * the strip 200 ms later. It also enables pull-to-load and starts the first refresh, but only
	 * if the window has focus then.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(first_start){
			scrollForDay = currentDate_TV.getWidth();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hScrollView.scrollTo(computeScroll(header_date_ll.getWidth()), 0);
				}
			}, 200);
			first_start = false;
			if(hasFocus){
				mListView.setPullLoadEnable(true);
				mListView.autoRefresh();
			}
		}
	};
	/**
	 * Pending target of a date change. The click listener sets it, getTicketListInfo reads it on a
	 * pool thread, and handler clears it once the highlight moves.
	 */
	private TextView changeToDate_TV = null;
	/**
	 * Same gating as onRefresh, but the fetch is tagged GET_DATA_BY_CHANGE_DATE so handler swaps
	 * the highlighted cell.
	 */
	public void onDateChanged(){
		if (canRefresh) {
			canRefresh = false;
			canLoadMore = false;
			canChangeDate = false;
			mListView.setPullLoadEnable(false);
			System.out.println("onRefresh");
			mHandler.removeCallbacks(null);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mListView.setPullLoadEnable(false);
					addItemsPerPage(0, Config.GET_DATA_BY_CHANGE_DATE);
				}
			});
		}
	}
	@Override
	public void onRefresh() {
		if (canRefresh) {
			canRefresh = false;
			canLoadMore = false;
			canChangeDate = false;
			mListView.setPullLoadEnable(false);
			System.out.println("onRefresh");
			mHandler.removeCallbacks(null);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mListView.setPullLoadEnable(false);
					addItemsPerPage(0, Config.GET_DATA_BY_REFRESH);
				}
			});
		}
	}
	/**
	 * Runs before the first focus change too, when scrollForDay is still 0, so that first call
	 * scrolls to 0.
	 */
	public void onResume() {
		super.onResume();
		hScrollView.scrollTo(computeScroll(header_date_ll.getWidth()), 0);
	};
	@Override
	protected void onDestroy() {
		executorService.shutdown();
		super.onDestroy();
	}
	@Override
	public void onLoadMore() {
		if (canLoadMore) {
			canRefresh = false;
			canLoadMore = false;
			canChangeDate = false;
			mListView.setPullRefreshEnable(false);
			System.out.println("onLoadMore");
			mHandler.removeCallbacks(null);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					addItemsPerPage(0, Config.GET_DATA_BY_LOAD_MORE);
				}
			});
		}
	}
	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		public TextView btime_tv = null;
		public TextView etime_tv = null;
		public TextView depAirport_tv = null;
		public TextView arrAirport_tv = null;
		public ImageView carrier_iv = null;
		public TextView flightTypeFullname_tv = null;
		public ImageView passstop_iv = null;
		public ImageView codeshare_iv = null;
		public ImageView add_a_day_iv = null;
		public TextView minBareprice_tv = null;
		public LinearLayout jijian_layout = null ;
		public TextView jijian_tv = null;
		public TextView ranyou_tv = null;
	}

	/**
	 * Reads listItem directly, so callers must call notifyDataSetChanged after every change to it.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItem == null ? 0 : listItem.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the children only when no recycled row is given; otherwise it
			// reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_flight_list_item, null);
				holder.btime_tv = (TextView) convertView.findViewById(R.id.btime_tv);
				holder.etime_tv = (TextView) convertView.findViewById(R.id.etime_tv);
				holder.depAirport_tv = (TextView) convertView.findViewById(R.id.depAirport_tv);
				holder.arrAirport_tv = (TextView) convertView.findViewById(R.id.arrAirport_tv);
				holder.passstop_iv = (ImageView) convertView.findViewById(R.id.passstop_iv);
				holder.carrier_iv = (ImageView) convertView.findViewById(R.id.carrier_iv);
				holder.add_a_day_iv = (ImageView) convertView.findViewById(R.id.add_a_day_iv);
				holder.flightTypeFullname_tv = (TextView) convertView.findViewById(R.id.flightTypeFullname_tv);
				holder.codeshare_iv = (ImageView) convertView.findViewById(R.id.codeshare_iv);
				holder.minBareprice_tv = (TextView) convertView.findViewById(R.id.minBareprice_tv);
				holder.jijian_layout = (LinearLayout) convertView.findViewById(R.id.jijian_layout);
				holder.jijian_tv = (TextView) convertView.findViewById(R.id.jijian_tv);
				holder.ranyou_tv = (TextView) convertView.findViewById(R.id.ranyou_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FlightInfoBean fib = listItem.get(position);
			holder.btime_tv.setText(fib.getBtime());
			holder.etime_tv.setText(fib.getEtime());
			holder.depAirport_tv.setText(fib.getDepAirport()+fib.getDepTerminal());
			holder.arrAirport_tv.setText(fib.getArrAirport()+fib.getArrTerminal());
			try{
				// The first two characters of the flight code select the carrier icon; codes
				// without a mapping or shorter than two characters log the exception and clear the
				// icon, so a recycled row does not keep the previous flight's.
				holder.carrier_iv.setBackgroundResource(Config.FLIGHT_COMPANY.get(fib.getCode().substring(0, 2)));
			}catch(Exception e){
				holder.carrier_iv.setBackgroundResource(0);
				e.printStackTrace();
			}
			holder.flightTypeFullname_tv.setText(fib.getAirwaysShortName()+fib.getCode()+"/"+fib.getFlightTypeFullname());
			Date date1 = MiscUtils.stringToTime(fib.getBtime());
			Date date2 = MiscUtils.stringToTime(fib.getEtime());
			// A departure time later than the arrival time means the flight lands the next day,
			// for example 23:30 to 01:10, so the next-day icon shows.
			if(date1.after(date2)){
				holder.add_a_day_iv.setVisibility(View.VISIBLE);
			}else{
				holder.add_a_day_iv.setVisibility(View.INVISIBLE);
			}
			if(!fib.isPassstop()){
				holder.passstop_iv.setVisibility(View.GONE);
			}else{
				holder.passstop_iv.setVisibility(View.VISIBLE);
			}
			if(!fib.isCodeshare()){
				holder.codeshare_iv.setVisibility(View.GONE);
			}else{
				holder.codeshare_iv.setVisibility(View.VISIBLE);
			}
			holder.minBareprice_tv.setText(""+fib.getMinBareprice());
			// The two fee figures show only when both are nonzero; otherwise the whole block is
			// hidden.
			if(fib.getJijian()==0||fib.getRanyou()==0){
				holder.jijian_layout.setVisibility(View.INVISIBLE);
			}else{
				holder.jijian_layout.setVisibility(View.VISIBLE);
				holder.jijian_tv.setText(fib.getJijian()+"");
				holder.ranyou_tv.setText(fib.getRanyou()+"");
			}
			// A new listener is set on every bind, so a recycled row opens the flight it currently
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(FlightListActivity.this, WebActivity.class);
					intent.putExtra("url", Config.BASE_URL+"/b2b/apkjsp/cabinList.jsp"+
								"?traceCode="+Global.CHANNEL+
								"&traceToken="+Global.DEVICE_ID+
								"&b2bToken="+Global.DEVICE_ID+
								"&requestTime="+System.currentTimeMillis());
					JSONObject job_currentFlightInfo = new JSONObject();
					job_currentFlightInfo.put("airwaysShortName", fib.getAirwaysShortName());
					job_currentFlightInfo.put("code", fib.getCode());
					job_currentFlightInfo.put("depAirport", fib.getDepAirport());
					job_currentFlightInfo.put("depTerminal", fib.getDepTerminal());
					job_currentFlightInfo.put("flightTypeFullname", fib.getFlightTypeFullname());
					job_currentFlightInfo.put("flightTimes", fib.getFlightTimes());
					job_currentFlightInfo.put("etime", fib.getEtime());
					job_currentFlightInfo.put("btime", fib.getBtime());
					job_currentFlightInfo.put("arrAirport", fib.getArrAirport());
					job_currentFlightInfo.put("arrTerminal", fib.getArrTerminal());
					// Splits the cell text on its line break: the first part is the date and the
					// second the weekday label.
					job_currentFlightInfo.put("date", currentDate_TV.getText().toString().split("\n")[0]);
					job_currentFlightInfo.put("dateDayStr", currentDate_TV.getText().toString().split("\n")[1]);
					
					JSONObject job_params = new JSONObject();
					job_params.put("dep", fromCity);
					job_params.put("arr", toCity);
					job_params.put("sdate", currentDate_TV.getText().toString().substring(0, 10));
					job_params.put("currentFlightInfo", job_currentFlightInfo);
					
					// The payload has the form {flightNo, params:{dep, arr, sdate,
					// currentFlightInfo}}. WebActivity receives it as a string, with paramsType
					// telling it the string is an object.
					JSONObject job = new JSONObject();
					job.put("flightNo", fib.getCode());
					job.put("params", job_params);
					intent.putExtra("paramsStr", job.toJSONString());
					intent.putExtra("paramsType", "object");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_no_out);
					System.out.println(fib.getCode());
				}
			});
			// Only rows bound past the last bound position slide in from the right over 500 ms, so
			// scrolling back up binds rows without animation.
			if(lastposition<position){
				Animation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(500);
				convertView.startAnimation(animation);
			}
			lastposition = position;
			return convertView;
		}
	}

	/**
	 * Runs on a pool thread. It records BTIME, sends the route, date and tokens, and returns the
	 * raw response. On an exception it logs a failed request and returns an empty string.
	 */
	private String getTicketListInfo(int way_of_get_data) {
		LogStatic.BTIME = System.currentTimeMillis();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("dpt", fromCity));
			params.add(new BasicNameValuePair("arr", toCity));
			// Refresh and load-more ask for the currently highlighted date.
			if(way_of_get_data==Config.GET_DATA_BY_REFRESH||way_of_get_data==Config.GET_DATA_BY_LOAD_MORE){
				params.add(new BasicNameValuePair("date", currentDate_TV.getText()
						.toString().substring(0, 10)));
				System.out.println(fromCity + toCity + currentDate_TV.getText()
						.toString().substring(0, 10));
			}else{
				// For GET_DATA_BY_CHANGE_DATE the request uses the tapped cell, not
				// currentDate_TV, because the handler only swaps the highlight after the response
				// arrives.
				params.add(new BasicNameValuePair("date", changeToDate_TV.getText()
						.toString().substring(0, 10)));
				System.out.println(fromCity + toCity + changeToDate_TV.getText()
						.toString().substring(0, 10));
			}
			params.add(new BasicNameValuePair("yuepiaoToken", new Preferences(FlightListActivity.this).getYuePiaoToken()));
			params.add(new BasicNameValuePair("traceCode",  Global.CHANNEL));
			params.add(new BasicNameValuePair("traceToken",  Global.DEVICE_ID));
			params.add(new BasicNameValuePair("b2bToken",  Global.DEVICE_ID));
			return HttpUtils.getHttpJSON(Config.BASE_URL+"/b2b"+"/price/flights", params);
		} catch (Exception e) {
			LogStatic.STATUS="0";
			LogStatic.ETIME= System.currentTimeMillis();
			LogStatic.send("flight_list");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Fetches and parses on the pool, then always posts exactly one message tagged with
	 * way_of_get_data. If parsing throws, that message carries null, so handler still runs and
	 * re-enables the controls.
	 */
	private void addItemsPerPage(int pageNumber,final int way_of_get_data) {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					ArrayList<FlightInfoBean> flightInfoList = JsonService.getFlightInfoBean(getTicketListInfo(way_of_get_data));
					Message msg = new Message();
					msg.what = way_of_get_data;
					msg.obj = flightInfoList;
					msg.setTarget(handler);
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = way_of_get_data;
					msg.obj = null;
					msg.setTarget(handler);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops both XListView indicators and stamps the refresh time. It then restores all three
	 * guards and pull-to-refresh, which onLoadMore had turned off.
	 */
	private void onLoadFinished() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
		canRefresh = true;
		canLoadMore = true;
		canChangeDate = true;
		mListView.setPullRefreshEnable(true);
	}
	
	/**
	 * Current time as HH:mm for the list's last-refresh label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
}
