/*
 * Adds pull-to-refresh and load-more to a ListView. A header whose height follows the finger grows
 * while the list is at its top; released past its natural height, it settles at that height and
 * calls onRefresh, otherwise it collapses. A footer, added with the first adapter, starts a load
 * when clicked after setPullLoadEnable(true), or when the last row scrolls into view if auto-load
 * is on. The mPullRefreshing and mPullLoading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.vallalia.yuepiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallalia.yuepiao.R;

/**
 * 下拉刷新、上拉加载更多的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// 下拉距离与手指移动距离之比
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * The caller's scroll listener, to which this view forwards both scroll callbacks.
	 */
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Natural height of the header content, read once from its layout params; it is both the
	 * threshold for release-to-refresh and the height held while refreshing.
	 */
	private int mHeaderHeight;

	private LinearLayout mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mEnableAutoLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	/**
	 * -1 means no earlier touch position is known; it is reset when a gesture ends, so the next
	 * move starts from its own point.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes through super because the override below only stores the caller's listener; this
		// view must be the real listener to drive auto-load.
		super.setOnScrollListener(this);

		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_listview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.header_hint_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// ListView lays a header of height 0 out at its full height, so the header sits in a
		// container and its own height (0 while hidden) is set inside that container
		LinearLayout headerContainer = new LinearLayout(context);
		headerContainer.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerContainer);

		mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_listview_footer, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		// Starts the header with the arrow shown, the spinner hidden and the pull hint.
		setHeaderState(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 列表尾需在 setAdapter 之前加入，且只加一次
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the hint text block is hidden; pulling is blocked by the flag, not by this view
		// change.
		mHeaderView.findViewById(R.id.header_text_layout).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any in-progress load, so the footer reads as idle even if
			// stopLoadMore was never called.
			mPullLoading = false;
			setFooterState(false);
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void autoRefresh() {
		// Opens the header to full height first, so the spinner that startRefresh turns on is
		// visible.
		setHeaderVisibleHeight(mHeaderHeight);
		startRefresh();
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; otherwise it collapses the header to 0 and
		// brings back the arrow and pull hint.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(false);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	private void startRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The flag is set before onRefresh runs, so a listener that calls stopRefresh straight
			// away still ends the refresh.
			mPullRefreshing = true;
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			// Set before onLoadMore, so scroll callbacks during the load cannot start a second
			// one.
			mPullLoading = true;
			setFooterState(true);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	// ready 为 true 时表示松开即可刷新
	private void setHeaderState(boolean ready) {
		// Both states show the arrow and hide the spinner, which is how stopRefresh undoes what
		// startRefresh showed.
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterState(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? "正在加载..." : "查看更多");
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0, so an upward drag can only shrink the header down to
		// hidden.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// The drag is divided by OFFSET_RADIO, so a 90 px downward move adds 50 px of header.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only at the top of the list, when no refresh is
			// running, and when it is already open or the finger moves down.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderHeight);
				// Returning without calling super keeps ListView from scrolling its rows on the
				// same move.
				return true;
			}
			break;
		// Up, cancel and any other action, such as a second finger going down or up, all end the
		// drag here.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
				// With mHeaderHeight 60, a header pulled to 75 settles at 60 and starts a refresh,
				// while one pulled to 40 collapses to 0.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					setHeaderVisibleHeight(mHeaderHeight);
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一行出现时自动加载更多
		if (mEnableAutoLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Called on every scroll event at the bottom; repeats are absorbed by mPullLoading
			// until stopLoadMore.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
