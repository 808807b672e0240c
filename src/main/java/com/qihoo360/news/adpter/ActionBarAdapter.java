/*
 * Feeds a channel list to an AdapterView as single TextView tabs, reusing the recycled view when
 * one is passed in. The adapter keeps the caller's list reference, so changes to that list show
 * after notifyDataSetChanged.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.util.ArrayList;

/** The channel tabs of an ActionBar: one TextView (action_bar_item) a channel; the local tab shows the city. */
public class ActionBarAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Channel> channels;

    public ActionBarAdapter(Activity activity, ArrayList<Channel> channels) {
        this.activity = activity;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // A null list counts as zero tabs, so getItem and getView are never asked for a position
        // before channels are set.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is cast straight to TextView, so action_bar_item must have a TextView
        // as its root.
        TextView tab = (TextView) convertView;
        if (tab == null) {
            tab = (TextView) LayoutInflater.from(activity).inflate(R.layout.action_bar_item, parent, false);
        }
        Channel channel = channels.get(position);
        String title = channel.getTitle();
        // Only a channel with id "local" and an empty title falls back to the saved city name. For
        // example, title "" with id "local" shows the stored city, while title "" with any other
        // id shows an empty tab.
        if (TextUtils.isEmpty(title) && "local".equals(channel.getId())) {
            title = SharePreferenceUtil.getCity(activity).getCity();
        }
        tab.setText(title);
        return tab;
    }
}
