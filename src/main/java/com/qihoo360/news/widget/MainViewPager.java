/*
 * Lets a parent take horizontal drags only when they push past the first or last page, and
 * otherwise keeps the gesture inside the pager. It does this by toggling
 * requestDisallowInterceptTouchEvent on the parent, and it returns ViewPager's own interception
 * result unchanged.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class MainViewPager extends ViewPager {

	private float startX;

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandle = super.onInterceptTouchEvent(ev);
		int x = (int) ev.getX();
		int currIndex = getCurrentItem();
		PagerAdapter adapter = getAdapter();
		// With fewer than two pages nothing is blocked, so the parent can take every drag.
		if (adapter != null && adapter.getCount() >= 2) {
			int c = adapter.getCount();
			switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				startX = x;
				// Middle pages claim the gesture at once, while on the first or last page the
				// choice waits for the direction of the move.
				if (currIndex != 0 && currIndex != c - 1) {
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:

				// E.g. on page 0, a finger moving right (dx of 0 or more) is left to the parent,
				// while a finger moving left blocks the parent.
				float dx = x - startX;
				if ((currIndex == 0 && dx >= 0)
						|| (currIndex == c - 1 && dx <= 0)) {
					// swiping outward from the first or last page: leave it to the parent
				} else {
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}

				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting the block when the gesture ends lets the parent intercept the next
				// gesture again.
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
		}
		return isHandle;
	}

}
