/*
 * Maps each channel to a new fragment, chosen by the channel's id first and then by its type. The
 * channel, its id and its url are passed as arguments. getItemId keys pages by channel id, and
 * getItemPosition returns POSITION_NONE. So after setChannels and notifyDataSetChanged, the pager
 * looks up every page again by its id and a moved channel finds its fragment. Each fragment the
 * pager instantiates, whether newly built or already held by the FragmentManager, receives the
 * shared refresh listener.
 */
package com.qihoo360.news.adpter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qihoo360.news.fragment.BaseFragment;
import com.qihoo360.news.fragment.ChannelFragment;
import com.qihoo360.news.fragment.CustomFragment;
import com.qihoo360.news.fragment.FunnyFragment;
import com.qihoo360.news.fragment.ImagesFragment;
import com.qihoo360.news.fragment.LocalFragment;
import com.qihoo360.news.fragment.MainFrgment;
import com.qihoo360.news.fragment.RankFragment;
import com.qihoo360.news.fragment.RecommendFragment;
import com.qihoo360.news.fragment.TopicFragment;
import com.qihoo360.news.fragment.WebFragment;
import com.qihoo360.news.model.Channel;

import java.util.ArrayList;

/** The pages of the main screen: one BaseFragment a channel, by the channel's id and type (2 custom, 3 web page). */
public class ChannelsPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Channel> channels;
    private MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener;

    public ChannelsPagerAdapter(FragmentManager fm, ArrayList<Channel> channels,
            MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener) {
        super(fm);
        this.channels = channels;
        this.onRefreshCompleteListener = onRefreshCompleteListener;
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged for the pager to rebuild its
     * pages.
     */
    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Fragment getItem(int position) {
        Channel channel = channels.get(position);
        String id = channel.getId();
        BaseFragment fragment;
        // Ids are checked before type, so a channel with id "rank" gets RankFragment whatever its
        // type. The empty id selects the recommend page.
        if ("".equals(id)) {
            fragment = new RecommendFragment();
        } else if ("rank".equals(id)) {
            fragment = new RankFragment();
        } else if ("local".equals(id)) {
            fragment = new LocalFragment();
        } else if ("img".equals(id)) {
            fragment = new ImagesFragment();
        } else if ("funny".equals(id)) {
            fragment = new FunnyFragment();
        } else if ("topic".equals(id)) {
            fragment = new TopicFragment();
        } else if (channel.getType() == 2) {
            fragment = new CustomFragment();
        } else if (channel.getType() == 3) {
            fragment = new WebFragment();
        } else {
            fragment = new ChannelFragment();
        }
        // The whole channel is stored with putSerializable, so Channel has to stay Serializable
        // for the arguments to be saved and restored.
        Bundle args = new Bundle();
        args.putString("channelId", id);
        args.putSerializable("channel", channel);
        args.putString("url", channel.getUrl());
        fragment.setArguments(args);
        return fragment;
    }

    /** Pages are kept by channel, so they follow the list after setChannels(). */
    @Override
    public long getItemId(int position) {
        String id = channels.get(position).getId();
        // The id's hash code becomes the key the pager uses to find an existing fragment; a null
        // id maps to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager re-resolve all pages on each data change
        // instead of trusting old positions.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The listener is set here rather than in getItem, because super may return a fragment the
        // FragmentManager already held, which getItem never built.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        fragment.setOnRefreshCompleteListener(onRefreshCompleteListener);
        return fragment;
    }
}
