/*
 * Stacks a main page over a left and a right page and lets the user drag or fling the main page's
 * content sideways to uncover one of them. onInterceptTouchEvent takes over horizontal or edge
 * swipes, and onTouchEvent then scrolls the main page and, on release, picks a settled state from
 * velocity and position. startScroll animates toward that state's offset with a Scroller, which
 * computeScroll advances every frame. scrollMainView keeps only the uncovered side page visible,
 * and dispatchDraw paints an edge shadow. last_state holds the settled state that the queries and
 * listeners report.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.Utils;

public class DragView extends FrameLayout {

	private VelocityTracker mVelocityTracker;
	private OnDownListener onDownListener;
	/**
	 * These are added in onFinishInflate with main_view last, so it draws above both side pages.
	 */
	private View main_view, main_left_view, main_right_view;

	/**
	 * Width from the last layout, used as the scroll offset of a fully open page; it stays 0 until
	 * the first layout.
	 */
	private int vWidth;
	public static final int MIDING = 0;
	/**
	 * LEFTING aims main_view's scrollX at -vWidth, uncovering the left page; RIGHTING aims it at
	 * +vWidth, uncovering the right page.
	 */
	public static final int LEFTING = 1;
	public static final int RIGHTING = 2;
	/**
	 * State dragged toward or settled into; during a drag it can differ from last_state, which
	 * only startScroll updates.
	 */
	private int MAIN_VIEW_STATE = MIDING;
	private OnOpenListener onOpenListener;

	private Drawable shadow_left, shadow_right;
	private Scroller mScroller;
	/**
	 * Set by startScroll and cleared by completeScroll, so the final snap runs once per animation.
	 */
	private boolean mScrolling;
	private int last_state;
	/**
	 * Move events since the last down; interception waits for at least two.
	 */
	private int moveTimes;
	private float startX;
	private float lastX;

	public DragView(Context context) {
		super(context);
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Interpolator interpolator = new DecelerateInterpolator();
		mScroller = new Scroller(getContext(), interpolator);
		main_view = inflate(getContext(), R.layout.dragview_main, null);
		main_left_view = inflate(getContext(), R.layout.dragview_left, null);
		main_right_view = inflate(getContext(), R.layout.dragview_right, null);
		main_right_view.setClickable(true);
		main_left_view.setClickable(true);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The last child added is drawn on top, so this order puts main_view over both side pages.
		addView(main_right_view, params);
		addView(main_left_view, params);
		addView(main_view, params);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		vWidth = getMeasuredWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Scrolling main_view's content by scrollX moves its visible left edge to -scrollX; for
		// example, scrollX -300 gives left 300.
		final int left = -main_view.getScrollX();
		final int right = left + main_view.getWidth();

		// The clip save lets restoreToCount undo the clipRect calls below.
		final int count = canvas.save(Canvas.CLIP_SAVE_FLAG);
		// If the content is shifted right, the shadow sits just left of its left edge; otherwise,
		// including at rest, it starts at the content's right edge.
		if (left > 0) {
			if (shadow_left == null) {
				Resources mResources = getResources();
				if (mResources != null) {
					shadow_left = mResources
							.getDrawable(R.drawable.shadow_left);
				}
			}
			if (shadow_left != null) {
				final int shadowX = left - shadow_left.getIntrinsicWidth();
				final int shadowY = 0;
				final int shadowWidth = shadow_left.getIntrinsicWidth();
				final int shadowHeight = getHeight();

				canvas.clipRect(shadowX, shadowY, shadowX + shadowWidth,
						shadowY + shadowHeight);
				shadow_left.setBounds(shadowX, shadowY, shadowX + shadowWidth,
						shadowY + shadowHeight);
				shadow_left.draw(canvas);
			}
		} else {
			if (shadow_right == null) {
				Resources mResources = getResources();
				if (mResources != null) {
					shadow_right = mResources
							.getDrawable(R.drawable.shadow_right);
				}
			}
			if (shadow_right != null) {
				final int shadowX = right;
				final int shadowY = 0;
				final int shadowWidth = shadow_right.getIntrinsicWidth();
				final int shadowHeight = getHeight();

				canvas.clipRect(shadowX, shadowY, shadowX + shadowWidth,
						shadowY + shadowHeight);
				shadow_right.setBounds(shadowX, shadowY, shadowX + shadowWidth,
						shadowY + shadowHeight);
				shadow_right.draw(canvas);
			}
		}
		canvas.restoreToCount(count);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandle = super.onInterceptTouchEvent(ev);
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			lastX = x;
			moveTimes = 0;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			moveTimes++;
			lastX = x;
			float dx = x - startX;
			VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			final float velocityX = velocityTracker.getXVelocity();
			final float velocityY = velocityTracker.getYVelocity();
			// Velocities are in pixels per second. If both are zero the ratio is NaN and the test
			// fails, while zero vertical speed alone gives infinity and passes.
			float ratio = Math.abs(velocityX / velocityY);
			int standard_dx = getResources().getDimensionPixelSize(R.dimen.standard_distance);
			// The gesture is taken over in three cases, each after at least two moves: a mostly
			// horizontal swipe (horizontal speed over twice vertical) longer than
			// standard_distance, a rightward drag begun within 10 px of the left edge, or a
			// leftward drag begun within 10 px of the right edge.
			if (ratio > 2 && Math.abs(dx) > standard_dx && moveTimes > 1) {
				isHandle = true;
				if (onDownListener != null) {
					onDownListener.onDown();
				}
			} else {
				if (startX < 10 && dx > 0 && moveTimes > 1) {
					isHandle = true;
					if (onDownListener != null) {
						onDownListener.onDown();
					}
				} else {
					if (startX > getWidth() - 10 && dx < 0 && moveTimes > 1) {
						isHandle = true;
						if (onDownListener != null) {
							onDownListener.onDown();
						}
					}
				}
			}
			break;
		}

		return isHandle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a settle animation runs, events are ignored but still consumed.
		if (mScroller.isFinished()) {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(ev);
			int scrollX = main_view.getScrollX();
			final float x = ev.getRawX();
			switch (ev.getAction()) {

			case MotionEvent.ACTION_MOVE:
				int dx = (int) (x - lastX);
				lastX = x;
				// Each move shifts the page at most 50 px, and the total offset stays within one
				// view width either way.
				if (dx > 50) {
					dx = 50;
				}
				if (dx < -50) {
					dx = -50;
				}
				// Moving the finger right lowers scrollX, uncovering the left page.
				scrollX -= dx;
				if (scrollX > vWidth) {
					scrollX = vWidth;
				}
				if (scrollX < -vWidth) {
					scrollX = -vWidth;
				}

				// The first move off center fixes the side; after that the page may return to 0
				// but not cross it. In LEFTING, a scrollX of -30 moved by -50 becomes 20 and is
				// clamped to 0.
				switch (MAIN_VIEW_STATE) {
				case MIDING:
					if (scrollX < 0) {
						MAIN_VIEW_STATE = LEFTING;
					}
					if (scrollX > 0) {
						MAIN_VIEW_STATE = RIGHTING;
					}
					break;
				case LEFTING:
					if (scrollX > 0) {
						scrollX = 0;
					}
					break;
				case RIGHTING:
					if (scrollX < 0) {
						scrollX = 0;
					}
					break;
				}
				scrollMainView(scrollX, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				final float velocityX = velocityTracker.getXVelocity();
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				// A release faster than 100 px/s decides the state outright. A slower one uses
				// position and last_state: opening needs a quarter width of travel, and closing
				// needs the page pulled back more than a quarter width. With vWidth 1080,
				// releasing at -300 from center opens left (past -270), and releasing at -800 from
				// open left closes (past -810).
				switch (MAIN_VIEW_STATE) {
				case MIDING:
					if (velocityX > 100) {
						MAIN_VIEW_STATE = LEFTING;
					} else {
						if (velocityX < -100) {
							MAIN_VIEW_STATE = RIGHTING;
						} else {
							MAIN_VIEW_STATE = MIDING;
						}
					}
					break;
				case LEFTING:
					if (velocityX > 100) {
						MAIN_VIEW_STATE = LEFTING;
					} else {
						if (velocityX < -100) {
							MAIN_VIEW_STATE = MIDING;
						} else {
							if (scrollX < -vWidth / 4 && last_state == MIDING) {
								MAIN_VIEW_STATE = LEFTING;
							} else {
								if (scrollX > -vWidth * 3 / 4
										&& last_state == LEFTING) {
									MAIN_VIEW_STATE = MIDING;
								} else {
									// Otherwise the page snaps back to where the gesture started.
									MAIN_VIEW_STATE = last_state;
								}
							}
						}
					}
					break;
				case RIGHTING:
					if (velocityX > 100) {
						MAIN_VIEW_STATE = MIDING;
					} else {
						if (velocityX < -100) {
							MAIN_VIEW_STATE = RIGHTING;
						} else {
							if (scrollX < vWidth * 3 / 4
									&& last_state == RIGHTING) {
								MAIN_VIEW_STATE = MIDING;
							} else {
								if (scrollX > vWidth / 4
										&& last_state == MIDING) {
									MAIN_VIEW_STATE = RIGHTING;
								} else {
									MAIN_VIEW_STATE = last_state;
								}
							}
						}
					}
					break;
				}
				startScroll();
				break;
			}
		}
		return true;
	}

	/**
	 * Fires onDown before animating to center, as an intercepted swipe does.
	 */
	public void closeMainView() {
		MAIN_VIEW_STATE = MIDING;
		if (onDownListener != null) {
			onDownListener.onDown();
		}
		startScroll();
	}

	/**
	 * Only LEFTING or RIGHTING change the state; any other value re-settles the current one.
	 */
	public void openMainView(int direction) {
		if (direction == LEFTING) {
			MAIN_VIEW_STATE = LEFTING;
		}
		if (direction == RIGHTING) {
			MAIN_VIEW_STATE = RIGHTING;
		}
		startScroll();
	}

	private void startScroll() {
		final int oX = main_view.getScrollX();
		int dX = 0;
		switch (MAIN_VIEW_STATE) {
		case MIDING:
			dX = 0;
			break;
		case LEFTING:
			dX = -vWidth;
			break;
		case RIGHTING:
			dX = vWidth;
			break;
		}
		// Scroller takes a delta, so the target is converted; moving from -300 to -1080 gives dX
		// -780 over 250 ms.
		dX -= oX;
		int duration = 250;
		mScroller.startScroll(oX, 0, dX, 0, duration);
		toInvalidate();

		// The listener fires only on a change of settled state, so this check must run before
		// last_state is overwritten.
		if (onOpenListener != null) {
			if (MAIN_VIEW_STATE != last_state) {
				onOpenListener.onOpenStateChange(MAIN_VIEW_STATE);
			}
		}
		last_state = MAIN_VIEW_STATE;
		mScrolling = true;
	}

	/**
	 * Runs while this view draws. Each pass moves main_view to the scroller's current x and
	 * requests another frame until the scroller finishes, then completeScroll snaps to the final
	 * offset.
	 */
	@Override
	public void computeScroll() {
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				int oldX = main_view.getScrollX();
				int oldY = main_view.getScrollY();
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();

				if (oldX != x || oldY != y) {
					scrollMainView(x, y);
				}
				toInvalidate();
			} else {
				completeScroll();
			}
		} else {
			completeScroll();
		}
	}

	private void completeScroll() {
		boolean needPopulate = mScrolling;
		if (needPopulate) {
			mScroller.abortAnimation();
			int oldX = main_view.getScrollX();
			int oldY = main_view.getScrollY();
			int x = mScroller.getFinalX();
			int y = mScroller.getFinalY();

			if (oldX != x || oldY != y) {
				scrollMainView(x, y);
			}
		}
		mScrolling = false;
	}

	/**
	 * When Utils.hasJellyBean() is true it uses postInvalidateOnAnimation, available from Jelly
	 * Bean, which waits for the next animation frame; otherwise it uses postInvalidate.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void toInvalidate() {
		if (Utils.hasJellyBean()) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Negative x shows only the left page; zero or positive x shows only the right page.
	 * Visibility is set only when it changes.
	 */
	private void scrollMainView(int x, int y) {
		main_view.scrollTo(x, y);
		if (x < 0) {
			if (main_right_view.getVisibility() != View.INVISIBLE) {
				main_right_view.setVisibility(View.INVISIBLE);
			}

			if (main_left_view.getVisibility() != View.VISIBLE) {
				main_left_view.setVisibility(View.VISIBLE);
			}

		} else {
			if (main_right_view.getVisibility() != View.VISIBLE) {
				main_right_view.setVisibility(View.VISIBLE);
			}

			if (main_left_view.getVisibility() != View.INVISIBLE) {
				main_left_view.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Reads the settled target, so it reports open as soon as an opening animation begins.
	 */
	public boolean isMainViewOpened() {
		return last_state != MIDING;
	}

	public boolean isMainViewOpenedRight() {
		return last_state == RIGHTING;
	}

	public void setOnOpenListener(OnOpenListener onOpenListener) {
		this.onOpenListener = onOpenListener;
	}

	/**
	 * Receives the new state constant whenever startScroll settles on a different state.
	 */
	public interface OnOpenListener {
		public void onOpenStateChange(int state);
	}

	public void setOnDownListener(OnDownListener onDownListener) {
		this.onDownListener = onDownListener;
	}

	/**
	 * Notified when a drag is intercepted and when closeMainView runs.
	 */
	public interface OnDownListener {
		public void onDown();
	}

}
