/*
 * Bottom toolbar that splits its width equally among up to five buttons in a row and overlays a
 * count badge on the comment button. onMeasure counts the visible slots and stores that count for
 * onLayout, which divides the width by it. Send and comment are left out of the count when they
 * are missing or GONE. onLayout places send and comment when shown, then the three fixed buttons,
 * then the badge.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.news.R;
import com.qihoo360.news.utils.BaseUtil;

public class BottomLayout extends FrameLayout {
    public BottomLayout(Context context) {
        super(context);
    }

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public BottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View shoucang,fenxiang,send,comment,ziti,cmt_cnt;
	/**
	 * Number of equal slots; it is recomputed on each measure and read by the layout that follows.
	 */
	private int count = 5;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		shoucang = findViewById(R.id.shoucang);
		fenxiang = findViewById(R.id.fenxiang);
		send = findViewById(R.id.send);
		comment = findViewById(R.id.comment);
		ziti = findViewById(R.id.ziti);
		cmt_cnt = findViewById(R.id.cmt_cnt);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		count =5;
		if(send==null||send.getVisibility() == View.GONE)
			count = count-1;
		if(comment==null||comment.getVisibility() == View.GONE)
			count = count-1;
		
		// Example: a 720 px width with comment GONE gives count 4 and 180 px slots.
		int w =MeasureSpec.getSize(widthMeasureSpec)/count;
		int spec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		// super.onMeasure has already measured the children; this second pass forces the slot
		// width on each button.
		if(send!=null)
		send.measure(spec , heightMeasureSpec);
		if(comment!=null)
			comment.measure(spec , heightMeasureSpec);
		if(shoucang!=null)
		shoucang.measure(spec , heightMeasureSpec);
		if(fenxiang!=null)
		fenxiang.measure(spec , heightMeasureSpec);
		if(ziti!=null)
		ziti.measure(spec , heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset =0;
		final int width = r;
		int pW = width/count;
		if(send!=null && send.getVisibility()!=View.GONE){
			LayoutChild(send, offset, 0);
			offset =offset+pW;
		}
		if(comment!=null && comment.getVisibility()!=View.GONE){
			LayoutChild(comment, offset, 0);
			offset =offset+pW;
		}
		// These three take slots without a visibility check, which matches onMeasure, where they
		// are always counted.
		LayoutChild(shoucang, offset, 0);
		offset =offset+pW;
		LayoutChild(fenxiang, offset, 0);
		offset =offset+pW;
		LayoutChild(ziti, offset, 0);
		if(cmt_cnt!=null && comment!=null){
			int dingR = comment.getRight();
			int dingW = comment.getMeasuredWidth();
			// 20 px when the view is not hosted by an Activity, otherwise 23 dp converted to
			// pixels.
			int dW = 20;
			Context context = getContext();
			if(context instanceof Activity){
				float density = BaseUtil.getDensity((Activity)context);
				int dp = (int) (23 * density);
				dW = dp;
			}
			// Example: comment right 360, width 180 and dW 46 at density 2; integer math makes
			// 46/3*2 equal 30, so left = 360 - (180 - 30)/2 = 285.
			int dingLeft = dingR -(dingW - dW/3*2)/2;
			// The badge's bottom edge lands on the vertical middle of the bar.
			int dingTop = getMeasuredHeight()/2 -cmt_cnt.getMeasuredHeight();
			LayoutChild(cmt_cnt, dingLeft, dingTop);
		}
	}

	/**
	 * Places a child at its measured size with its top-left corner at (l, t); a null child is
	 * ignored.
	 */
	private void LayoutChild(View child,int l,int t){
		if(child!=null){
			int cW = child.getMeasuredWidth();
			int cH = child.getMeasuredHeight();
			int r = l+cW;
			int b = t+cH;
			child.layout(l, t, r, b);
		}
	}
}
