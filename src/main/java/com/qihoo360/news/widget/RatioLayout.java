/*
 * Forces an exact height computed from the width offered, then lets FrameLayout measure its
 * children against that height.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qihoo360.news.R;

/** A FrameLayout whose height follows its width: height = width / ratio. */
public class RatioLayout extends FrameLayout {

    /**
     * Stays 0 when the attribute is absent or the one-argument constructor is used. Any value of 0
     * or below leaves measuring to FrameLayout unchanged.
     */
    private float ratio;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        ratio = a.getFloat(R.styleable.RatioLayout_ratio, 0);
        a.recycle();
    }

    /** @param ratio width / height */
    public void setRatio(float ratio) {
        if (ratio != this.ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 300 and ratio 1.6 give 187.5, which is truncated to an exact 187.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
