package com.qihoo360.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

/** A channel page of the main screen (made by ChannelsPagerAdapter). */
public abstract class BaseFragment extends Fragment {

    /** OffLineService's ACTION_FINISH: the shown pages reload what was downloaded. */
    private final BroadcastReceiver offLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onOffLineComplete();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(offLineReceiver, new IntentFilter("ACTION_FINISH"));
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(offLineReceiver);
        super.onStop();
    }

    public abstract String getChannelId();

    /** Loads the channel if it is empty or its last refresh is old. */
    public abstract void autoRefreshIfNeeded();

    /** Refreshes the channel now (its tab was tapped again). */
    public abstract void forceRefresh();

    /** Reloads the channel after an offline download. */
    public abstract void onOffLineComplete();

    public abstract void setOnRefreshCompleteListener(MainFrgment.OnRefreshCompleteListener onRefreshCompleteListener);
}
