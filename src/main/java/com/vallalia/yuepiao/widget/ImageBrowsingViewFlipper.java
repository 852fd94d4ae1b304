/*
 * Shows images one at a time and keeps a separate dot row in step. setImgsDraw replaces all
 * children with one ImageView per drawable, horizontal flings move to the next or previous image,
 * and every change of image through showNext or showPrevious pushes the displayed index to the
 * MarkView supplied by the IImageBrowsingMark callback.
 */
package com.vallalia.yuepiao.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

/**
 * 图片轮播：每张图一个 ImageView，自动翻页或横向滑动翻页后点亮对应圆点
 */
public class ImageBrowsingViewFlipper extends ViewFlipper {

	public interface IImageBrowsingMark {
		MarkView getMarkView();
	}

	private IImageBrowsingMark mImgBrowsingMark;
	private GestureDetector mGestureDetector;

	public ImageBrowsingViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes this view consume the gesture, so the later move
				// and up events arrive and a fling can be reported.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings return false and change nothing; velocityX -900 with
				// velocityY 300 counts as a leftward fling and shows the next image.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if (velocityX < 0) {
					showNext();
				} else {
					showPrevious();
				}
				return true;
			}
		});
	}

	public void setImgBrowsingMark(IImageBrowsingMark mark) {
		mImgBrowsingMark = mark;
	}

	/**
	 * All previous images are removed first, so calling this again replaces the images rather than
	 * appending to them.
	 */
	public void setImgsDraw(Drawable[] imgs) {
		removeAllViews();
		for (Drawable img : imgs) {
			ImageView iv = new ImageView(getContext());
			iv.setImageDrawable(img);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(iv);
		}
		updateMark();
	}

	@Override
	public void showNext() {
		super.showNext();
		updateMark();
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		updateMark();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Replaces ViewFlipper's own touch handling entirely; every touch event goes only to the
		// gesture detector.
		return mGestureDetector.onTouchEvent(event);
	}

	private void updateMark() {
		if (mImgBrowsingMark != null && mImgBrowsingMark.getMarkView() != null) {
			// Only the highlighted dot changes here; the number of dots comes from
			// MarkView.setMarkCount, which the caller must keep equal to the number of images.
			mImgBrowsingMark.getMarkView().setMark(getDisplayedChild());
		}
	}
}
