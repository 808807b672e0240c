/*
 * Lays its children out as full-width pages side by side and scrolls between them with a Scroller.
 * onInterceptTouchEvent takes mostly horizontal gestures from the children, and onTouchEvent drags
 * the content under the finger. On release, computeIndex picks a page from the position and fling
 * velocity, and startScroll animates to it. computeScroll then advances that animation frame by
 * frame. The OnScrollListener is told each scroll offset and each page change.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.qihoo360.news.imageUtils.Utils;

public class MyViewPager extends ViewGroup {
	private Scroller mScroller;
	private float lastX;
	private int vWidth;
	private int maxScrollX;
	private VelocityTracker mVelocityTracker;
	private int currIndex = 0;
	private int childCount;
	private OnScrollListener mOnScrollListener;

	public MyViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MyViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each child gets the pager's own measure specs, so every page can size to the pager.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		vWidth = getMeasuredWidth();
		int childHeight = getMeasuredHeight();
		int childLeft = 0;
		childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child != null && child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + vWidth, childHeight);
				childLeft += vWidth;
			}
		}
		// Furthest scroll offset; e.g. three pages of 480 px give childLeft 1440, so maxScrollX is
		// 960.
		maxScrollX = childLeft - vWidth;
		// Keeps the current page in view after every layout pass.
		scrollTo(currIndex * vWidth, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Any touch stops a settle animation that is still running, so the finger takes over at
		// the current offset.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		boolean isHandle = super.onInterceptTouchEvent(event);
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// Velocity is in pixels per second. If both components are zero, ratio is NaN, the
		// comparisons below fail and nothing is intercepted.
		mVelocityTracker.computeCurrentVelocity(1000);
		float velocityX = mVelocityTracker.getXVelocity();
		float velocityY = mVelocityTracker.getYVelocity();
		float ratio = Math.abs(velocityX / velocityY);
		float x = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE: {
			int scrollX = getScrollX();
			// At the first page with leftward finger velocity, or the last page with rightward
			// velocity, the event is left to the children.
			if (scrollX <= 0 && velocityX < 0) {
				isHandle = false;
			} else if (scrollX >= maxScrollX && velocityX > 0) {
				isHandle = false;
			} else if (ratio > 3 && Math.abs(velocityX) > 100) {
				isHandle = true;
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			// A release snaps to a page even when the gesture was never intercepted.
			int newIndex = computeIndex(velocityX);
			startScroll(newIndex);
		}
			break;
		}
		lastX = x;
		return isHandle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = true;
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// Raw screen X is used, so the value does not shift while this view scrolls.
		float x = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			// A finger moving left gives a positive dx, which scrolls toward later pages.
			int dx = (int) (lastX - x);
			int scrollX = getScrollX();
			if (scrollX + dx < 0) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(0, vWidth);
				}
				scrollTo(0, 0);
			} else if (scrollX + dx > maxScrollX) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(maxScrollX, vWidth);
				}
				scrollTo(maxScrollX, 0);
			} else {
				// Only forward steps are capped, at 50 px per event.
				if (dx > 50) {
					dx = 50;
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(scrollX + dx, vWidth);
				}
				scrollTo(scrollX + dx, 0);
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Velocity must be read before the tracker is recycled.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			int newIndex = computeIndex(velocityX);
			startScroll(newIndex);
		}
			break;
		}
		lastX = x;
		return isHandle;
	}

	/**
	 * Above 500 px/s, picks the neighbouring page in the fling direction. With vWidth 480 and
	 * scrollX 700, a positive velocity gives 699/480 = 1, and a negative one gives 701/480 + 1 =
	 * 2, both clamped to the valid pages. Slower releases round to the nearest page instead: (240
	 * + 700) / 480 = 1.
	 */
	private int computeIndex(float velocityX) {
		int scrollX = getScrollX();
		int newIndex = currIndex;
		if (Math.abs(velocityX) > 500) {
			if (velocityX > 0) {
				newIndex = (scrollX - 1) / vWidth;
			} else {
				newIndex = (scrollX + 1) / vWidth + 1;
			}
			if (newIndex < 0) {
				newIndex = 0;
			}
			if (newIndex > childCount - 1) {
				newIndex = childCount - 1;
			}
		} else {
			newIndex = (vWidth / 2 + scrollX) / vWidth;
		}
		return newIndex;
	}

	private void startScroll(int newIndex) {
		if (mOnScrollListener != null) {
			// Called before currIndex changes, so the listener receives both the old and the new
			// index, even when they are equal.
			mOnScrollListener.onChange(currIndex, newIndex);
		}
		currIndex = newIndex;
		int scrollX = getScrollX();
		// Animates from the current offset to the target page over 500 ms; computeScroll applies
		// it.
		mScroller.startScroll(scrollX, 0, newIndex * vWidth - scrollX, 0, 500);
		toInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// True while the Scroller is still running. Each frame scrolls, notifies the listener and
		// asks for another frame, until it finishes.
		if (mScroller.computeScrollOffset()) {
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(currX, vWidth);
			}
			scrollTo(currX, currY);
			toInvalidate();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void toInvalidate() {
		if (Utils.hasJellyBean()) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}

	/**
	 * interface on Scroll Listener
	 */
	public interface OnScrollListener {
		public void onScroll(int scrollX, int pageWidth);

		public void onChange(int currentIndex, int newIndex);
	}

	/**
	 * set on Scroll Listener
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/**
	 * set currentItem in index
	 * 
	 * @param index
	 */
	public void setCurrentItem(int index) {
		// childCount is only set during layout, so calls made before the first layout are ignored.
		if (index != currIndex && index >= 0 && index < childCount) {
			startScroll(index);
		}
	}
}
