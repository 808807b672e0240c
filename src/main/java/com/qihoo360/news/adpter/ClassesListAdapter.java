/*
 * Lists channels as selectable rows and keeps one checked position, where -1 means none. A row
 * click updates the checked position and redraws the list, then reports the position to the
 * listener. The listener therefore already sees the new selection state.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.model.Channel;

import java.util.ArrayList;

/** The list of subscription classes (classes_item); tapping a row checks it and tells the listener. */
public class ClassesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Channel> data;
    private OnItemCheckedListener onItemCheckedListener;
    /**
     * -1 matches no row, so nothing is selected until setChecked is called or a row is clicked.
     */
    private int checked = -1;

    public interface OnItemCheckedListener {
        void OnItemChecked(int position);
    }

    public ClassesListAdapter(Context context, ArrayList<Channel> data, OnItemCheckedListener onItemCheckedListener) {
        this.context = context;
        this.data = data;
        this.onItemCheckedListener = onItemCheckedListener;
    }

    public ArrayList<Channel> getData() {
        return data;
    }

    public void setData(ArrayList<Channel> data) {
        // Does not refresh the view; a following setChecked or notifyDataSetChanged is needed.
        this.data = data;
    }

    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classes_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.channel_title);
        title.setText(data.get(position).getTitle());
        // Both the row and its title get the selected state, so that both of their selectors can
        // change.
        convertView.setSelected(position == checked);
        title.setSelected(position == checked);
        // A new listener is bound on every call because a recycled row may now stand for another
        // position. The captured final position is the one being drawn now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(position);
                if (onItemCheckedListener != null) {
                    onItemCheckedListener.OnItemChecked(position);
                }
            }
        });
        return convertView;
    }
}
