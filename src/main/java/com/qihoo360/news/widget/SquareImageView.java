/*
 * Measures itself only from the width offered and a ratio, with the height capped by an optional
 * pixel limit.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.news.R;

/** An ImageView as wide as its parent gives it, with height = width / ratio (at most {@code limit} when set). */
public class SquareImageView extends ImageView {

    private float ratio = 1.0f;
    /**
     * 0 means the height has no cap.
     */
    private int limit;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImage);
        limit = a.getDimensionPixelSize(R.styleable.SquareImage_limit, 0);
        ratio = a.getFloat(R.styleable.SquareImage_image_ratio, 1.0f);
        a.recycle();
    }

    /** @param ratio width / height */
    public void setRatio(float ratio) {
        // Values of 0 or below are ignored, so the division in onMeasure keeps using the previous
        // ratio.
        if (ratio > 0 && ratio != this.ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec and the drawable's size are ignored, and super.onMeasure is not called.
        // For example, width 720 at ratio 1.5 gives 480, which is cut to 400 if limit is 400.
        int height = (int) (width / ratio);
        if (limit > 0 && height > limit) {
            height = limit;
        }
        setMeasuredDimension(width, height);
    }
}
