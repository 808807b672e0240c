/*
 * Shows the user's subscribed accounts in a pull-to-refresh list that loads more rows at the
 * bottom. refresh starts a first-page GetMySubscribeTask whose result replaces the list; scrolling
 * onto the footer starts a next-page task whose result is appended. Both results update pos, the
 * paging cursor taken from the last item, and isMoreAble, which gates further bottom loads. A
 * failed first-page load falls back to the list stored under MYSUBS_LIST, which is also reloaded
 * on resume and when the host reports tab 0. The fragment registers with MainActivity to pass
 * activity results to the SSO handler, and with SubscriberActivity for tab changes and page
 * switching.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.SubscriberActivity;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.adpter.MySubscribeAdapter;
import com.qihoo360.news.adpter.SubscribesAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetMySubscribeTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PullRefreshView;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribe Account Tab Page
 */
public class MySubsFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        SubscriberActivity.FragmentPagerCheckedListener, MainActivity.ActivityResultListener {
    private Activity activity;
    private Button btnSubAdd;
    private PullRefreshView pull_refresh_view;
    private ListView mysubs_listview;
    private SubscribesAdapter recommendAdapter;
    private View footer;
    public static final String MYSUBS_LIST = "mysubs_list";
    private View reload;
    private MySubscribeAdapter mySubsAdapter;
    private View nodata;
    private View loading_view;
    private TextView tv_nodata;
    /**
     * Page size. A response with fewer items than this marks the end of the list.
     */
    public static final int DEFAULT_REQUEST_SIZE = 8;
    private int reqSize = DEFAULT_REQUEST_SIZE;
    /**
     * Paging cursor. refresh resets it to 0, each successful load sets it to the last item's pos,
     * and the next bottom request sends it.
     */
    private int pos = 0;
    /**
     * True while another page may exist. It is cleared as a bottom load starts, so a second idle
     * scroll cannot fire a duplicate request, and it is recomputed from each successful response's
     * size.
     */
    private boolean isMoreAble = true;
    public static final String CHANNEL_MYSUBS = "mysubs";

    // 用于授权认证
    private WeiboAuth mWeibo;
    /**
     * Passed to SubscribesAdapter, and completed in onActivityResultCallback.
     */
    private SsoHandler mSsoHandler;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the app key, the default OAuth redirect page and the "all" scope.
        mWeibo = new WeiboAuth(activity, WbUtil.getWbAppKey(), "https://api.weibo.com/oauth2/default.html", "all");
        mSsoHandler = new SsoHandler(activity, mWeibo);
        mSsoHandler = new SsoHandler(activity, mWeibo);
        // Registering lets MainActivity's activity results reach onActivityResultCallback.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setActivityResultListener(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here so that tab changes in SubscriberActivity reach onChecked.
        if (activity instanceof SubscriberActivity) {
            ((SubscriberActivity) activity).setPagerCheckedListener(this);
        }
        View vMain = inflater.inflate(R.layout.fragment_mysubs, container, false);
        initViews(vMain);
        // Starts the first-page load at once. The full-screen loading view stays until
        // onNetTopRequestListener hides it.
        refresh(false);
        loading_view.setVisibility(View.VISIBLE);
        return vMain;

    }

    private void initViews(View vMain) {
        btnSubAdd = (Button) vMain.findViewById(R.id.btn_sub_add);
        btnSubAdd.setOnClickListener(this);

        pull_refresh_view = (PullRefreshView) vMain.findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setRefreshListener(refreshListener);
        pull_refresh_view.setChannelId(CHANNEL_MYSUBS);

        reload = vMain.findViewById(R.id.reload);
        reload.setOnClickListener(this);
        tv_nodata = (TextView) vMain.findViewById(R.id.tv_nodata);

        nodata = vMain.findViewById(R.id.nodata);
        nodata.setClickable(true);// 防止在新闻app状况穿透点击
        loading_view = vMain.findViewById(R.id.loading_view);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent and kept hidden until a bottom load starts. It is added before
        // setAdapter, which older ListView versions require for footers.
        footer = inflater.inflate(R.layout.news_list_footer, null);
        TextView loading_text = (TextView) footer.findViewById(R.id.loading_text);
        loading_text.setText("正在加载…");
        footer.setVisibility(View.GONE);

        mysubs_listview = (ListView) vMain.findViewById(R.id.news_list);
        mysubs_listview.addFooterView(footer);
        mysubs_listview.setOnScrollListener(this);
        // Starts with no data. Rows come from setMySubs or the network listeners.
        mySubsAdapter = new MySubscribeAdapter(activity, null);
        recommendAdapter = new SubscribesAdapter(mSsoHandler, activity, null);

        mysubs_listview.setAdapter(mySubsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 保证MySubsActivity中的订阅状态随时刷新
        setMySubs();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        // btn_sub_add switches the host to page 1. reload retries the first-page load and shows
        // the loading view again.
        case R.id.btn_sub_add:
            if (activity instanceof SubscriberActivity) {
                ((SubscriberActivity) activity).setCurrentPage(1);
            }
            break;
        case R.id.reload:
            refresh(false);
            loading_view.setVisibility(View.VISIBLE);
            break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row, so the last-position test means the footer is on
        // screen. For example, 8 items plus the footer give count 9, and the check passes when
        // position 8 is visible.
        int lastPostition = view.getLastVisiblePosition();
        int count = view.getCount();
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // 当不滚动时
            if (lastPostition == count - 1) {
                // 判断滚动到底部
                if (isMoreAble) {
                    footer.setVisibility(View.VISIBLE);
                    GetMySubscribeTask getMySubscribeTask = new GetMySubscribeTask(activity, pos, reqSize, onNetBottomRequestListener);
                    getMySubscribeTask.exe();
                    // Cleared right away; only a successful bottom response sets it back to true.
                    isMoreAble = false;
                } else {
                    // With nothing more to load, the footer is hidden instead of showing the
                    // loading text.
                    footer.setVisibility(View.GONE);
                }
            }
            break;
        // 滚动状态改变时触发
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            break;
        // 滑动惯性

        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

            break;
        default:
            break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /*
     * 设置Myscribes数据
     */
    private void setMySubs() {
        // A null stored list leaves both the adapter and the empty view unchanged. An empty list
        // shows nodata.
        if (mySubsAdapter != null) {
            List<Subscribed> list = BaseUtil.getMySubscribedResult(activity, MYSUBS_LIST);
            if (list != null) {
                mySubsAdapter.setData(list);
                mySubsAdapter.notifyDataSetChanged();
                if (list.size() > 0) {
                    nodata.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onChecked(int pos) {
        // Only tab 0 reloads from storage; other tab indexes are ignored.
        switch (pos) {
        case 0:
            setMySubs();// 保证MySubsActivity中的数据随时刷新
            break;
        }

    }

    /**
     * Resets the cursor and requests reqSize items. When isAuto is set and more than reqSize rows
     * are shown, it requests the current row count instead, so the visible range reloads; for
     * example, 20 rows give len 20, while 5 rows give 8.
     */
    private void refresh(boolean isAuto) {
        pos = 0;
        int len = reqSize;
        if (mySubsAdapter.getCount() > reqSize && isAuto) {// 自动刷新，如果大于默认大小，刷新相应页面大小
            len = mySubsAdapter.getCount();
        }
        GetMySubscribeTask getMySubscribeTask = new GetMySubscribeTask(activity, pos, len, onNetTopRequestListener);
        getMySubscribeTask.exe();
        // Hides the retry and empty views while the request runs.
        reload.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
    }

    private UriUtil.OnNetRequestListener<Result<ArrayList<Subscribed>>> onNetTopRequestListener = new UriUtil.OnNetRequestListener<Result<ArrayList<Subscribed>>>() {

        @Override
        public void onNetRequest(Result<ArrayList<Subscribed>> res) {
            pull_refresh_view.completeRefresh();
            loading_view.setVisibility(View.GONE);
            if (res == null || res.getStatus() != 0) {
                nodata.setVisibility(View.GONE);
                mySubsAdapter.setData(BaseUtil.getMySubscribedResult(activity, MYSUBS_LIST));
                mySubsAdapter.notifyDataSetChanged();

                int count = mySubsAdapter.getCount();
                if (count == 0) {
                    ToastHelper.getInstance(activity).toast(R.string.net_err);// 加载失败
                    reload.setVisibility(View.VISIBLE);
                } else if (count < reqSize) {
                }
            } else {
                try {
                    ArrayList<Subscribed> subs_list = res.getData();
                    if (subs_list != null && subs_list.size() > 0) {

                        // For example, with reqSize 8, a response of 5 items stops bottom loading,
                        // while 8 items allow it.
                        if (reqSize > subs_list.size()) {
                            isMoreAble = false;
                        } else {
                            isMoreAble = true;
                        }

                        mySubsAdapter.setData(subs_list);
                        mySubsAdapter.notifyDataSetChanged();

                        nodata.setVisibility(View.GONE);

                        // The last item's pos becomes the cursor for the next bottom request.
                        pos = Integer.valueOf(subs_list.get(subs_list.size() - 1).getPos());
                    } else {
                        mySubsAdapter.setData(null);
                        mySubsAdapter.notifyDataSetChanged();
                        nodata.setVisibility(View.VISIBLE);
                    }
                    // The refresh time is saved under CHANNEL_MYSUBS only when the status is 0,
                    // including when the returned list is empty.
                    SharePreferenceUtil.saveRefreshTime(activity, System.currentTimeMillis(), CHANNEL_MYSUBS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };

    private UriUtil.OnNetRequestListener<Result<ArrayList<Subscribed>>> onNetBottomRequestListener = new UriUtil.OnNetRequestListener<Result<ArrayList<Subscribed>>>() {

        @Override
        public void onNetRequest(Result<ArrayList<Subscribed>> res) {
            loading_view.setVisibility(View.GONE);
            if (res != null && res.getStatus() == 0) {
                try {
                    ArrayList<Subscribed> list = res.getData();
                    if (list != null && list.size() > 0) {
                        if (reqSize > list.size()) {
                            isMoreAble = false;
                        } else {
                            isMoreAble = true;
                        }
                        mySubsAdapter.addData(list);
                        mySubsAdapter.notifyDataSetChanged();

                        pos = Integer.valueOf(list.get(list.size() - 1).getPos());
                    }
                    footer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private PullRefreshView.OnRefreshListener refreshListener = new PullRefreshView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh always reloads just the first reqSize items.
            refresh(false);
        }

    };

    @Override
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            // Passes the activity result to the SSO handler shared with SubscribesAdapter, so the
            // authorization started there can complete.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

}
