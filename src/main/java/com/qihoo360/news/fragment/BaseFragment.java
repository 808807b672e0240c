package com.qihoo360.news.fragment;

import android.support.v4.app.Fragment;

/** A channel page of the main screen (made by ChannelsPagerAdapter). */
public abstract class BaseFragment extends Fragment {

    public abstract String getChannelId();

    /** Loads the channel if it is empty or its last refresh is old. */
    public abstract void autoRefreshIfNeeded();

    /** Refreshes the channel now (its tab was tapped again). */
    public abstract void forceRefresh();

    /** Reloads the channel after an offline download. */
    public abstract void onOffLineComplete();

    public abstract void setOnRefreshCompleteListener(MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener);
}
