/*
 * Main menu screen: an auto-scrolling pager and an auto-flipping image flipper each show the same
 * two images, and four colored tiles start CityTimeSelectActivity, InsuranceFillActivity,
 * OrderAllActivity and UserCenterActivity. The tiles share this activity as click and touch
 * listener. A press plays a scale animation and a release clears it, while a click starts the
 * matching activity. The pager scrolls only while the activity is resumed, and the back key closes
 * the screen only when pressed twice within 1.5 seconds. The activity is handed to the flipper as
 * its IImageBrowsingMark and exposes markView through getMarkView.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalia.yuepiao.Global;
import com.vallalia.yuepiao.R;
import com.vallalia.yuepiao.utils.LogStatic;
import com.vallalia.yuepiao.utils.MiscUtils;
import com.vallalia.yuepiao.widget.AutoScrollViewPager;
import com.vallalia.yuepiao.widget.ImageBrowsingViewFlipper;
import com.vallalia.yuepiao.widget.MarkView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主菜单
 * 
 */
public class MenuActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, ImageBrowsingViewFlipper.IImageBrowsingMark {

	private AutoScrollViewPager mPager;
	private PagerAdapter mAdapter;
	/**
	 * Source views for MyAdapter; the adapter copies their drawables and scale type into new views
	 * rather than attaching these.
	 */
	private List<ImageView> mImageList = new ArrayList<ImageView>();
	private ImageView mImage1;
	private ImageView mImage2;

	private RelativeLayout mLyFlight, mLyInsurance, mLyOrder, mLyMine;
	private Animation mScaleAnimation;
	private final float ITEM_SCALE = 0.9f;

	/**
	 * The flipper's images; their count also sets how many marks markView shows.
	 */
	private Drawable[] imgs;

	private MarkView markView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_menu);

		mPager = (AutoScrollViewPager) findViewById(R.id.menu_pager);
		mImage1 = new ImageView(this);
		mImage1.setImageResource(R.drawable.pager_1);
		mImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImage2 = new ImageView(this);
		mImage2.setImageResource(R.drawable.pager_2);
		mImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		mImageList.add(mImage1);
		mImageList.add(mImage2);

		// MyAdapter reports Integer.MAX_VALUE pages and wraps each position over the two images,
		// so the pager can keep moving forward.
		mPager.setAdapter(new MyAdapter(this, mImageList));
		mPager.setInterval(2000);
		mPager.setStopScrollWhenTouch(true);
		initMenuView();

		initFlipper();
	}

	private void initFlipper() {

		// Separate Drawable objects from the pager's ImageViews, loaded from the same two
		// resources.
		imgs = new Drawable[2];
		imgs[0] = this.getResources().getDrawable(R.drawable.pager_1);
		imgs[1] = this.getResources().getDrawable(R.drawable.pager_2);

		ImageBrowsingViewFlipper ibvf = (ImageBrowsingViewFlipper) findViewById(R.id.viewflipper);
		ibvf.setImgBrowsingMark(this);
		ibvf.setImgsDraw(imgs);
		markView = (MarkView) findViewById(R.id.markView);
		// One mark per flipper image, starting on the first.
		markView.setMarkCount(imgs.length);
		markView.setMark(0);
		Animation lInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		Animation lOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		ibvf.setInAnimation(lInAnim);
		ibvf.setOutAnimation(lOutAnim);
		ibvf.setAutoStart(true);

		// Flipping starts only when auto-start is on and the flipper is not already flipping.
		if (ibvf.isAutoStart() && !ibvf.isFlipping()) {
			ibvf.startFlipping();
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	// 初始化主菜单
	private void initMenuView() {
		LinearLayout ly1 = (LinearLayout) findViewById(R.id.menu_ly1);
		LinearLayout ly2 = (LinearLayout) findViewById(R.id.menu_ly2);

		mLyFlight = (RelativeLayout) ly1.findViewById(R.id.menu_flight);
		mLyInsurance = (RelativeLayout) ly1.findViewById(R.id.menu_insurance);
		mLyOrder = (RelativeLayout) ly2.findViewById(R.id.menu_order);
		mLyMine = (RelativeLayout) ly2.findViewById(R.id.menu_mine);

		((TextView) mLyFlight.findViewById(R.id.tv_name))
				.setText(R.string.menu_flight);
		((TextView) mLyFlight.findViewById(R.id.tv_desc))
				.setText(R.string.menu_flight_desc);
		((ImageView) mLyFlight.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.menu_icon_flight);
		((TextView) mLyInsurance.findViewById(R.id.tv_name))
				.setText(R.string.menu_insure);
		((TextView) mLyInsurance.findViewById(R.id.tv_desc))
				.setText(R.string.menu_insure_desc);
		((ImageView) mLyInsurance.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.menu_icon_insure);
		((TextView) mLyOrder.findViewById(R.id.tv_name))
				.setText(R.string.menu_order);
		((TextView) mLyOrder.findViewById(R.id.tv_desc))
				.setText(R.string.menu_order_desc);
		((ImageView) mLyOrder.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.menu_icon_order);
		((TextView) mLyMine.findViewById(R.id.tv_name))
				.setText(R.string.menu_mine);
		((TextView) mLyMine.findViewById(R.id.tv_desc))
				.setText(R.string.menu_mine_desc);
		((ImageView) mLyMine.findViewById(R.id.iv_icon))
				.setImageResource(R.drawable.menu_icon_mine);

		((GradientDrawable) mLyFlight.getBackground()).setColor(0xFF4B7CDE);
		((GradientDrawable) mLyInsurance.getBackground()).setColor(0xFF37B955);
		((GradientDrawable) mLyOrder.getBackground()).setColor(0xFFF8674A);
		((GradientDrawable) mLyMine.getBackground()).setColor(0xFF9771EC);

		// One listener serves all four tiles; onClick and onTouch tell them apart by view id.
		mLyFlight.setOnClickListener(this);
		mLyInsurance.setOnClickListener(this);
		mLyOrder.setOnClickListener(this);
		mLyMine.setOnClickListener(this);

		mLyFlight.setOnTouchListener(this);
		mLyInsurance.setOnTouchListener(this);
		mLyOrder.setOnTouchListener(this);
		mLyMine.setOnTouchListener(this);

		// Loaded once and shared; mCurrentItem decides which tile plays it.
		mScaleAnimation = AnimationUtils.loadAnimation(MenuActivity.this,
				R.anim.menu_item_scale);
	}

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows it.
	 */
	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at time t followed by one at t+1000 ms finishes the activity, while
			// one at t+2000 ms shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 1500) {
				Toast.makeText(this, "再次点击关闭应用", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}

			// Back is always reported as handled, so the default back handling never runs; other
			// keys go to the superclass.
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	private void testFillSmsInbox() {
		ContentValues values = new ContentValues();
		values.put("address", "13812345678");
		values.put("type", "1");
		values.put("read", "1");
		values.put("body", "使用代码往收件箱写入短信");
		values.put("date", new Date().getTime());
		values.put("person", "test");
		getApplicationContext().getContentResolver().insert(
				Uri.parse("content://sms/inbox"), values);
		values.put("body", "sdfwerwer731-2392142070");
		getApplicationContext().getContentResolver().insert(
				Uri.parse("content://sms/inbox"), values);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts auto scroll and jumps back to page 0, which MyAdapter maps to the
		// first image (0 % 2 = 0).
		if (mPager != null) {
			mPager.startAutoScroll();
			mPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPager != null) {
			// Scrolling stays stopped while paused until onResume starts it again.
			mPager.stopAutoScroll();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 航班
		case R.id.menu_flight:
			Intent intent = new Intent(MenuActivity.this,
					CityTimeSelectActivity.class);
			startActivity(intent);
			break;
		// 机票保险
		case R.id.menu_insurance:
			Intent intentInsur = new Intent(MenuActivity.this,
					InsuranceFillActivity.class);
			startActivity(intentInsur);
			// Logged after the insurance screen is started; phoneNum carries only whether a phone
			// number is known, as true or false, not the number itself.
			StringBuilder sb = new StringBuilder();
			sb.append("token=").append(Global.DEVICE_ID)
					.append("&address=").append(Global.currentLocation)
					.append("&phoneType=").append(Global.model)
					.append("&netType=").append(Global.netType)
					.append("&phoneNum=").append(!MiscUtils.isEmptyString(Global.PHONE_NUMBER));
			LogStatic.sendInsurLog("CLICK_INSURE", sb.toString());
			break;
		// 我的订单
		case R.id.menu_order:
			Intent intentOrder = new Intent(MenuActivity.this,
					OrderAllActivity.class);
			startActivity(intentOrder);
			break;
		// 个人中心
		case R.id.menu_mine:
			Intent intentUserCenter = new Intent(MenuActivity.this,
					UserCenterActivity.class);
			startActivity(intentUserCenter);
			break;
		default:
			break;
		}
	}

	/**
	 * The tile being pressed; set on ACTION_DOWN and cleared on ACTION_UP.
	 */
	private RelativeLayout mCurrentItem;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN and UP are handled; any other action leaves the animation and mCurrentItem as
		// they are until the next DOWN or UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.menu_flight:
				mCurrentItem = mLyFlight;
				break;
			case R.id.menu_insurance:
				mCurrentItem = mLyInsurance;
				break;
			case R.id.menu_order:
				mCurrentItem = mLyOrder;
				break;
			case R.id.menu_mine:
				mCurrentItem = mLyMine;
				break;
			default:
				break;
			}
			// Null only when the touched view matches no tile and no earlier tile is still held.
			if (mCurrentItem != null) {
				mCurrentItem.startAnimation(mScaleAnimation);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mCurrentItem != null) {
				mCurrentItem.clearAnimation();
				mCurrentItem = null;
			}
		}
		// Returning false lets the touch go on to the view's own handling, so onClick still fires.
		return false;
	}

	/**
	 * 重写PagerAdapter实现图片无限轮播
	 * 
	 */
	class MyAdapter extends PagerAdapter {
		private Context context;
		private List<ImageView> list;

		public MyAdapter(Context context, List<ImageView> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {

			// The pager can move forward until the int range runs out, with each position wrapped
			// onto the list by instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public ImageView instantiateItem(View container, int position) {
			// Positions wrap over the list. With 2 images, position 5 gives 5 % 2 = 1, which is
			// mImage2's image. An empty list would make this modulo throw.
			position = position % list.size();

			// The previous, current and next pages are attached at once, so each position gets a
			// view of its own showing the listed view's image; destroyItem removes it again.
			ImageView view = new ImageView(context);
			// newDrawable gives each page its own drawable built from the same image data, instead
			// of one Drawable instance shared between views.
			view.setImageDrawable(list.get(position).getDrawable().getConstantState().newDrawable());
			view.setScaleType(list.get(position).getScaleType());
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public MarkView getMarkView() {

		// Null until initFlipper has assigned markView.
		return markView;
	}

}
