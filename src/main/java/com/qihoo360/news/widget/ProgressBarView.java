/*
 * Image view that, from any constructor, sets the loading-bar animation resource as its image and
 * starts it as a frame animation immediately.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.news.R;

public class ProgressBarView extends ImageView {

    public ProgressBarView(Context context) {
        super(context);
        start_animation(R.anim.anim_loadingbar);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        start_animation(R.anim.anim_loadingbar);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start_animation(R.anim.anim_loadingbar);
    }

    private void start_animation(int resId) {
        setImageResource(resId);
        // The cast requires the resource to inflate to an AnimationDrawable.
        AnimationDrawable ad = (AnimationDrawable) getDrawable();
        ad.start();
    }

}
