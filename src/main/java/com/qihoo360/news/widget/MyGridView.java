/*
 * GridView that keeps one adapter position hidden during a drag. swichView records the target
 * position, every layout pass makes that cell invisible and the others visible, and removeSwich
 * clears the mark and shows all children.
 */
package com.qihoo360.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** The grid of added channels: while an item is dragged, the cell it moved to stays hidden. */
public class MyGridView extends GridView {

    /**
     * -1 means no cell is hidden; layoutChildren then leaves visibility alone.
     */
    private int hidePosition = -1;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void swichView(int oldPosition, int newPosition) {
        hidePosition = newPosition;
    }

    public void removeSwich() {
        hidePosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (hidePosition >= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                // Children are numbered from the first visible item, e.g. first visible 4 and
                // hidePosition 6 hide child 2.
                getChildAt(i).setVisibility(i + getFirstVisiblePosition() == hidePosition ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
