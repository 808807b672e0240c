/*
 * Shows the user's shared news as a list and lets the user delete selected items. refresh() loads
 * the first page through onNetTopRequestListener; it runs on every resume, on pull-to-refresh and
 * from the title and reload clicks. Scrolling to the bottom loads the next page from the last
 * item's time through onNetBottomRequestListener, and the isMoreAble flag keeps only one such
 * request going at a time. Manage mode is entered with startInAnim and left with startOutAnim.
 * Items checked in the adapter are removed from the list, and their ids are deleted from NewsDao
 * on a background thread.
 */
package com.qihoo360.news.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.ShareListAdapter;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetTongZhiListTask;
import com.qihoo360.news.utils.DialogHelper;
import com.qihoo360.news.utils.DialogHelper.OnDialogClickListener;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.PullRefreshView.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享
 * 
 */
public class MyShareActivity extends BaseActivity implements OnNetRequestListener<List<News>>, OnClickListener,
        OnScrollListener {
    private Button btnShareManage, btnShareEdit;
	private TextView tv_favor_counts;
	private TextView tv_favor_dels;
    private ShareListAdapter shareListAdapter;
    /**
     * Shared by the top and bottom requests; each new request overwrites the previous reference.
     */
    private GetTongZhiListTask getTopTongZhiListTask;
    private ListView share_listview;
    /**
     * rl_cancel_favor is the bottom delete panel and rl_titlebar_edit the edit-mode title bar;
     * both are shown only in manage mode.
     */
    private View rl_cancel_favor, rl_titlebar_edit, loading_view, reload, mengceng_night, nodata;
    private PullRefreshView pull_refresh_view;
    /**
     * Passed to every list request and to the pull-to-refresh view, so both use the same channel
     * key.
     */
    public final static String CHANNEL_ID = "share";
    private View footer;
    private TextView loading_text;
    private static final int DEFAULT_REQUEST_SIZE = 10;// 请求默认数量
    /**
     * Compared against the size of each bottom page to decide whether another page may exist.
     */
    private int reqSize = DEFAULT_REQUEST_SIZE;// 如果上次请求的数据量小于reqSize，则不执行再次上拉请求动作
    /**
     * Gates paging: false while a bottom request is in flight or after a short page, so idle
     * scroll events at the list end are ignored.
     */
    private boolean isMoreAble = true;

    /**
     * Handles first-page results by replacing the adapter data instead of appending to it, and
     * always ends the pull-to-refresh and hides the loading view.
     */
    private OnNetRequestListener<List<News>> onNetTopRequestListener = new OnNetRequestListener<List<News>>() {

        @Override
        public void onNetRequest(List<News> newses) {
            pull_refresh_view.completeRefresh();
            loading_view.setVisibility(View.GONE);
            // A null or empty result clears the list, shows the empty view and disables the manage
            // button so edit mode cannot start on nothing.
            if (newses == null || newses.size() == 0) {
                shareListAdapter.setData(null);
                shareListAdapter.notifyDataSetChanged();
                nodata.setVisibility(View.VISIBLE);
                btnShareManage.setEnabled(false);
            } else {
                try {
                    shareListAdapter.setData(newses);
                    shareListAdapter.notifyDataSetChanged();
                    nodata.setVisibility(View.GONE);
                    btnShareManage.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    private String head_photo;
    private String nick_name;
    /**
     * Handles next-page results by appending them; the footer is hidden in every branch once the
     * response arrives.
     */
    private OnNetRequestListener<List<News>> onNetBottomRequestListener = new OnNetRequestListener<List<News>>() {

        @Override
        public void onNetRequest(List<News> newses) {
            loading_view.setVisibility(View.GONE);
            if (newses == null || newses.size() < 0) {
            	ToastHelper.getInstance(getApplicationContext()).toast(R.string.get_share_err);
            	isMoreAble = true;
            } else {
                try {
                    // With reqSize 10, a page of 7 items sets isMoreAble to false and stops
                    // further paging, while a full page of 10 keeps it true.
                    if (reqSize > newses.size()) {
                        isMoreAble = false;
                    } else {
                        isMoreAble = true;
                    }
                    shareListAdapter.addData(newses);
                    shareListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            footer.setVisibility(View.GONE);
        }
    };
    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh(false);
        }
    };
    /**
     * isAuto is not read; every call builds a new first-page request starting at 0 for
     * DEFAULT_REQUEST_SIZE items, passing -1 where paging passes the last item time.
     */
    private void refresh(boolean isAuto) {
        getTopTongZhiListTask = new GetTongZhiListTask(getApplicationContext(), 0, DEFAULT_REQUEST_SIZE, -1,
                onNetTopRequestListener, CHANNEL_ID);
        getTopTongZhiListTask.exe();
        // The reload and empty views are hidden as soon as the request starts; the top listener
        // shows the empty view again if nothing comes back.
        reload.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_share);
        // These intent extras are handed to the adapter constructor below.
        head_photo = getIntent().getStringExtra("head_mig_url");
        nick_name = getIntent().getStringExtra("nick_name");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back_edit).setOnClickListener(this);
        btnShareManage = (Button) findViewById(R.id.btn_personal_share_manage);
        btnShareManage.setOnClickListener(this);
        findViewById(R.id.titie_zone).setOnClickListener(this);
        rl_titlebar_edit = findViewById(R.id.titlebar_edit);
        tv_favor_counts = (TextView) findViewById(R.id.tv_personal_share_counts);
        btnShareEdit = (Button) findViewById(R.id.btn_personal_share_edit);
        btnShareEdit.setOnClickListener(this);
        pull_refresh_view = (PullRefreshView) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setRefreshListener(refreshListener);
        pull_refresh_view.setChannelId(CHANNEL_ID);
        reload = findViewById(R.id.reload);
        reload.setOnClickListener(this);
        nodata=findViewById(R.id.nodata); 
        nodata.setClickable(true);
        loading_view = findViewById(R.id.loading_view);
        rl_cancel_favor = findViewById(R.id.rl_del_personal_share);
        rl_cancel_favor.setOnClickListener(this);
        rl_cancel_favor.setEnabled(false);
        tv_favor_dels = (TextView) findViewById(R.id.tv_del_personal_share);
        //加载框
        LayoutInflater inflater = LayoutInflater.from(this);
        // The loading footer starts hidden and is shown only while a bottom page is loading;
        // clicks on it go to onClick, which has no branch for it.
        footer = inflater.inflate(R.layout.news_list_footer, null);
        footer.setOnClickListener(this);
        loading_text = (TextView) footer.findViewById(R.id.loading_text);
        loading_text.setText("正在加载…");
        footer.setVisibility(View.GONE);

        share_listview = (ListView) findViewById(R.id.news_list);
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions, and it counts in the list view's item count used by onScrollStateChanged.
        share_listview.addFooterView(footer);
        share_listview.setOnScrollListener(this);
        shareListAdapter = new ShareListAdapter(this, null,head_photo,nick_name);
        shareListAdapter.setOnEditListener(mOnEditListener);
        share_listview.setAdapter(shareListAdapter);

        mengceng_night = findViewById(R.id.mengceng_night);
    }
    /**
     * Called by the adapter when checks change. It keeps the select-all label, the selection
     * counter and the delete button in step with the checked count.
     */
    private ShareListAdapter.OnEditListener mOnEditListener = new ShareListAdapter.OnEditListener() {
		
		@Override
		public void checkChanged(int totalCount, int checkCount) {
			// If deletion empties the list while managing, manage mode is left and the empty view
			// is shown.
			if(totalCount==0 && shareListAdapter.isManage()) {
				startOutAnim();
				nodata.setVisibility(View.VISIBLE);
				btnShareManage.setEnabled(false);
				return;
			}
			int res=R.string.favor_select_all;
			// When every item is checked, the button offers to clear the selection instead of
			// selecting all.
			if(totalCount==checkCount) {
				res=R.string.favor_select_none;
			}
			btnShareEdit.setText(res);
			if(checkCount==0) {
				tv_favor_counts.setText(R.string.favor_to_del);
				tv_favor_dels.setText(R.string.favor_del);
				rl_cancel_favor.setEnabled(false);
			} else {
				// For example, 2 checked items show a count of 2 in both texts and enable the
				// delete panel.
				tv_favor_counts.setText("已选" + checkCount
						+ "项");
				rl_cancel_favor.setEnabled(true);
				tv_favor_dels.setText("确认删除（" + checkCount + "）");
			}
		}
	};
    
    private void switchNightMode() {
        // The night overlay is re-checked on each resume, so a mode change made elsewhere shows up
        // on return.
        boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
        if (isNightMode) {
            mengceng_night.setVisibility(View.VISIBLE);
        } else {
            mengceng_night.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        switchNightMode();
        // The list is reloaded every time the activity comes to the foreground.
        refresh(true);
    }
    
    /**
     * Enters manage mode: shows the edit bar and delete panel, resets the select-all label and
     * slides both views in from the top and bottom.
     */
    public void startInAnim() {
        rl_titlebar_edit.setVisibility(View.VISIBLE);
        rl_cancel_favor.setVisibility(View.VISIBLE);
        btnShareEdit.setText(R.string.favor_select_all);
        if (shareListAdapter != null) {
            shareListAdapter.setManage(true);
            // The start-animation flag stays true only for the rebind from notifyDataSetChanged; a
            // Handler on this thread clears it 100 ms later.
            shareListAdapter.setStartAnim(true);
            shareListAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    shareListAdapter.setStartAnim(false);
                }
            }, 100);
        }

        Animation bottomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_in_bottom);
        rl_cancel_favor.startAnimation(bottomInAnim);
        Animation topInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_in_top);
        rl_titlebar_edit.startAnimation(topInAnim);
    }

    /**
     * Leaves manage mode and discards the current selection, so re-entering starts with nothing
     * checked.
     */
    private void startOutAnim() {
        if (shareListAdapter != null) {
            shareListAdapter.setManage(false);
            shareListAdapter.clearCheckedSet();
            shareListAdapter.setStartAnim(true);
            shareListAdapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    shareListAdapter.setStartAnim(false);
                }
            }, 100);
        }
        tv_favor_dels.setText(R.string.favor_del);
        // The views are set to GONE before their out animations start; the animation still plays
        // on them.
        rl_cancel_favor.setVisibility(View.GONE);
        rl_titlebar_edit.setVisibility(View.GONE);
        Animation bottomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_out_bottom);
        rl_cancel_favor.startAnimation(bottomOutAnim);
        Animation topOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_out_top);
        rl_titlebar_edit.startAnimation(topOutAnim);
    }

    @Override
    public void onBackPressed() {
        // Back leaves manage mode first; only a second press outside manage mode closes the
        // activity.
        if (shareListAdapter.isManage()) {
            startOutAnim();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.titie_zone) {
            share_listview.setSelection(0);
            // An empty list reloads directly with the loading view, because there is nothing to
            // pull; otherwise the pull view runs its refresh, which reaches refresh() through
            // refreshListener.
            if (shareListAdapter.getShareList() == null || shareListAdapter.getShareList().size() == 0) {
                loading_view.setVisibility(View.VISIBLE);
                refresh(false);
            } else {
                pull_refresh_view.refresh();
            }
        } else if (viewId == R.id.btn_back) {
            finish();
        } else if (viewId == R.id.btn_back_edit) {
            startOutAnim();
        } else if (viewId == R.id.btn_personal_share_manage) {
            // Manage mode starts only when the adapter has items; otherwise the button is
            // disabled.
            if (shareListAdapter != null && shareListAdapter.getCount() != 0) {
                btnShareManage.setEnabled(true);
                startInAnim();
            } else {
                btnShareManage.setEnabled(false);
            }
        } else if (viewId == R.id.btn_personal_share_edit) {
            shareListAdapter.switchEdit();
            shareListAdapter.notifyDataSetChanged();
        } else if (viewId == R.id.reload) {
            loading_view.setVisibility(View.VISIBLE);
            refresh(false);
        } else if (viewId == R.id.rl_del_personal_share) {
            showDelFavorDialog();
        }
	}
    
    /**
     * Removes checked items with the list iterator, because removing from the list directly inside
     * the loop would throw ConcurrentModificationException. Items whose getU() is null are never
     * removed.
     */
    private void delShare() {
        if (shareListAdapter != null) {
            List<News> shareList = shareListAdapter.getShareList();
            final ArrayList<String> ids = new ArrayList<String>();
            Iterator<News> iterator = shareList.iterator();
            while (iterator.hasNext()) {
                News news = iterator.next();
                if (news.getU() != null) {
                    if (shareListAdapter.isContain(news.getU())) {
                        ids.add(news.getId());
                        iterator.remove();
                    }
                }
            }
            // The selection is cleared before the list is rebound, so no stale checks apply to the
            // remaining rows.
            shareListAdapter.clearCheckedSet();
            if (ids != null && ids.size() >= 1) {
                // Database deletes run off the UI thread, one NewsDao per id, matching on the "id"
                // column; the list shown on screen does not wait for them.
                new Thread() {
                    public void run() {
                        int size = ids.size();
                        for (int i = 0; i < size; i++) {
                            new NewsDao<News>(getApplicationContext()).remove("id", ids.get(i));
                        }
                    }
                }.start();
            }
            rl_cancel_favor.setEnabled(false);
            shareListAdapter.setData(shareList);
            shareListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Asks for confirmation first; delShare runs only on OK, and cancel does nothing.
     */
    private void showDelFavorDialog() {
        DialogHelper dialog = new DialogHelper(this);
        dialog.setDialogTitle(R.string.dialog_delfavor_title);
        dialog.setDialogContent(R.string.dialog_delfavor_content);
        dialog.showDialog(new OnDialogClickListener() {

            @Override
            public void onOkPressed() {
                delShare();
            }

            @Override
            public void onCancelPressed() {

            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastPostition = view.getLastVisiblePosition();
        int count = view.getCount();
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Because the footer is counted, reaching the end means the footer is the last
                // visible row; for example, 10 items plus the footer give count 11 and a last
                // position of 10.
                if (lastPostition == count - 1) {
                    // 多出来的滚动事件后面过滤掉
                    if (!isMoreAble) {
                        break;
                    }
                    footer.setVisibility(View.VISIBLE);
                    // 放手才触发
                    getTopTongZhiListTask = new GetTongZhiListTask(getApplicationContext(), 0, DEFAULT_REQUEST_SIZE,
                            shareListAdapter.getLastItemTime(), onNetBottomRequestListener, CHANNEL_ID);
                    getTopTongZhiListTask.exe();
                    // Set right after the request starts so repeated idle events at the bottom
                    // cannot fire duplicates; onNetBottomRequestListener sets it again when the
                    // response arrives.
                    isMoreAble = false;
                }
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Results come through onNetTopRequestListener and onNetBottomRequestListener, so this method
     * takes no action.
     */
    @Override
    public void onNetRequest(List<News> t) {

    }

}
