/*
 * Horizontally scrolling tab strip whose single inflated child is a ViewGroup of TextView tabs.
 * Tab clicks reach onClick, which calls setCurrentPosition. That method marks one tab selected,
 * tells the OnItemSelectedListener, stores the index and starts a Scroller animation that centres
 * the tab; computeScroll then plays that animation frame by frame. Click listeners and the first
 * selection are applied on the first layout after inflation, or on the next layout after initState
 * re-arms it.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.Utils;

public class ActionBar extends HorizontalScrollView implements View.OnClickListener {
	public static final String CHANNEL_TOPIC_NEWS = "topic";

    public ActionBar (Context context ){
        super(context);
        mScroller =new Scroller(context);
	    bottomDrawableId = R.drawable.selector_tab_btn_bg;
	    bottomTextColorId = R.drawable.selector_tab_text_color;
    }
    
	public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller =new Scroller(context);
	    bottomDrawableId = R.drawable.selector_tab_btn_bg;
	    bottomTextColorId = R.drawable.selector_tab_text_color;
    }

    @TargetApi(11)
    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	mScroller =new Scroller(context);
    	bottomDrawableId = R.drawable.selector_tab_btn_bg;
	    bottomTextColorId = R.drawable.selector_tab_text_color;
    }

    public interface OnItemSelectedListener{
    	void onSelected(int position);
    	void onReClick(int position);
    }
    /**
     * Holds the 300 ms centring animation that startScroll starts and computeScroll reads.
     */
    private Scroller mScroller ;
    /**
     * Set only in onFinishInflate; it stays null when the bar is built in code, and then every
     * selection call does nothing.
     */
    private ViewGroup view;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Stays true until the first layout, because tab positions and widths are only known once
     * layout has run.
     */
    private boolean isFirstInit = true;
    private int maxToX ;
    private int currentPosition;
    /**
     * Resource ids that setChildState applies to every tab; each constructor sets the same
     * defaults.
     */
    private int bottomDrawableId;
    private int bottomTextColorId;
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	view = (ViewGroup)this.getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	// Runs once per arming, so listeners are attached and the position applied on the first
    	// layout only, not on every relayout.
    	if(isFirstInit){
    		if(view!=null){
    			final int count = view.getChildCount();
    			if(count>0){
    				for(int i = 0;i<count;i++){
    					View child = view.getChildAt(i);
    					child.setOnClickListener(this);
    				}
    			}
    		}
    		setCurrentPosition(currentPosition);
    		isFirstInit = false;
    	}
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	int action = ev.getAction();
    	switch (action) {
		// Once a touch starts here, the enclosing parent is told not to take the gesture, so
		// horizontal drags scroll this strip.
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if(parent!=null)
				parent.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			break;

		default:
			break;
		}
    	return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置当前显示位置<br/>
     * 设置时会调用监听器的OnSelected方法
     * @param position
     */
    public void setCurrentPosition(int position){
    	// Before inflation nothing happens, and the position is not stored either.
    	if(view!=null){
    		setChildState(position);
    		// The listener fires even when position equals the current one, for example when
    		// setActionBarItemResource reapplies it.
    		if(onItemSelectedListener!=null)
    			onItemSelectedListener.onSelected(position);

            this.currentPosition = position;

            startScroll(position);
    	}
    }

    /**
     * 开始滚动，设置动画
     * @param position
     */
	private void startScroll(int position){
        // An out-of-range position gives a null child and no scroll.
        View child = view.getChildAt(position);
        if(child!=null){
        	int vW = getMeasuredWidth();
            int w = child.getMeasuredWidth();
            int l = child.getLeft();
            int childCenter = l + w/2;
            int viewCenter = vW/2;
            // Example: a 480 px wide bar and a tab with left 600 and width 120 give a centre of
            // 660, so toX = 660 - 240 = 420; if the tabs span 800 px, maxToX is 320 and toX is
            // clamped to 320.
            int toX = childCenter - viewCenter;
            int cScrollX = getScrollX();
            if(toX<0)
            	toX = 0;
            maxToX = view.getMeasuredWidth()-getMeasuredWidth();
            if(toX>maxToX)
            	toX = maxToX;
            // Scroller takes a distance, not a target; from scrollX 100 this is a 220 px move.
            int dy = toX-cScrollX;
            mScroller.startScroll(cScrollX, 0, dy, 0,300);
            // The invalidation makes the framework call computeScroll, which advances the
            // animation.
            toInvalidate();
        }
	}
	
	private void setChildState(int position){
		final int count = view.getChildCount();
		if(position<=count && position>=0 && count>0){
			for(int i=0;i<count;i++){
				// Every child is cast to TextView, so the group must hold only TextViews.
				TextView child = (TextView)view.getChildAt(i);
				if(child!=null){
					// The drawable goes in the bottom slot, under the tab text.
					child.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, bottomDrawableId);
					child.setTextColor(getResources().getColorStateList(bottomTextColorId));
					if(i==position)
						child.setSelected(true);
					else
						child.setSelected(false);
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if(view!=null){
			// indexOfChild returns -1 for a view outside the group, which the index>=0 check below
			// rejects.
			int index = view.indexOfChild(v);
			// Tapping the tab that is already selected reports a re-click instead of selecting it
			// again.
			if(currentPosition == index){
				if(onItemSelectedListener!=null)
					onItemSelectedListener.onReClick(index);
			}else{
			if(index>=0)
				setCurrentPosition(index);
			}
		}

	}
	
	/**
	 * 设置监听对象
	 * @param onItemSelectedListener
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// computeScrollOffset stays true while the animation runs, so each frame scrolls once and
		// then schedules the next frame.
		if(mScroller.computeScrollOffset()){
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			scrollTo(currX, - currY); 
			toInvalidate();
		}
	}
	
	@TargetApi(16)
	private void toInvalidate(){
		// On Android 4.1 and later the redraw waits for the next animation frame; older versions
		// fall back to postInvalidate.
		if(Utils.hasJellyBean()){
			postInvalidateOnAnimation();
		}else{
			postInvalidate();
		}
	}

	/**
	 * 设置指示器
	 * @param bottomDrawableID 子项目背景
	 * @param textColorId 子项目文字颜色
	 */
	public void setActionBarItemResource(int bottomDrawableID, int textColorId){
		this.bottomDrawableId = bottomDrawableID;
		this.bottomTextColorId = textColorId;
		// Reapplying restyles all tabs, fires onSelected again and scrolls to the tab.
		setCurrentPosition(currentPosition);
	}

	/**
	 * Only stores the index; it is applied, along with the click listeners, on the next layout.
	 */
	public void initState(int position) {
		this.currentPosition = position;
		isFirstInit = true;
	}
}
