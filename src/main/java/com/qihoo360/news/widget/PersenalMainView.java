/*
 * Lays out a header zone that slides up through a range of negative offsets, and a view below it
 * that is resized to fill the remaining height, while the header's inner views fade as it slides.
 * Touch handling intercepts mostly vertical drags in three cases: when the header is partly
 * collapsed, when it is fully expanded and dragged up, or when it is fully collapsed and dragged
 * down with the list at its top. Drags move the offset through onMove, and on release a Scroller
 * settles it at either end, while onMeasure and onLayout read the same currentMoveHeight so a
 * later layout pass keeps the position.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.Utils;

public class PersenalMainView extends RelativeLayout {

    private ListView listview;
    /** 可以移动的view zone **/
    private View moveView;
    /** 移动区域下方的视图 **/
    private View blowView;
    /** 随滑动渐隐的头部视图 **/
    private View views;
    private View titlebar;
    private View login_head_btns;

    private int mHeight;
    private int mWidth;
    private int moveWidth;
    private int moveHeight;

    /** 最大滑动距离 **/
    private int minMoveHeight;

    /** 当前纵向偏移值 **/
    private int currentMoveHeight;

    private float lastX;
    private float lastY;
    /**
     * Set while a settle animation started by startSctroll is pending, so completeScroll applies
     * its final step once.
     */
    private boolean mScrolling;

    private Scroller mScroller;

    public PersenalMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PersenalMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersenalMainView(Context context) {
        super(context);
    }

    /**
     * onMeasure overwrites this value only while some cached size is zero and both the title bar
     * and the button views exist.
     */
    public void setMaxMoveHeight(int minMoveHeight) {
        this.minMoveHeight = minMoveHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Interpolator sInterpolator = new DecelerateInterpolator();
        // The decelerating interpolator makes the release animation slow down toward its end.
        mScroller = new Scroller(getContext(), sInterpolator);
        moveView = findViewById(R.id.login_head_zone);
        blowView = findViewById(R.id.pull_refresh_view);
        login_head_btns = findViewById(R.id.login_head_btns);
        titlebar = findViewById(R.id.titlebar);
        views = findViewById(R.id.login_head_views);
        listview = (ListView) findViewById(R.id.news_list);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are cached on the first pass where all are nonzero, and later passes reuse them,
        // so a size change after that is not picked up here.
        if (moveHeight == 0 || moveWidth == 0 || mWidth == 0 || mHeight == 0 || minMoveHeight == 0) {
            if (moveView != null) {
                moveWidth = moveView.getMeasuredWidth();
                moveHeight = moveView.getMeasuredHeight();
            }
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            // 计算最小值
            if(titlebar!=null&&login_head_btns!=null){
                int titlebarHeight = titlebar.getMeasuredHeight();
                int btnsHeight = login_head_btns.getMeasuredHeight();
                minMoveHeight = btnsHeight - moveHeight + titlebarHeight;
            }
        }
        // The view below gets exactly the height left under the header: with mHeight 1000,
        // moveHeight 300 and offset -120 that is 1000 + 120 - 300 = 820.
        if (blowView != null) {
            blowView.measure(MeasureSpec.makeMeasureSpec(mWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight
                    - currentMoveHeight - moveHeight,MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A negative offset pushes the header's top above this view's top edge, and the view below
        // starts at the header's bottom.
        int moveT = currentMoveHeight;
        int moveB = moveT + moveHeight;
        if(moveView!=null){
            moveView.layout(moveView.getLeft(), moveT, moveView.getRight(), moveB);
        }
        int blowT = moveB;
        int blowB = getMeasuredHeight();
        if(blowView!=null){
            blowView.layout(blowView.getLeft(), blowT, blowView.getRight(), blowB);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isHandle = super.onInterceptTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dX = x - lastX;
                float dY = y - lastY;
                // rate is horizontal over vertical movement, so under 1 means a mostly vertical
                // drag; a zero vertical step leaves it 0.
                float rate = 0;
                if (dY != 0) {
                    rate = Math.abs(dX / dY);
                }
                // Strictly between the limits the header is mid-slide, so any vertical step over 3
                // px is taken in either direction.
                if (currentMoveHeight < 0 && currentMoveHeight > minMoveHeight && Math.abs(dY) > 3) {
                    isHandle = true;
                }
                if (currentMoveHeight == 0 && dY < 0 && rate < 1 && Math.abs(dY) > 3) {
                    isHandle = true;
                }
                // When collapsed, a downward drag is taken only if the list cannot scroll further
                // up, which leaves ordinary list scrolling to the list.
                if (currentMoveHeight == minMoveHeight && dY > 0 && isListOnTop() && rate < 1
                        && Math.abs(dY) > 3) {
                    isHandle = true;
                }
                break;
            }
        }
        // Position is recorded on every event, so each move is compared with the previous event
        // rather than the down point.
        lastX = x;
        lastY = y;
        // With no list children nothing is intercepted, and onTouchEvent returns false in that
        // case too.
        if (isListEmpty()) {
            isHandle = false;
        }
        return isHandle;
    }

    /**
     * True when the list is missing, has no children, or shows position 0 with its first child's
     * top at 0.
     */
    private boolean isListOnTop() {
        if (listview != null) {
            int count = listview.getChildCount();
            if (count == 0) {
                return true;
            }
            int position = listview.getFirstVisiblePosition();
            if (position == 0) {
                View v = listview.getChildAt(0);
                if (v != null && v.getTop() == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Counts attached child views rather than adapter items, so a list whose rows are not yet laid
     * out also counts as empty.
     */
    private boolean isListEmpty() {
        if (listview != null) {
            int count = listview.getChildCount();
            if (count == 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    private VelocityTracker mVelocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandleNow = false;
        if (!isListEmpty()) {
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps ancestors from taking over the drag once this view handles it.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second, and the tracker is recycled right after
                    // reading so the next gesture starts fresh.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = velocityTracker.getYVelocity();
                    if (null != mVelocityTracker) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    // A release faster than 100 px/s downward expands and one faster upward
                    // collapses; slower releases go to the nearer end, e.g. with minMoveHeight
                    // -120 an offset of -50 is above -60 and expands.
                    if (velocityY > 100) {
                        startSctroll(false);
                    } else if (velocityY < -100) {
                        startSctroll(true);
                    } else {
                        if (currentMoveHeight > minMoveHeight / 2) {
                            startSctroll(false);
                        } else {
                            startSctroll(true);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves of 3 px or less are dropped while lastY still updates below, so a drag
                    // advancing that little per event does not move the header.
                    int dY = (int) (y - lastY);
                    if (Math.abs(dY) > 3) {
                        onMove(dY);
                    }
                    break;
                }
            }
            lastX = x;
            lastY = y;
            isHandleNow = true;
        }
        return isHandleNow;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void onMove(int dY) {
        // Each step is capped at 100 px, then the offset is clamped to the range from
        // minMoveHeight to 0.
        if (dY > 100) {
            dY = 100;
        }
        if (dY < -100) {
            dY = -100;
        }
        currentMoveHeight += dY;
        if (currentMoveHeight > 0) {
            currentMoveHeight = 0;
        }
        if (currentMoveHeight < minMoveHeight) {
            currentMoveHeight = minMoveHeight;
        }
        // Alpha falls linearly from 1 at offset 0 to 0 at minMoveHeight; at -60 of -120 it is 0.5,
        // the point where older platforms switch to invisible.
        float alpha = 1 - Math.abs((float) currentMoveHeight / minMoveHeight);
        if (Utils.hasHoneycomb()) {
            views.setAlpha(alpha);
        } else {
            // 兼容低版本
            if (alpha > 0.5) {
                views.setVisibility(View.VISIBLE);
            } else {
                views.setVisibility(View.INVISIBLE);
            }
        }
        // Measures and lays out directly, using the same arithmetic as onMeasure and onLayout, so
        // the change shows without waiting for a layout pass.
        blowView.measure(MeasureSpec.makeMeasureSpec(mWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight
                - currentMoveHeight - moveHeight,MeasureSpec.EXACTLY));

        int moveT = currentMoveHeight;
        int moveB = moveT + moveHeight;
        moveView.layout(moveView.getLeft(), moveT, moveView.getRight(), moveB);

        int blowT = moveB;
        int blowB = getMeasuredHeight();
        blowView.layout(blowView.getLeft(), blowT, blowView.getRight(), blowB);
    }


    private void startSctroll(boolean isUp) {
        int startY = currentMoveHeight;
        // The default target is 0 (expanded), and isUp targets minMoveHeight (collapsed); with
        // zero distance no animation starts and mScrolling is left unchanged.
        int dY = -currentMoveHeight;
        if (isUp) {
            dY = minMoveHeight - currentMoveHeight;
        }
        if(dY!=0){
            // Animates over 150 ms, and postInvalidate leads to the computeScroll calls that drive
            // the motion.
            mScroller.startScroll(0, startY, 0, dY, 150);
            postInvalidate();
            mScrolling = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToDown() {
        if (Utils.hasHoneycomb()) {
            views.setAlpha(1);
        } else {
            views.setVisibility(View.VISIBLE);
        }
        currentMoveHeight = 0;
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished()) {
            if (mScroller.computeScrollOffset()) {
                // Passes the distance from the scroll's start position to onMove, which adds it to
                // the current offset and clamps the result within the range.
                int dY = mScroller.getCurrY() - mScroller.getStartY();
                onMove(dY);
                postInvalidate();
            } else {
                completeScroll();
            }
        } else {
            completeScroll();
        }
    }

    private void completeScroll() {
        // Only a scroll begun by startSctroll applies the final distance; computeScroll calls this
        // on every pass once the Scroller is done, and clearing the flag limits it to one step.
        boolean needPopulate = mScrolling;
        if (needPopulate) {
            int dY = mScroller.getFinalY() - mScroller.getStartY();
            onMove(dY);
        }
        mScrolling = false;
    }
}
