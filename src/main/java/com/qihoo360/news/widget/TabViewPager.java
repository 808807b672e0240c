/*
 * Extends ViewPager so that, on any page but the first, a horizontal swipe is kept from the parent
 * by requestDisallowInterceptTouchEvent, and it claims the gesture on a fast, mostly horizontal
 * move. Velocity is tracked across events and released on up or cancel.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewParent;

public class TabViewPager extends ViewPager {
	private VelocityTracker mVelocityTracker;
	private float lastX, startX;
	public TabViewPager(Context context) {
		super(context);
	}
	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandle = super.onInterceptTouchEvent( ev);
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(ev);
		int x = (int) ev.getX();
		int currIndex=getCurrentItem();
		ViewParent viewParent = null;
		float xVelocity;
		float yVelocity;
		int action=ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// startX takes lastX, the x of the previous intercepted event, not this down event's
			// x.
			startX = lastX;
			if (currIndex != 0) {
				viewParent = getParent();
				if (viewParent != null) {
					viewParent.requestDisallowInterceptTouchEvent(true);
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.computeCurrentVelocity(1000);
			xVelocity = mVelocityTracker.getXVelocity();
			yVelocity = mVelocityTracker.getYVelocity();
			// Requires horizontal speed more than twice vertical, above 100 px/s, and a move of
			// over 30 px. On page 0 a rightward fling is not claimed.
			float tagXY = Math.abs(xVelocity / yVelocity);
			float distanceX = x - startX;
			if (currIndex != 0 || !(xVelocity >= 0)) {
				viewParent = getParent();
				if (viewParent != null) {
					viewParent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (tagXY > 2 && Math.abs(xVelocity) > 100 && (currIndex != 0 || !(xVelocity > 0)) && Math.abs(distanceX) > 30) {
				isHandle = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker=null;
			}

			viewParent = getParent();
			if (viewParent != null) {
				// When the gesture ends, the parent is allowed to intercept again for the next
				// one.
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		lastX = x;
		return isHandle;
	}
}
