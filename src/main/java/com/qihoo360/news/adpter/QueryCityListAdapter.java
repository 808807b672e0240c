/*
 * Shows City objects as the city name with its province in full-width parentheses beside it,
 * coloured for day or night mode. initQueryAdapter replaces the whole contents, and setNightMode
 * refreshes the list only when the mode actually changes.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.model.City;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class QueryCityListAdapter extends ArrayAdapter<Object> {

	private Context mContext;
	private final LayoutInflater mInflater;
	private final int mResId;
	private boolean isNightMode;
	
	public QueryCityListAdapter(Context context, int textViewResourceId) {
		// Starts with an empty list of its own; contents come from initQueryAdapter.
		super(context, textViewResourceId, new ArrayList<Object>());
		this.mContext =context;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResId = textViewResourceId;
		isNightMode =false;
	}
	
	public boolean isNightMode() {
		return isNightMode;
	}

	public void setNightMode(boolean isNightMode) {
		// Returning on an unchanged mode avoids a needless redraw.
		if(isNightMode == this.isNightMode) return;
		this.isNightMode = isNightMode;
		this.notifyDataSetChanged();
	}
	
	public void initQueryAdapter(Collection<?> col){
		// Clears, then adds one item at a time; with ArrayAdapter's default notify-on-change, each
		// call refreshes the list. A null collection leaves it empty.
		clear();
		if(col != null){
			Iterator<?> iter = col.iterator();
			while (iter.hasNext()) {
				add(iter.next());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			// The layout given to the constructor must contain item_tv_left and item_tv_right;
			// inflating against parent without attaching gives the row the parent's layout params.
			convertView = mInflater.inflate(mResId, parent,false);
			holder.tvLeft = (TextView) convertView.findViewById(R.id.item_tv_left);
			holder.tvRight = (TextView) convertView.findViewById(R.id.item_tv_right);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Every item must be a City, or this cast fails.
		City cityObject  = (City) getItem(position);
		holder.tvLeft.setText(cityObject.getCity());
		holder.tvRight.setText("（" + cityObject.getProvince() + "）");
		
		// Background and both text colours are set on every bind, so a recycled row never keeps
		// the other mode's look.
		if(isNightMode){
			convertView.setBackgroundResource(R.drawable.common_item_bg_night);
			holder.tvLeft.setTextColor(mContext.getResources().getColor(R.color.default_txt_night));
			holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.default_ltxt_night));
		}else{
			convertView.setBackgroundResource(R.drawable.selector_citylist_item_bg);
			holder.tvLeft.setTextColor(mContext.getResources().getColor(R.color.lightgrey));
			holder.tvRight.setTextColor(mContext.getResources().getColor(R.color.province_text_color));
		}
		
		return convertView;
	}

	static class ViewHolder{
		TextView tvLeft;
		TextView tvRight;
	}
}
