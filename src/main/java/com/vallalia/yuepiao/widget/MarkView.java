/*
 * Draws a horizontal row of dot images: setMarkCount rebuilds the row with the given number of
 * dark dots, and setMark lights the dot at the given index and darkens all the others.
 */
package com.vallalia.yuepiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalia.yuepiao.R;

/**
 * 一排圆点，点亮其中一个表示当前图片
 */
public class MarkView extends LinearLayout {

	public MarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setMarkCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(R.drawable.start_activity_dot_dark);
			// Padding is in raw pixels, not density-independent units.
			dot.setPadding(5, 0, 5, 0);
			addView(dot);
		}
	}

	/**
	 * An index outside 0 to count minus 1 leaves every dot dark.
	 */
	public void setMark(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == position
					? R.drawable.start_activity_dot_light : R.drawable.start_activity_dot_dark);
		}
	}
}
