/*
 * Runs the main news screen: a ViewPager of channel pages tied to a custom ActionBar tab strip,
 * plus header buttons that open other screens. The checked channel list feeds the pager adapter,
 * the tab-list adapter and the red-indicator checks. Selection flows both ways: tapping a tab
 * moves the pager through onSelected, and swiping the pager updates the tab through
 * onPageSelected. A red indicator appears when the current channel's stored refresh time is more
 * than five minutes old, and it is hidden when a page reports a finished refresh for that channel.
 * The tab list is rebuilt when the stored city code changes, and returning from the subscription
 * screen reloads the channel list.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.MySubsActivity;
import com.qihoo360.news.activity.SubscribeActivity;
import com.qihoo360.news.adpter.ActionBarAdapter;
import com.qihoo360.news.adpter.ChannelsPagerAdapter;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.City;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.EventTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.ActionBar;
import com.qihoo360.news.widget.LinearLayoutForListView;

import java.util.ArrayList;

/**
 * Main Frgment
 * 
 */
public class MainFrgment extends Fragment implements View.OnClickListener, ActionBar.OnItemSelectedListener,
        ViewPager.OnPageChangeListener {
    /**
     * Host activity, set in onAttach. It serves as the Context for preferences, the receiver,
     * adapters and intents, so it must be set before onCreate registers the receiver.
     */
    private Activity activity;
    private ActionBar action_bar;
    private ViewPager main_viewpager;
    private ChannelsPagerAdapter channelsPagerAdapter;
    private View mMain;
    private ImageView ivPersonalCenter;
    /**
     * City last applied to the tab strip. It is compared by code with the stored city, so the
     * strip is rebuilt only when the code differs or none was applied yet.
     */
    private City mCity;
    /**
     * Action that makes this fragment recheck the stored city. It is registered in onCreate and
     * handled by onLocationBroadcastReceiver.
     */
    public static final String ACTION_ONLOCATION_CHANGE = "ACTION_ONLOCATION_CHANGE";
    /**
     * Channels currently shown, indexed the same way as the pager pages and the tabs. The list is
     * replaced when the subscription screen returns with request code 15.
     */
    private ArrayList<Channel> dChannels;
    private View channel_add;
    private LinearLayoutForListView action_bar_list;
    /**
     * Red marker shown while the visible channel's last refresh is older than five minutes.
     */
    private View red_tishi;
    private ActionBarAdapter actionBarAdapter;
    private ImageLoad imageLoad = ImageLoad.getInstence();

    /**
     * Passed into ChannelsPagerAdapter so a page can report which channel finished refreshing. The
     * implementation below acts only when that id matches the visible page.
     */
    public interface OnRefreshCompleteListener {
        void onRefreshComplete(String channelId);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ONLOCATION_CHANGE);
        activity.registerReceiver(onLocationBroadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached across view recreation. A View can have only one parent, so the
        // cached view is detached from its old parent before being returned; adding it again while
        // still attached would throw IllegalStateException.
        if (mMain != null) {
            ViewParent mParent = mMain.getParent();
            if (mParent != null && mParent instanceof ViewGroup) {
                ViewGroup mGroup = (ViewGroup) mParent;
                mGroup.removeView(mMain);
            }
            return mMain;
        } else {
            // Inflated without attaching. initViews runs only on this first pass, so its listeners
            // and adapters persist through later calls that return the cached mMain.
            mMain = inflater.inflate(R.layout.fragment_main, container, false);

            initViews(mMain);

            setHasOptionsMenu(true);
            return mMain;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Current page index. It is used both to restore the tab state and to pick the channel for
        // the staleness check.
        int position = main_viewpager.getCurrentItem();
        City city = SharePreferenceUtil.getCity(activity);
        // Rebuilds the tab strip when no city was applied yet or the stored city code differs;
        // otherwise the strip is left alone. city.getCode() is called without a null check, so the
        // stored city is expected to exist.
        if (mCity == null || mCity.getCode() == null || !mCity.getCode().equals(city.getCode())) {
            mCity = city;
            action_bar.initState(position);
            actionBarAdapter = new ActionBarAdapter(activity, dChannels);
            action_bar_list.setAdapter(actionBarAdapter);
        }
        // 根据ID找到当前
        if (dChannels != null && dChannels.size() > position && position >= 0) {
            Channel channel = dChannels.get(position);
            String channelId = channel.getId();
            long lastTime = SharePreferenceUtil.getRefreshTime(activity, channelId);
            long currentTime = System.currentTimeMillis();
            // 300000 ms is five minutes. For example, a channel last refreshed at time t and
            // resumed at t + 300001 ms shows the marker. Unlike onPageSelected, a stored time of 0
            // is not excluded here.
            if (currentTime - lastTime > 300000L) {
                red_tishi.setVisibility(View.VISIBLE);
            } else {
                red_tishi.setVisibility(View.INVISIBLE);
            }
        }
        // Reloads the avatar on every resume, since the stored login can change while another
        // screen is on top.
        initAccountUI();
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(onLocationBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Views and listeners are wired once per cached root. Pages are child fragments, hence
     * getChildFragmentManager. The same dChannels list backs the pager adapter.
     */
    private void initViews(View mMain) {
        ivPersonalCenter = (ImageView) mMain.findViewById(R.id.iv_person_head);

        mMain.findViewById(R.id.left_btn).setOnClickListener(this);
        mMain.findViewById(R.id.right_btn).setOnClickListener(this);
        mMain.findViewById(R.id.person_center).setOnClickListener(this);
        mMain.findViewById(R.id.title_logo).setOnClickListener(this);
        red_tishi = mMain.findViewById(R.id.red_tishi);
        channel_add = mMain.findViewById(R.id.channel_add);
        channel_add.setOnClickListener(this);
        action_bar_list = (LinearLayoutForListView) mMain.findViewById(R.id.action_bar_list);

        action_bar = (ActionBar) mMain.findViewById(R.id.action_bar);
        action_bar.setOnItemSelectedListener(this);

        main_viewpager = (ViewPager) mMain.findViewById(R.id.main_viewpager);
        main_viewpager.setOnPageChangeListener(this);

        dChannels = BaseUtil.getCheckedChannels(activity);
        channelsPagerAdapter = new ChannelsPagerAdapter(getChildFragmentManager(), dChannels, onRefreshCompleteListener);
        main_viewpager.setAdapter(channelsPagerAdapter);

        // 拉一次头条数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (channelsPagerAdapter != null) {
                    Object fragment = channelsPagerAdapter.instantiateItem(main_viewpager, 0);
                    if (fragment != null && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).autoRefreshIfNeeded();
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onSelected(int pos) {
        // Moves the pager only when a different tab is picked. The pager then reports the change
        // back through onPageSelected.
        int p = main_viewpager.getCurrentItem();
        if (p != pos) {
            main_viewpager.setCurrentItem(pos);
        }
    }

    /**
     * Re-clicking a tab forces its page to refresh, unlike the conditional autoRefreshIfNeeded
     * used when the page changes.
     */
    @Override
    public void onReClick(int pos) {
        if (channelsPagerAdapter != null) {
            Object fragment = channelsPagerAdapter.instantiateItem(main_viewpager, pos);
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).forceRefresh();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(final int pos) {
        // Keeps the tab strip in step when the user swipes.
        action_bar.setCurrentPosition(pos);
        // 根据ID找到当前
        String channelId = "";
        if (dChannels != null && dChannels.size() > pos && pos >= 0) {
            Channel channel = dChannels.get(pos);
            channelId = channel.getId();
        }
        long lastTime = SharePreferenceUtil.getRefreshTime(activity, channelId);
        long currentTime = System.currentTimeMillis();
        // Uses the same five-minute rule as onResume, but a stored time of 0 keeps the marker
        // hidden. For example, lastTime 0 and now 1000000 gives a gap over 300000, yet the marker
        // stays invisible.
        if (currentTime - lastTime > 300000L && lastTime != 0) {
            red_tishi.setVisibility(View.VISIBLE);
        } else {
            red_tishi.setVisibility(View.INVISIBLE);
        }
        // 拉一次数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (channelsPagerAdapter != null) {
                    Object fragment = channelsPagerAdapter.instantiateItem(main_viewpager, pos);
                    if (fragment != null && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).autoRefreshIfNeeded();
                    }
                }
            }
        }, 300);
    }

    // 广播接收器
    private BroadcastReceiver onLocationBroadcastReceiver = new BroadcastReceiver() {

        // Repeats the city check from onResume, so the tab strip updates while the fragment is
        // already visible. It runs on the main thread, since the receiver is registered without a
        // Handler.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_ONLOCATION_CHANGE.equals(action)) {
                City city = SharePreferenceUtil.getCity(activity);
                if (mCity == null || mCity.getCode() == null || !mCity.getCode().equals(city.getCode())) {
                    mCity = city;
                    int position = main_viewpager.getCurrentItem();
                    action_bar.initState(position);
                    actionBarAdapter = new ActionBarAdapter(activity, dChannels);
                    action_bar_list.setAdapter(actionBarAdapter);
                }
            }
        }
    };

    private OnRefreshCompleteListener onRefreshCompleteListener = new OnRefreshCompleteListener() {

        @Override
        public void onRefreshComplete(String channelId) {
            if (main_viewpager != null) {
                int position = main_viewpager.getCurrentItem();
                Channel channel = dChannels.get(position);
                String currentChannelId = channel.getId();
                if (currentChannelId != null && currentChannelId.equals(channelId)) {
                    red_tishi.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Uses the User record first, then the LoginUser record, and clears the avatar when neither
     * exists. Images load unless the device is on a mobile network with the 2G/3G no-image setting
     * on: mobile with the setting gives false, mobile without it gives true, and any other network
     * gives true.
     */
    private void initAccountUI() {
        boolean isLoadImage;
        User mUser = SharePreferenceUtil.getUserInfo4wb(activity);
        if (mUser != null) {
            if (BaseUtil.isNetTypeMobile(activity)) {
                boolean is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(activity);
                if (!is2G3GnoImage) {
                    isLoadImage = true;
                } else {
                    isLoadImage = false;
                }
            } else {
                isLoadImage = true;
            }

            // The tag is set only for a non-empty URL, so an empty URL leaves any earlier tag on
            // the view.
            if (!TextUtils.isEmpty(mUser.getAvatar_large())) {
                ivPersonalCenter.setTag(mUser.getAvatar_large());
            }

            imageLoad.loadBitmap(activity, mUser.getAvatar_large(), new ImageCallback(ivPersonalCenter), 0, isLoadImage,
                    true);

        } else {
            LoginUser qihooUser = SharePreferenceUtil.getUserInfo4Qihoo(activity);
            if (qihooUser != null) {
                if (BaseUtil.isNetTypeMobile(activity)) {
                    boolean is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(activity);
                    if (!is2G3GnoImage) {
                        isLoadImage = true;
                    } else {
                        isLoadImage = false;
                    }
                } else {
                    isLoadImage = true;
                }
                if (!TextUtils.isEmpty(qihooUser.getHead_pic())) {
                    ivPersonalCenter.setTag(qihooUser.getHead_pic());
                }

                imageLoad.loadBitmap(activity, qihooUser.getHead_pic(), new ImageCallback(ivPersonalCenter), 0, isLoadImage,
                        true);

            } else {
                // No stored login of either kind, so the avatar is cleared.
                ivPersonalCenter.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.left_btn) {

            // left_btn opens fragment 1 and person_center opens fragment 2 through MainActivity.
            // With any other host, the click does nothing.
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).open_HotFragment(1);
            }
        } else if (viewId == R.id.person_center) {

            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).open_HotFragment(2);
            }
        } else if (viewId == R.id.title_logo) {
            // Tapping the logo forces the visible page to refresh, the same as re-clicking its
            // tab.
            int p = main_viewpager.getCurrentItem();

            if (channelsPagerAdapter != null) {
                Object fragment = channelsPagerAdapter.instantiateItem(main_viewpager, p);
                if (fragment != null && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).forceRefresh();
                }
            }
        } else if (viewId == R.id.channel_add) {
            // Fires an EventTask for the click, then opens the subscription screen. The current
            // page index goes along as the "index" extra, and request code 15 ties the result to
            // onActivityResult.
            String newsUrl = "YOUR_EVENT_APP_KEY";
            String event = "channel_oder";
            new EventTask(activity, newsUrl, event).exe();
            Intent intent = new Intent(activity, SubscribeActivity.class).putExtra("index",
                    main_viewpager.getCurrentItem());
            startActivityForResult(intent, 15);

        } else if (viewId == R.id.right_btn) {
            String newsUrl = "YOUR_EVENT_APP_KEY";
            String event = "dingyue";
            new EventTask(activity, newsUrl, event).exe();

            Intent intent = new Intent(activity, MySubsActivity.class);
            // CLEAR_TOP brings an existing MySubsActivity in the task forward by clearing the
            // activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the channel list changes, so it reflects the page the user left.
        int position = main_viewpager.getCurrentItem();
        if (requestCode == 15) {
            dChannels = BaseUtil.getCheckedChannels(activity);
            if (channelsPagerAdapter == null) {
                channelsPagerAdapter = new ChannelsPagerAdapter(getChildFragmentManager(), dChannels, onRefreshCompleteListener);
                main_viewpager.setAdapter(channelsPagerAdapter);
            } else {
                channelsPagerAdapter.setChannels(dChannels);
                channelsPagerAdapter.notifyDataSetChanged();
            }
            int size = 0;
            if (dChannels != null) {
                size = dChannels.size();
            }
            if (position >= size) {
                position = 0;
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                int p = data.getIntExtra("index", -1);
                if (p >= 0) {
                    position = p;
                }
            }
            action_bar.initState(position);
            actionBarAdapter = new ActionBarAdapter(activity, dChannels);
            action_bar_list.setAdapter(actionBarAdapter);
            main_viewpager.setCurrentItem(position);
        }
        // Results for any request code are then forwarded to the page at position. For code 15,
        // that is the newly chosen page.
        if (channelsPagerAdapter != null) {
            Object fragment = channelsPagerAdapter.instantiateItem(main_viewpager, position);
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }

    }

}
