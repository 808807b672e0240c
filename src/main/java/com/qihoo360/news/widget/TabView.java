/*
 * Shows a horizontally swipeable strip of pages using only two inflated page views that swap
 * roles, so any index from 0 to maxIndex is shown by recycling them. Touch moves both views by the
 * finger delta. On release, startScroll picks a target from the fling velocity, swaps currView and
 * nextView when the page changes, and notifies the listener. A Scroller then drives computeScroll,
 * which feeds per-frame deltas back into moveView. Drags are ignored while a scroll is still
 * running.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.Utils;

public class TabView extends FrameLayout {
	/**
	 * currView is the page shown at rest, and nextView is the neighbour placed one width to its
	 * left or right; the two references swap on each page change.
	 */
	private View currView, nextView;
	private VelocityTracker mVelocityTracker;
	private int currIndex;
	/**
	 * Last reachable index; onTouchEvent and startScroll both clamp against it.
	 */
	private int maxIndex = 15;
	/**
	 * lastScrollX is the Scroller x already applied in computeScroll; vW is this view's measured
	 * width in pixels.
	 */
	private int lastScrollX, vW;
	private boolean isFirstInit = true;
	private float lastX, startX;
	private Scroller mScroller;
	private OnTabChangeListener mOnTabChangeListener;
	public TabView(Context context) {
		super(context);
		mScroller=new Scroller(context);

	}
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller=new Scroller(context);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller=new Scroller(context);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inf=LayoutInflater.from(getContext());
		currView=inf.inflate(R.layout.tab_view_item, null);
		if(currView!=null) {
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.index = -1;
			mViewHolder.pullRefreshView = (PullRefreshView) currView.findViewById(R.id.channel_pull_refresh_view);
			mViewHolder.listView = (Pull_Refresh_ListView) mViewHolder.pullRefreshView.getPull_refresh_view();
			mViewHolder.loading_view=currView.findViewById(R.id.loading_view);
			currView.setTag(mViewHolder);
			addView(currView);
		}
		// Both pages are inflated from the same layout and get a holder with index -1, so they
		// start with no page assigned.
		nextView=inf.inflate(R.layout.tab_view_item, null);
		if(nextView!=null) {
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.index = -1;
			mViewHolder.pullRefreshView = (PullRefreshView) nextView.findViewById(R.id.channel_pull_refresh_view);
			mViewHolder.listView = (Pull_Refresh_ListView) mViewHolder.pullRefreshView.getPull_refresh_view();
			mViewHolder.loading_view=nextView.findViewById(R.id.loading_view);
			nextView.setTag(mViewHolder);
			addView(nextView);
		}
		isFirstInit = true;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		vW = getMeasuredWidth();	
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The first pass places currView at 0 and nextView one width to its right. Later passes
		// re-apply each child's current bounds, so the requestLayout in moveView keeps the offsets
		// set by dragging instead of resetting them.
		if (isFirstInit) {
			if(currView!=null) {
				currView.layout(0, 0, currView.getMeasuredWidth(), currView.getMeasuredHeight());
			}
			if(nextView!=null) {
				nextView.layout(vW, 0, vW + nextView.getMeasuredWidth(), nextView.getMeasuredHeight());
			}
			isFirstInit = false;
		
		}else {
			
			if(currView!=null)
				currView.layout(currView.getLeft(), currView.getTop(), currView.getRight(), currView.getBottom());
			if(nextView!=null)
				nextView.layout(nextView.getLeft(), nextView.getTop(), nextView.getRight(), nextView.getBottom());
		}	
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isHandle = super.onInterceptTouchEvent( ev);
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		// The x position is stored in lastX at the end, so the first drag delta in onTouchEvent is
		// measured from the last intercepted event.
		int x = (int) ev.getX();
		ViewParent viewParent = null;
		 float xVelocity;
		 float yVelocity;
		int action=ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			// On any page but the first, the parent is told not to steal the gesture. On page 0 a
			// rightward swipe is left to the parent.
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
			// tagXY is the ratio of horizontal to vertical speed; for example 600/200 = 3 passes
			// the > 2 test. A zero yVelocity gives Infinity in float arithmetic, so it passes; if
			// both speeds are zero the result is NaN, and NaN > 2 is false.
			float tagXY = Math.abs(xVelocity / yVelocity);
			float distanceX = x - startX;
			if (currIndex != 0 || !(xVelocity > 0)) {
				viewParent = getParent();
				if (viewParent != null) {
					viewParent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// Takes over the gesture only for a clearly horizontal move of more than 100 px/s and
			// more than 30 px from the down point, and never for a rightward swipe on page 0.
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
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		lastX = x;
		return isHandle;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are only acted on once the settle animation has finished. The method still
		// returns true, so it keeps receiving the rest of the gesture.
		if(mScroller.isFinished()){
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
			float x = event.getX();
			int action=event.getAction();

			float xVelocity;
			switch (action) {
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (x - lastX);
					int l = currView.getLeft();
					// Clamps the edges. For example, on page 0 with left=0 and dx=+15, dx becomes
					// 0, so nothing can move right of the first page. At maxIndex, nothing can
					// move left of the last page.
					if (currIndex == 0 && l + dx > 0) {
						dx = -l;
					}
					if (currIndex == maxIndex && l + dx < 0) {
						dx = -l;
					}
					moveView(currView, dx);
					moveView(nextView, dx);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Velocity is read before the tracker is recycled, because startScroll needs
					// it to choose a target.
					mVelocityTracker.computeCurrentVelocity(1000);
					xVelocity = mVelocityTracker.getXVelocity();
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
					startScroll(xVelocity);
					break;
				default:
					break;
			}
			lastX = x;
		}
		
		return true;
	}
	private void moveView(View view,int dx){
		if(view!=null&&dx!=0){
			int l=view.getLeft();
			l+=dx;
			// wrap the page around so the two pages alternate
			if(l>vW)l-=2*vW;
			if(l<-vW)l+=2*vW;
			int t=0;
			int r=l+view.getWidth();
			int b=view.getHeight();
			view.layout(l, t, r, b);
			ViewHolder lViewHolder=(ViewHolder) view.getTag();
			lViewHolder.listView.setVisibility(View.GONE);
			lViewHolder.listView.setVisibility(View.VISIBLE);
			// The neighbour shows index+1 when it sits to the right and index-1 when it sits to
			// the left. The loading overlay stays visible unless the holder's index already
			// matches that position.
			if(view==nextView){
				int nextPosition=currIndex;
				if(l>0)nextPosition=currIndex+1;
				if(l<0)nextPosition=currIndex-1;
				if(lViewHolder.index==nextPosition)
					lViewHolder.loading_view.setVisibility(View.GONE);
				else 
					lViewHolder.loading_view.setVisibility(View.VISIBLE);
			}
			requestLayout();
		}
			
	}
	private void startScroll(float velocity){
		// The target is chosen from currView's offset before any swap. For example, with left=300,
		// vW=1080 and velocity 500, toLeft=1080, so both views scroll by 780: the old current page
		// leaves to the right and the old neighbour, at -780, lands at 0. Without a qualifying
		// fling, toLeft stays 0 and the pages snap back.
		int left=currView.getLeft();
		int toLeft=0; 
		if(velocity>200&&left>=0&&currIndex>0){
			toLeft=vW;
			swichView();
			if(mOnTabChangeListener!=null)
				mOnTabChangeListener.onChange(--currIndex,currIndex);
		}
		
		if(velocity<-200&&left<=0&&currIndex<maxIndex){
			toLeft=-vW;
			swichView();
			if(mOnTabChangeListener!=null)
				mOnTabChangeListener.onChange(++currIndex,currIndex);
		}
			
		// The Scroller runs from 0 to the total distance; computeScroll turns its position into
		// per-frame deltas.
		mScroller.startScroll(0, 0, toLeft-left, 0);
		toInvalidate();
	}
	@Override
	public void computeScroll() {
		if(mScroller.computeScrollOffset()){
			int currX=mScroller.getCurrX();
			// The delta since the previous frame is applied, not the absolute position.
			// lastScrollX is reset to 0 when scrolling ends, so the next scroll starts fresh.
			int dx=currX-lastScrollX;
			lastScrollX=currX;
			moveView(currView, dx);
			moveView(nextView, dx);
			toInvalidate();
		}else {
			lastScrollX=0;
		}
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void toInvalidate(){
		if(Utils.hasJellyBean()){
			postInvalidateOnAnimation();
		}else{
			postInvalidate();
		}
	}
	private void swichView(){
		View v=currView;
		currView=nextView;
		nextView=v;
	}
	public void setMaxIndex(int maxIndex){
		this.maxIndex=maxIndex;
	}
	public void setOnTabChangeListener(
			OnTabChangeListener mOnTabChangeListener) {
		this.mOnTabChangeListener = mOnTabChangeListener;
	}
	public interface OnTabChangeListener{
		public void onChange(int position,int currentPosition);
		public void getView(View view,int position);
	}
	public void setCurrentPosition(int currentPosition){
			this.currIndex=currentPosition;
			// The Handler posts to the looper of the calling thread. After 200 ms the listener is
			// given the current page view and the new index.
			Handler hd=new Handler();
			hd.postDelayed(new Runnable() {
					
				@Override
				public void run() {
					if(mOnTabChangeListener!=null)
						mOnTabChangeListener.getView(currView, currIndex);
				}
			}, 200);
	}
	public int getCurrentPosition(){
		return currIndex;
	}
	public View getCurrentView(){
		return currView;
	}
	public static class ViewHolder{
		public View loading_view;
		public PullRefreshView pullRefreshView;
		public Pull_Refresh_ListView listView;
		public ViewHolder(){
			
		}
		/**
		 * Page index whose content this view holds; moveView compares it to decide whether to show
		 * loading_view.
		 */
		public int index;
	}
	
}
