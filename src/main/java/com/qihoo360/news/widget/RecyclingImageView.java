package com.qihoo360.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The ImageView that pages of images build on. */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
