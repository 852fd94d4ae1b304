/*
 * Turns the pager one page every mInterval milliseconds by reposting a single Runnable on a
 * main-looper Handler until stopAutoScroll removes it. With stop-on-touch enabled, a finger down
 * pauses scrolling only if it was running, and the matching up or cancel restarts it, waiting a
 * full interval before the next page.
 */
package com.vallalia.yuepiao.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager：每隔 interval 毫秒翻到下一页，可设为触摸时暂停
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 2000;
	private boolean mAutoScroll = false;
	private boolean mStopScrollWhenTouch = false;
	private boolean mStoppedByTouch = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1, true);
			// Reposts itself after each page turn, so an interval changed through setInterval
			// applies from the next turn.
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		mStopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first keeps at most one callback pending, so calling startAutoScroll twice does
		// not double the speed.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mStopScrollWhenTouch) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
				// Set only when a touch really paused a running scroll, so lifting the finger
				// never starts scrolling that was off before the touch.
				mStoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
				mStoppedByTouch = false;
				startAutoScroll();
			}
		}
		// Touches always reach the normal pager handling; the pause logic above only watches them.
		return super.dispatchTouchEvent(ev);
	}
}
