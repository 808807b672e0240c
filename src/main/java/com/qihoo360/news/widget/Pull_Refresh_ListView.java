package com.qihoo360.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

/** The news list inside a PullRefreshView; rows below a removed row slide up into its place. */
public class Pull_Refresh_ListView extends ListView {

    public Pull_Refresh_ListView(Context context) {
        super(context);
    }

    public Pull_Refresh_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called once the row {@code view} of adapter position {@code position} slid out, before the item is dropped. */
    public void removeItem(int position, View view) {
        int height = view.getHeight();
        int index = indexOfChild(view);
        if (index < 0) {
            return;
        }
        for (int i = index; i < getChildCount(); i++) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
            animation.setDuration(250);
            getChildAt(i).startAnimation(animation);
        }
    }
}
