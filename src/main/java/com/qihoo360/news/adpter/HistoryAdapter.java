/*
 * Lists search-history keywords from a String array and passes taps to a SelectCallback supplied
 * by the owner. Each bind creates one HistoryOnClickListener for that row's keyword and attaches
 * it to both the row view and its add button. The listener picks which callback method to call
 * from the id of the clicked view.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo360.news.R;

public class HistoryAdapter extends BaseAdapter {
	private String[] searchKeys;
	private Context context;
	private SelectCallback selectCallback;

	public HistoryAdapter(Context context, String[] searchKeys,SelectCallback selectCallback) {
		this.context = context;
		this.searchKeys = searchKeys;
		this.selectCallback=selectCallback;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows.
		return (searchKeys!=null)?searchKeys.length:0;
	}

	@Override
	public Object getItem(int position) {
		return searchKeys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView search_key;
		ImageButton search_add;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.search_item,null);
			holder.search_key=(TextView)convertView.findViewById(R.id.search_key);
			holder.search_add=(ImageButton)convertView.findViewById(R.id.search_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String searchkey=searchKeys[position];
		holder.search_key.setText(searchkey);
		// One listener instance serves both the whole row and the add button. It separates the two
		// by view id.
		HistoryOnClickListener historyOnClickListener=new HistoryOnClickListener(searchkey);
		holder.search_add.setOnClickListener(historyOnClickListener);
		convertView.setOnClickListener(historyOnClickListener);
		return convertView;
	}
	
	/**
	 * onSelected is called for the add button, and onSearch is called when the view with id
	 * search_item is tapped.
	 */
	public interface SelectCallback{
		  void onSelected(String searchKey);
		  void onSearch(String searchKey);
	}
	class HistoryOnClickListener implements View.OnClickListener{
		private String searchkey;
		
		public HistoryOnClickListener(String searchkey){
			this.searchkey=searchkey;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Clicks from a view whose id is neither search_add nor search_item do nothing.
			// selectCallback must be non-null for the other two cases.
			if (id == R.id.search_add){
				selectCallback.onSelected(searchkey);
			}else if(id==R.id.search_item){
				selectCallback.onSearch(searchkey);
			}
		}
	}
}
