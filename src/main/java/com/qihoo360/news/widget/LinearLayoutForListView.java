/*
 * Lays out one child per adapter item inside a LinearLayout, as a list that does not scroll;
 * setAdapter clears the children and rebuilds them all at once.
 */
package com.qihoo360.news.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.qihoo360.news.R;

public class LinearLayoutForListView extends LinearLayout {

	private ListAdapter adapter;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LinearLayoutForListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	/**
	 * In a vertical layout each item gets full width; in a horizontal one the items share the
	 * width by equal weight, with half of padding_medium before the first item and after the last
	 * (a single item gets both). Items are built without a convertView, and null views are
	 * skipped.
	 */
	private void bindLinearLayout() {
		int count = adapter.getCount();
		if (count != 0) {
			LayoutParams params;
			if (getOrientation() == LinearLayout.VERTICAL) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			}
			for (int i = 0; i < count; i++) {
				// A fresh copy per child keeps the margins set on the first and last items from
				// reaching the others through a shared object.
				params = new LayoutParams(params.width, params.height, params.weight);
				View v = adapter.getView(i, null, this);
				if (v != null) {
					if (getOrientation() == LinearLayout.HORIZONTAL) {
						int size = getResources().getDimensionPixelSize(
								R.dimen.padding_medium) / 2;
						if (i == 0) {
							params.leftMargin = size;
						}
						if (i == count - 1) {
							params.rightMargin = size;
						}
					}
					addView(v, params);
				}
			}
		}
	}

	public ListAdapter getAdpater() {
		return adapter;
	}

	/**
	 * Rebuilds from scratch, so later changes to the adapter's data appear only after another
	 * setAdapter call.
	 */
	public void setAdapter(ListAdapter adpater) {
		this.adapter = adpater;
		removeAllViews();
		bindLinearLayout();
	}
}
