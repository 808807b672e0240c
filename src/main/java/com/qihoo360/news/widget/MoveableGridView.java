/*
 * Lets the user drag a cell of the wrapped grid to a new slot while edit mode is on.
 * onFinishInflate adds the inflated MyGridView plus a hidden ImageView that serves as the floating
 * copy of the dragged cell. A move in edit mode is caught in onInterceptTouchEvent, which
 * snapshots the cell, hides it and shows the copy in its place. onTouchEvent then moves the copy
 * and reports slot changes through OnSwichChangeListener. On release the real cell slides back
 * from the copy's position, and isAniming blocks touch handling until onAnimationEnd.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo360.news.R;
import com.qihoo360.news.utils.MyLog;

public class MoveableGridView extends FrameLayout implements OnItemLongClickListener, OnItemClickListener, AnimationListener {
	// 固定不动的gridview
	private MyGridView gridView;
	/**
	 * Floating snapshot of the dragged cell; it stays GONE except during a drag.
	 */
	private ImageView item;
	// 记录点击的位置
	private int lastPosition = -1;
	// 移动过程的上下左右
	private int lastT;
	private int lastL;
	private int lastR;
	private int lastB;
	// 移动过程的XY
	private float lastX;
	private float lastY;
	// 编辑状态
	private boolean isEdit;
	/**
	 * True from the start of a drag until the finger is lifted; onTouchEvent only handles events
	 * while it is set.
	 */
	private boolean isMoveAble;
	/**
	 * Set while the return animation runs, so that touches cannot start a new drag mid-slide.
	 */
	private boolean isAniming;

	private OnItemLongClickListener mOnItemLongClickListener;
	private OnItemClickListener mOnItemClickListener;
	private OnSwichChangeListener mOnSwichChangeListener;
	public MoveableGridView(Context context) {
		super(context);
	}

	public MoveableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.moveable_gridview, null);
		if (view instanceof MyGridView) {
			gridView = (MyGridView) view;
		}
		if (gridView != null) {
			addView(gridView); 
			// Needed so that cells can hand out drawing caches for the drag snapshot.
			gridView.setDrawingCacheEnabled(true);
			gridView.setOnItemLongClickListener(this);
			gridView.setOnItemClickListener(this);
		}
		item = new ImageView(getContext());
		if (item != null) {
			LayoutParams params =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(item, params);
			item.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A FrameLayout pass would put the copy back at its default position, so the drag bounds
		// are applied again after it.
		if (item != null && lastR != 0 && lastB != 0) {
			item.layout(lastL, lastT, lastR, lastB);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(parent, view, position, id);
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mOnItemLongClickListener != null) {
			mOnItemLongClickListener.onItemLongClick(parent, view, position, id);
		}
		// Always consumes the long press, even with no listener set, so no item click follows it.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandle = super.onInterceptTouchEvent(ev);
		if (!isAniming) {
			float x = ev.getX();
			float y = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// The drag ends here when the release is seen before this view has taken the
				// gesture.
				if (isMoveAble) {
					isMoveAble = false;
					item.setVisibility(View.GONE);
					View child = gridView.getChildAt(lastPosition);
					if (child != null) {
						int item_L = item.getLeft();
						int item_T = item.getTop();
						int child_L = child.getLeft();
						int child_T = child.getTop();
						// Start offset for sliding the real cell into its slot; e.g. copy left 300
						// and cell left 200 gives 100, so it starts 100 px right and moves to 0
						// over 250 ms.
						int fromXDelta = item_L - child_L;
						int fromYDelta = item_T - child_T;
						TranslateAnimation animation = new TranslateAnimation(fromXDelta, 0, fromYDelta, 0);
						animation.setDuration(250);
						animation.setAnimationListener(this);
						child.startAnimation(animation);
						gridView.removeSwich();
					} else {
						MyLog.e("child is null onInterceptTouchEvent");
					}
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				float dx = Math.abs(x - lastX);
				float dy = Math.abs(y - lastY);
				// Threshold is measured from the previous event, because lastX/lastY are updated
				// on every event; e.g. x going from 10 to 14 gives dx 4, which passes.
				if ((dx > 3 || dy > 3) && isEdit()) {
					int i = inPosition(x, y);
					// The first two children can never be dragged; indices 0 and 1 (and -1, for no
					// hit) are skipped.
					if (i > 1) {
						View child = gridView.getChildAt(i);
						if (child != null) {
							child.destroyDrawingCache();
							child.buildDrawingCache();
							Bitmap bm = Bitmap.createBitmap(child.getDrawingCache());
							if (bm == null || bm.isRecycled()) {
								break;
							}
							isMoveAble = true;
							// The real cell is hidden so that only the floating copy appears to
							// move.
							child.setVisibility(View.INVISIBLE);
							if (bm != null && !bm.isRecycled()) {
								item.setImageBitmap(bm);
							} else {
								item.setImageBitmap(null);
							}
							item.setVisibility(View.VISIBLE);
							lastL = child.getLeft();
							lastT = child.getTop();
							lastR = child.getRight();
							lastB = child.getBottom();
							item.layout(lastL, lastT, lastR, lastB);
							lastPosition = i;
						}
						if (isMoveAble) {
							// Returning true takes the gesture from the grid, so the following
							// events go to onTouchEvent.
							isHandle = true;
						}
					}
				}
			}
				break;
			}
			lastX = x;
			lastY = y;
		}
		return isHandle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		if (isMoveAble && item != null && !isAniming) {
			isHandle = true;
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (isMoveAble) {
					isMoveAble = false;
					item.setVisibility(View.GONE);
					View child = gridView.getChildAt(lastPosition);
					if (child != null) {
						int item_L = item.getLeft();
						int item_T = item.getTop();
						int child_L = child.getLeft();
						int child_T = child.getTop();
						int fromXDelta = item_L - child_L;
						int fromYDelta = item_T - child_T;
						TranslateAnimation animation = new TranslateAnimation(fromXDelta, 0, fromYDelta, 0);
						animation.setDuration(250);
						animation.setAnimationListener(this);
						child.startAnimation(animation);
						gridView.removeSwich();
					} else {
						MyLog.e("child is null onTouchEvent");
					}
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// The copy follows the finger by the change since the last event and keeps its
				// size.
				int dx = (int) (x - lastX);
				int dy = (int) (y - lastY);
				lastL += dx;
				lastT += dy;
				lastR = lastL + item.getWidth();
				lastB = lastT + item.getHeight();
				item.layout(lastL, lastT, lastR, lastB);
				// Checks whether the finger has entered another slot, which reports a swap.
				checkPosition(x, y);
			}
				break;
			}
			lastX = x;
			lastY = y;
		}
		return isHandle;
	}

	public MyGridView getGridView() {
		return gridView;
	}


	/**
	 * Returns the child index whose bounds strictly contain the point, or -1. A point exactly on
	 * an edge matches no child. The index counts attached children, not adapter positions.
	 */
	private int inPosition(final float x, final float y) {
		int position = -1;
		if (gridView == null) {
			
		} else {
			int c = gridView.getChildCount();
			for (int i = 0; i < c; i++) {
				View child = gridView.getChildAt(i);
				if (child != null) {
					int l = child.getLeft();
					int r = child.getRight();
					int t = child.getTop();
					int b = child.getBottom();
					if (x > l && x < r && y > t && y < b) {
						position = i;
						break;
					}
				}
			}
		}
		return position;
	}
	
	/**
	 * Like inPosition, but skips the dragged slot and the first two children. On a hit, it shows
	 * the previously hidden cell again, reports the swap and makes the hit slot the dragged one.
	 * Returns that index, or -1.
	 */
	private int checkPosition(final float x, final float y) {
		int position = -1;
		if (gridView == null) {

		} else {
			int c = gridView.getChildCount();
			for (int i = 0; i < c; i++) {
				if (i == lastPosition || i <= 1) {
					continue;
				}
				View child = gridView.getChildAt(i);
				if (child != null) {
					int l = child.getLeft();
					int r = child.getRight();
					int t = child.getTop();
					int b = child.getBottom();
					if (x > l && x < r && y > t && y < b) {
						View lastChild = gridView.getChildAt(lastPosition);
						if (lastChild != null) {
							lastChild.setVisibility(View.VISIBLE);
						}
						swichView(lastPosition, i);
						lastPosition = i;
						position = i;
						break;
					}
				}
			}
		}
		return position;
	}
	private void swichView(int oldP, int newP) {
		if (mOnSwichChangeListener != null) {
			mOnSwichChangeListener.OnSwich(oldP, newP);
		}
	}
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}

	public void setOnItemClickListener(
			OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public void setOnSwichChangeListener(
			OnSwichChangeListener mOnSwichChangeListener) {
		this.mOnSwichChangeListener = mOnSwichChangeListener;
	}
	public static interface OnSwichChangeListener {
		void OnSwich(int oldPosition, int newPosition);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		isAniming = true;
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the block on touches, shows the cell that was hidden during the drag, and resets
		// lastPosition to -1 for the next drag.
		isAniming = false;
		View child = gridView.getChildAt(lastPosition);
		if (child != null) {
			child.setVisibility(View.VISIBLE);
		}
		lastPosition = -1;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

		
	}
}
