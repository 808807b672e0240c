/*
 * Shows the user's saved favorites as a list, first filled from a local cache and then reloaded
 * from the server on every resume. A top refresh replaces the list, saves it locally and moves the
 * paging offset to the last item's pos. Scrolling to the end of the list, while isMoreAble allows,
 * requests the next page from that offset and appends it. The manage button switches the adapter
 * into a checkable mode whose edit listener drives the title bar and the delete bar. Confirmed
 * deletion removes the checked items locally, rewrites the cache and sends their ids with n_t to
 * the server.
 */
package com.qihoo360.news.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.adpter.FavorListAdapter;
import com.qihoo360.news.adpter.FavorListAdapter.OnEditListener;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.Favor;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetFavorListTask;
import com.qihoo360.news.task.OperateFavorsTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.DialogHelper;
import com.qihoo360.news.utils.DialogHelper.OnDialogClickListener;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.PullRefreshView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;

public class FavorActivity extends BaseActivity implements OnClickListener, OnScrollListener {

    /**
     * Channel id given to the pull-refresh header in onCreate.
     */
    public static final String CHANNEL_FAVOR = "favor";
    /**
     * 默认请求的数据量
     */
    private static final int DEFAULT_REQUEST_SIZE = 15;

    /**
     * 头部下拉刷新组件
     */
    private PullRefreshView pull_refresh_view;
    /**
     * listview组件
     */
    private ListView favors_listview;
    /**
     * listview的adapter
     */
    private FavorListAdapter favorListAdapter;

    /**
     * listview的加载更多显示页
     */
    private View footer;
    /**
     * Label inside the footer, set once to the loading text in onCreate.
     */
    private TextView loading_text;
    /**
     * Full-page loading indicator, shown before a manual refresh and hidden by both list callbacks
     * when any response arrives.
     */
    private View loading_view;
    /**
     * Overlay shown or hidden by switchNightMode according to the stored night-mode preference.
     */
    private View mengceng_night;

    // 标记已显示新闻的偏移量
    private int offset = 0;
    // 标记服务器请求的数据量
    private int reqSize = DEFAULT_REQUEST_SIZE;
    // 收藏的一些标记
    private int n_t = 0;

    /**
     * 是否可以继续加载更多
     */
    private boolean isMoreAble = true;

    /**
     * 没有数据的页面，提示没有收藏
     */
    private View nodata;
    /**
     * 重新加载
     */
    private View reload;

    /**
     * 管理收藏按钮
     */
    private Button btnFavorManage;
    private Button btnFavorEdit;

    /**
     * Edit title bar and delete bar, visible only while the adapter is in manage mode; startInAnim
     * and startOutAnim toggle them together.
     */
    private View rl_titlebar_edit;
    private TextView tv_favor_counts;
    private View rl_cancel_favor;
    private TextView tv_favor_dels;

    /**
     * 请求网络顶部刷新的回调接口
     */
    private OnNetRequestListener<Result<ArrayList<Favor>>> onNetTopRequestListener = new OnNetRequestListener<Result<ArrayList<Favor>>>() {
        // Handles a refresh from offset 0. On failure the current rows stay and the reload view
        // appears only when nothing is shown; on success the returned page replaces the whole
        // list.
        @Override
        public void onNetRequest(Result<ArrayList<Favor>> res) {

            // 刷新完毕删除刷新
            pull_refresh_view.completeRefresh();
            loading_view.setVisibility(View.GONE);

            // A null result or any nonzero status counts as a failed request.
            if (res == null || res.getStatus() != 0) {
                ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);

                // Reload and a disabled manage button are shown only for an empty list, so a
                // failed refresh over cached rows only toasts.
                int c = favorListAdapter.getCount();
                if (c == 0) {
                    if (nodata.getVisibility() == View.VISIBLE) {
                        nodata.setVisibility(View.GONE);
                    }
                    reload.setVisibility(View.VISIBLE);
                    btnFavorManage.setEnabled(false);
                }
                return;
            }

            try {
                ArrayList<Favor> favor_list = res.getData();

                if (favor_list != null && favor_list.size() > 0) {

                    // A page shorter than reqSize marks the end of the data: with reqSize 15, 9
                    // returned items set isMoreAble false, while 15 returned keep paging on.
                    if (reqSize > favor_list.size()) {
                        // 已无更多数据
                        isMoreAble = false;
                    } else {
                        isMoreAble = true;
                    }

                    // The first item's n_t is kept and later passed to the delete request in
                    // delFavor.
                    n_t = favor_list.get(0).getN_t();

                    ArrayList<News> list = favorsToNews(favor_list);

                    favorListAdapter.setData(list);
                    favorListAdapter.notifyDataSetChanged();

                    // 保存数据到本地
                    BaseUtil.saveFavorList(getApplicationContext(), list);
                    // The next bottom load starts at the pos of the last returned item. A
                    // non-numeric pos throws here, after the list is already shown, and the catch
                    // below swallows it.
                    offset = Integer.valueOf(favor_list.get(favor_list.size() - 1).getPos());

                    nodata.setVisibility(View.GONE);
                    btnFavorManage.setEnabled(true);
                } else {

                    // 设置页面为主显示页
                    favorListAdapter.setData(null);
                    favorListAdapter.notifyDataSetChanged();
                    nodata.setVisibility(View.VISIBLE);

                    btnFavorManage.setEnabled(false);

                    // 移除本地数据保存值
                    SharePreferenceUtil.clearFavorNews(getApplicationContext());
                }
            } catch (Exception e) {
                // Exceptions are only printed; whatever the UI steps before the throw set stays as
                // it is.
                e.printStackTrace();
            }

        }
    };
    /**
     * 请求网络底部加载的回调接口
     */
    private OnNetRequestListener<Result<ArrayList<Favor>>> onNetBottomRequestListener = new OnNetRequestListener<Result<ArrayList<Favor>>>() {
        // Handles a bottom load started from onScrollStateChanged, which set isMoreAble false when
        // it issued the request.
        @Override
        public void onNetRequest(Result<ArrayList<Favor>> res) {

            loading_view.setVisibility(View.GONE);

            if (res == null || res.getStatus() != 0) {
                ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
                // Re-allowing paging after a failure lets the next scroll to the end retry the
                // same offset.
                isMoreAble = true;
            } else {
                try {
                    ArrayList<Favor> favor_list = res.getData();

                    if (favor_list != null && favor_list.size() > 0) {

                        // Same end-of-data test as the top refresh, compared against reqSize.
                        if (reqSize > favor_list.size()) {
                            // 已无更多数据
                            isMoreAble = false;
                        } else {
                            isMoreAble = true;
                        }

                        ArrayList<News> list = favorsToNews(favor_list);

                        // 添加数据
                        favorListAdapter.addData(list);
                        favorListAdapter.notifyDataSetChanged();

                        // The whole adapter list is cached, not just the new page, so the saved
                        // copy matches everything loaded so far.
                        BaseUtil.saveFavorList(getApplicationContext(), favorListAdapter.getFavorList());
                        offset = Integer.valueOf(favor_list.get(favor_list.size() - 1).getPos());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 不管如何都删除
            footer.setVisibility(View.GONE);
        }
    };
    /**
     * 取消收藏请求的回调接口
     */
    private OnNetRequestListener<Result<Object>> onNetOpFavorRequestListener = new OnNetRequestListener<Result<Object>>() {
        // Reports the result of a delete sent by delFavor; the checked rows were already removed
        // locally before the request, whatever status comes back.
        @Override
        public void onNetRequest(Result<Object> result) {
            if (result != null && result.getStatus() == 0) {
                // 成功
                ToastHelper.getInstance(getApplicationContext()).toast(R.string.favor_del_ok);
            } else if (result != null && result.getStatus() == 103) {
                // 未登录
                BaseUtil.goLoginActivity(FavorActivity.this);
            } else {
                // 失败
                ToastHelper.getInstance(getApplicationContext()).toast(R.string.favor_del_err);
            }

            // The delete bar stays disabled until the edit listener reports a nonzero check count
            // again.
            rl_cancel_favor.setEnabled(false);

        }
    };

    /**
     * A pull-down refresh always asks for reqSize items, unlike the automatic refresh on resume.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh(false);
        }
    };

    /**
     * 把收藏（Favor）对象转成NEWS
     */
    private ArrayList<News> favorsToNews(ArrayList<Favor> favors) {

        // Returns null, not an empty list, for null or empty input; the top callback only calls
        // this with a non-empty page.
        ArrayList<News> newsList = null;

        if (favors != null && favors.size() > 0) {

            newsList = new ArrayList<News>();

            for (Favor favor : favors) {
                News news = new News();

                news.setU(favor.getUrl());
                news.setT(favor.getTitle());
                news.setS(favor.getSummary());
                news.setI(favor.getImgurl());
                news.setK(favor.getKeywords());
                news.setD(favor.getDomain());
                news.setF(favor.getSrc());
                news.setM(favor.getM());
                news.setIdx(favor.getIdx());
                // The favor's md5 becomes the news id, which delFavor later sends to the server to
                // identify the item.
                news.setId(favor.getMd5());
                news.setP(favor.getCreate_time());
                news.setWurl(favor.getWurl());
                news.setN_t(favor.getN_t());
                news.setMuti_img(favor.getMuti_img());

                newsList.add(news);
            }
        }

        return newsList;
    }

    /**
     * Restarts paging at offset 0. For an automatic refresh with more rows loaded than one page,
     * it requests the current row count so the visible list is reloaded in full: 40 rows and
     * reqSize 15 request 40, while 10 rows request 15.
     */
    private void refresh(boolean isAuto) {

        offset = 0;

        int len = reqSize;

        if (favorListAdapter.getCount() > reqSize && isAuto) {
            len = favorListAdapter.getCount();
        }

        // 启动任务请求顶部数据
        new GetFavorListTask(getApplicationContext(), offset, len, onNetTopRequestListener).exe();

        // Both empty-state views are hidden at once; the top callback shows the right one again
        // when the response arrives.
        reload.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);

        // 初始化title_bar
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back_edit).setOnClickListener(this);
        btnFavorManage = (Button) findViewById(R.id.btn_favor_manage);
        btnFavorManage.setOnClickListener(this);
        findViewById(R.id.titie_zone).setOnClickListener(this);

        // titlebar
        rl_titlebar_edit = findViewById(R.id.titlebar_edit);
        tv_favor_counts = (TextView) findViewById(R.id.tv_favor_counts);
        btnFavorEdit = (Button) findViewById(R.id.btn_favor_edit);
        btnFavorEdit.setOnClickListener(this);

        pull_refresh_view = (PullRefreshView) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setRefreshListener(refreshListener);
        pull_refresh_view.setChannelId(CHANNEL_FAVOR);

        reload = findViewById(R.id.reload);
        reload.setOnClickListener(this);
        nodata = findViewById(R.id.nodata);
        nodata.setClickable(true);
        loading_view = findViewById(R.id.loading_view);

        // 取消收藏
        rl_cancel_favor = findViewById(R.id.rl_del_favor);
        rl_cancel_favor.setOnClickListener(this);
        // The delete bar starts disabled and is enabled only by the edit listener once at least
        // one row is checked.
        rl_cancel_favor.setEnabled(false);

        tv_favor_dels = (TextView) findViewById(R.id.tv_del_favor);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and kept hidden until a bottom load starts.
        footer = inflater.inflate(R.layout.news_list_footer, null);
        footer.setOnClickListener(this);
        loading_text = (TextView) footer.findViewById(R.id.loading_text);
        loading_text.setText("正在加载…");
        footer.setVisibility(View.GONE);

        favors_listview = (ListView) findViewById(R.id.news_list);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        favors_listview.addFooterView(footer);
        favors_listview.setOnScrollListener(this);

        // 设置本地缓存
        favorListAdapter = new FavorListAdapter(this, BaseUtil.getFavorList(getApplicationContext()));
        favorListAdapter.setOnEditListener(mOnEditListener);
        favors_listview.setAdapter(favorListAdapter);

        mengceng_night = findViewById(R.id.mengceng_night);
    }

    /**
     * 设置页面的夜间模式
     */
    private void switchNightMode() {
        boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
        if (isNightMode) {
            mengceng_night.setVisibility(View.VISIBLE);
        } else {
            mengceng_night.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Night mode is re-applied and an automatic refresh runs each time the screen comes back
        // to the foreground.
        super.onResume();
        switchNightMode();
        // 自动刷新页面
        refresh(true);
    }

    /**
     * Enters manage mode. The adapter's startAnim flag is set for the rebind triggered here and
     * cleared 100 ms later by a Handler on the main thread. Both bars get their slide-in
     * animations.
     */
    public void startInAnim() {
        rl_titlebar_edit.setVisibility(View.VISIBLE);
        rl_cancel_favor.setVisibility(View.VISIBLE);
        // The edit button starts as select-all; the edit listener changes it as checks change.
        btnFavorEdit.setText(R.string.favor_select_all);

        if (favorListAdapter != null) {
            favorListAdapter.setManage(true);
            favorListAdapter.setStartAnim(true);
            favorListAdapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    favorListAdapter.setStartAnim(false);
                }
            }, 100);
        }

        rl_cancel_favor.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
            R.anim.anim_in_bottom));
        rl_titlebar_edit.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
            R.anim.anim_in_top));

    }

    /**
     * Leaves manage mode: clears every check, sets startAnim for one rebind as startInAnim does,
     * resets the delete label and hides both bars with slide-out animations.
     */
    private void startOutAnim() {
        if (favorListAdapter != null) {
            favorListAdapter.setManage(false);
            favorListAdapter.clearCheckedSet();
            favorListAdapter.setStartAnim(true);
            favorListAdapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    favorListAdapter.setStartAnim(false);
                }
            }, 100);
        }

        tv_favor_dels.setText(R.string.favor_del);
        rl_cancel_favor.setVisibility(View.GONE);
        rl_titlebar_edit.setVisibility(View.GONE);

        rl_cancel_favor.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
            R.anim.anim_out_bottom));
        rl_titlebar_edit.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
            R.anim.anim_out_top));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back first leaves manage mode; only a second press outside manage mode closes the
        // screen.
        if (favorListAdapter.isManage()) {
            startOutAnim();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titie_zone:
                // Tapping the title scrolls to the top. With no rows it shows the loading view and
                // refreshes directly; otherwise it asks the pull-refresh header to refresh.
                favors_listview.setSelection(0);
                if (favorListAdapter.getFavorList() == null || favorListAdapter.getFavorList().size() == 0) {
                    loading_view.setVisibility(View.VISIBLE);
                    refresh(false);
                } else {
                    pull_refresh_view.refresh();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_back_edit:
                startOutAnim();
                break;
            case R.id.btn_favor_manage:
                // Manage mode opens only when there are rows; an empty list just disables the
                // button.
                if (favorListAdapter == null || favorListAdapter.getCount() == 0) {
                    btnFavorManage.setEnabled(false);
                } else {
                    btnFavorManage.setEnabled(true);
                    startInAnim();
                }
                break;
            case R.id.btn_favor_edit:
                // The adapter's switchEdit changes the selection; notifyDataSetChanged rebinds the
                // rows so the checks update.
                favorListAdapter.switchEdit();
                // 刷新
                favorListAdapter.notifyDataSetChanged();
                break;
            case R.id.reload:
                loading_view.setVisibility(View.VISIBLE);
                refresh(false);
                break;
            case R.id.rl_del_favor:
                showDelFavorDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 删除选中的收藏
     */
    private void delFavor() {

        // Removes every row whose non-null url is in the adapter's checked set and collects its
        // id. The list is changed through the Iterator so removal during the loop is allowed. Rows
        // with a null url are never removed.
        if (favorListAdapter != null) {
            ArrayList<News> favoredList = favorListAdapter.getFavorList();

            ArrayList<String> ids = new ArrayList<String>();
            Iterator<News> it = favoredList.iterator();
            while (it.hasNext()) {
                News news = it.next();
                if (news.getU() != null && favorListAdapter.isContain(news.getU())) {
                    // 添加需要删除的ID到数队
                    ids.add(news.getId());
                    // 删除集合的内的元素
                    it.remove();
                }
            }
            // Checks are cleared before the request is sent, and the remaining list is cached and
            // re-set on the adapter without waiting for the server reply.
            favorListAdapter.clearCheckedSet();

            // 执行服务器取消收藏
            new OperateFavorsTask(getApplicationContext(), ids, 2, n_t,
                onNetOpFavorRequestListener).exe();

            // 界面取消收藏
            rl_cancel_favor.setEnabled(false);

            // 缓存本地取消收藏
            Gson gson = new Gson();
            // The remaining rows are serialized with Gson and stored as the cached favorites JSON.
            String json = gson.toJson(favoredList);
            SharePreferenceUtil.saveFavorNewsJson(getApplicationContext(), json);
            favorListAdapter.setData(favoredList);
            favorListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks for confirmation first; only the OK button calls delFavor, and cancel leaves everything
     * as it is.
     */
    private void showDelFavorDialog() {
        DialogHelper dialog = new DialogHelper(this);
        dialog.setDialogTitle(R.string.dialog_delfavor_title);
        dialog.setDialogContent(R.string.dialog_delfavor_content);

        dialog.showDialog(new OnDialogClickListener() {
            @Override
            public void onOkPressed() {
                // 删除收藏
                delFavor();
            }

            @Override
            public void onCancelPressed() {
                // do nothing
            }
        });
    }

    /**
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
     *      int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count includes the footer row, so last position equal to count minus one means the
        // footer has scrolled into view.
        int lastPostition = view.getLastVisiblePosition();
        int count = view.getCount();
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (lastPostition == count - 1) {

                    // A bottom load starts only when the scroll has stopped at the end and
                    // isMoreAble allows it.
                    if (isMoreAble) {
                        footer.setVisibility(View.VISIBLE);
                        // 启动任务，底部加载更多数据
                        new GetFavorListTask(getApplicationContext(), offset, reqSize,
                            onNetBottomRequestListener).exe();
                        // Clearing isMoreAble blocks duplicate requests until the bottom callback
                        // sets it again.
                        isMoreAble = false;
                    }

                }
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    // 状态监听
    private OnEditListener mOnEditListener = new OnEditListener() {
        // Called by the adapter with the row count and the checked count. If manage mode has no
        // rows left, it exits that mode and shows the empty view.
        @Override
        public void checkChanged(int totalCount, int checkCount) {
            if (totalCount == 0 && favorListAdapter.isManage()) {
                startOutAnim();
                nodata.setVisibility(View.VISIBLE);
                btnFavorManage.setEnabled(false);
            } else {
                int res = R.string.favor_select_all;
                // With every row checked the button offers select-none: 5 of 5 checked shows
                // select-none, 3 of 5 shows select-all.
                if (totalCount == checkCount) {
                    res = R.string.favor_select_none;
                }
                btnFavorEdit.setText(res);

                // With no checks the labels return to their default text and the delete bar is
                // disabled. Otherwise both labels show the count, such as 3, and deleting is
                // enabled.
                if (checkCount == 0) {
                    tv_favor_counts.setText(R.string.favor_to_del);
                    tv_favor_dels.setText(R.string.favor_del);
                    rl_cancel_favor.setEnabled(false);
                } else {
                    tv_favor_counts.setText("已选" + checkCount + "项");
                    rl_cancel_favor.setEnabled(true);
                    tv_favor_dels.setText("确认删除（" + checkCount + "）");
                }
            }
        }
    };

}
