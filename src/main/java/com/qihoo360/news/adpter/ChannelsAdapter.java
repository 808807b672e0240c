/*
 * Backs an editable channel grid. The caller's list, or a new empty one if null, is changed in
 * place by removeChannel, addChannel and switchItem, and getChannels hands back that same list.
 * The current channel is highlighted by matching ids. setDelAble turns on delete buttons for every
 * position after the first two.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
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

/** A grid of channels (channels_item) for managing the tabs; the first two channels stay in place. */
public class ChannelsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Channel> channels;
    private Channel current;
    private boolean delAble;

    public ChannelsAdapter(Context context, ArrayList<Channel> channels, Channel current) {
        this.context = context;
        // Turning a null list into an empty one lets every method index channels without a null
        // check.
        this.channels = channels == null ? new ArrayList<Channel>() : channels;
        this.current = current;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    /**
     * Out-of-range positions return null instead of throwing. Neither this method nor addChannel
     * calls notifyDataSetChanged, so the caller must refresh the grid.
     */
    public Channel removeChannel(int position) {
        if (position < 0 || position >= channels.size()) {
            return null;
        }
        return channels.remove(position);
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
    }

    public void setChannel(Channel current) {
        this.current = current;
    }

    public int getIndex(Channel channel) {
        // Matches ids with TextUtils.equals, so two null ids match. A null channel skips the loop
        // and yields -1.
        for (int i = 0; channel != null && i < channels.size(); i++) {
            if (TextUtils.equals(channels.get(i).getId(), channel.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void setDelAble(boolean delAble) {
        this.delAble = delAble;
        notifyDataSetChanged();
    }

    /** Moves the channel at oldP to newP. */
    public void switchItem(int oldP, int newP) {
        // remove shifts later items left before add runs, so newP indexes the shortened list. For
        // example, [A,B,C,D] with oldP 1 and newP 3 gives [A,C,D,B].
        channels.add(newP, channels.remove(oldP));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.channels_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.channel_text);
        View delBtn = convertView.findViewById(R.id.del_btn);
        Channel channel = channels.get(position);
        String title = channel.getTitle();
        if (TextUtils.isEmpty(title) && "local".equals(channel.getId())) {
            title = SharePreferenceUtil.getCity(context).getCity();
        }
        text.setText(title);
        int res = channel.getRes_ic_id();
        // A resource id of 0 means the channel has no background of its own, so the default
        // selector is used.
        text.setBackgroundResource(res != 0 ? res : R.drawable.selector_channel_bg);
        text.setSelected(current != null && TextUtils.equals(current.getId(), channel.getId()));
        // Positions 0 and 1 never show the delete button, even when delAble is true.
        delBtn.setVisibility(delAble && position > 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
