package com.qihoo360.news.widget.image;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.ImagePagerAdapter;

/**
 * Image pager that leaves drags to the current TouchImageView until the view reports that it can
 * scroll the pager or sits at the matching edge.
 */
public class TouchImagePager extends ViewPager {
	protected ViewPager.OnPageChangeListener listener;
	private TouchImageView mCurrentView;
	private PointF last;

	public TouchImagePager(Context context) {
		super(context);
	}

	public TouchImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnItemClickListener mOnItemClickListener;

	/**
	 * Registering here as well means a click listener set before the adapter still reaches it.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null && adapter instanceof ImagePagerAdapter) {
			((ImagePagerAdapter) adapter).registerOnItemClickListener(mOnItemClickListener);
		}
	}

	/**
	 * Pages are looked up by a tag equal to their position. If none is found, the previously found
	 * view is returned.
	 */
	public TouchImageView getCurrentView() {
		int postion = getCurrentItem();
		View v = findViewWithTag(postion);
		if (v != null) {
			mCurrentView = (TouchImageView) v.findViewById(R.id.touch_imageview);
		}

		return mCurrentView;
	}

	public TouchImageView getLastImageView() {
		return mCurrentView;
	}

	/**
	 * For MOVE and UP, returns the first pointer's x and y travel since ACTION_DOWN; for every
	 * other action, returns null.
	 */
	private float[] handleMotionEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			float[] differences = new float[2];
			differences[0] = curr.x - last.x;
			differences[1] = curr.y - last.y;
			return differences;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// On UP the pager always sees the event, even when the result below is ignored, so its own
		// drag state ends.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}

		mCurrentView = getCurrentView();
		if (mCurrentView == null) {
			return super.onInterceptTouchEvent(event);
		}

		float[] differences = handleMotionEvent(event);

		if (mCurrentView.canScrollPager()) {
			return super.onInterceptTouchEvent(event);
		}

		// At the right edge a leftward drag goes to the pager, and at the left edge a rightward
		// one does; other drags stay with the image.
		if (differences != null && mCurrentView.onRightSide && differences[0] < 0) {
			return super.onInterceptTouchEvent(event);
		}

		if (differences != null && mCurrentView.onLeftSide && differences[0] > 0) {
			return super.onInterceptTouchEvent(event);
		}

		// Non-move events at either edge also reach the pager, so it sees the down that starts a
		// page drag.
		if (differences == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide))
		{
			return super.onInterceptTouchEvent(event);
		}

		return false;
	}

	/**
	 * Keeps the listener so setCurrentItem can call it directly.
	 */
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener);
		this.listener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		// Selecting page 0 while already on page 0 still calls onPageSelected(0) on the stored
		// listener.
		boolean callListener = false;
		if (super.getCurrentItem() == 0 && item == 0)
			callListener = true;

		super.setCurrentItem(item);

		if (callListener && listener != null)
			listener.onPageSelected(0);
	}

	/**
	 * Register a callback to be invoked when an item in this pager has
	 * been clicked.
	 * 
	 * @param listener
	 *            The callback that will be invoked.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof ImagePagerAdapter) {
			((ImagePagerAdapter) adapter).registerOnItemClickListener(listener);
		}
	}

	/**
	 * @return The callback to be invoked when an item in this pager has
	 *         been clicked, or null if no callback has been set.
	 */
	public final OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	/**
	 * Interface definition for a callback to be invoked when an item in this
	 * pager has been clicked.
	 */
	public interface OnItemClickListener {
		/**
		 * Callback method to be invoked when an item in this TouchImagePager
		 * has been clicked.
		 * 
		 * @param parent
		 *            The AdapterView where the click happened.
		 * @param view
		 *            The view that was clicked.
		 * @param position
		 *            The position of the view in the adapter.
		 * @param id
		 *            The row id of the item that was clicked.
		 */
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
