/*
 * Shows the signed-in user's own comments in a pull-to-refresh list with paging and a multi-select
 * delete mode. A page request goes out from `refresh` or from the scroll listener.
 * `onNetTopRequestListener` replaces the list and `onNetBottomRequestListener` appends to it, and
 * both move the shared `offset` cursor and the `isMoreAble` flag. Manage mode is entered with
 * `startInAnim` and left with `startOutAnim`. The adapter reports each check change to
 * `mOnEditListener`. `delComments` then removes the checked rows locally and sends their fids to
 * the server. Each successful load or delete writes the current list to shared preferences as
 * JSON.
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
import com.qihoo360.news.adpter.CommentManageAdapter;
import com.qihoo360.news.adpter.FavorListAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.DeleteDynamicsTask;
import com.qihoo360.news.task.GetDynamicTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.DialogHelper;
import com.qihoo360.news.utils.DialogHelper.OnDialogClickListener;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.PullRefreshView.OnRefreshListener;

import java.util.Iterator;
import java.util.List;

public class CommentActivity extends BaseActivity implements OnClickListener,
		OnScrollListener {

	/**
	 * Page size that a response is compared against to decide whether another page may exist.
	 */
	private static final int DEFAULT_REQUEST_SIZE = 5;
	private CommentManageAdapter commentListAdapter;
	private PullRefreshView pull_refresh_view;
	private ListView cmts_listview;
	private View nodata;
	private View reload;
	private View loading_view;
	private View rl_titlebar_edit;
	private TextView tv_favor_counts;
	private Button btnFavorEdit;
	private View rl_del_cmts;

	private View mengceng_night;

	private View footer;
	private TextView loading_text;

	/**
	 * Paging cursor: "0" asks for the first page, and after each non-empty page it holds the
	 * `getPos()` of that page's last item.
	 */
	private String offset = "0";
			
	private int reqSize = DEFAULT_REQUEST_SIZE;
	
	private Button btnManage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_back_edit).setOnClickListener(this);
		btnManage = (Button)findViewById(R.id.btn_comment_manage);
		btnManage.setOnClickListener(this);
		findViewById(R.id.titie_zone).setOnClickListener(this);
		rl_titlebar_edit = findViewById(R.id.titlebar_edit);
		tv_favor_counts = (TextView) findViewById(R.id.tv_comment_counts);
		btnFavorEdit = (Button) findViewById(R.id.btn_comment_edit);
		btnFavorEdit.setOnClickListener(this);
		pull_refresh_view = (PullRefreshView) findViewById(R.id.pull_refresh_view);
		pull_refresh_view.setRefreshListener(refreshListener);
		pull_refresh_view.setChannelId(CHANNEL_COMMENT);
		reload = findViewById(R.id.reload);
		reload.setOnClickListener(this);
		nodata = findViewById(R.id.nodata);
		nodata.setClickable(true);
		loading_view = findViewById(R.id.loading_view);
		rl_del_cmts = findViewById(R.id.rl_del_comment);
		rl_del_cmts.setOnClickListener(this);
		// Stays disabled until `mOnEditListener` sees at least one checked row.
		rl_del_cmts.setEnabled(false);
		tv_favor_dels = (TextView)findViewById(R.id.tv_del_comment);
		LayoutInflater inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.news_list_footer, null);
		footer.setOnClickListener(this);
		loading_text = (TextView) footer.findViewById(R.id.loading_text);
		loading_text.setText("正在加载…");
		footer.setVisibility(View.GONE);
		cmts_listview = (ListView) findViewById(R.id.news_list);
		// The footer is added before `setAdapter`, which older ListView versions require. It stays
		// GONE until a next-page request starts.
		cmts_listview.addFooterView(footer);
		cmts_listview.setOnScrollListener(this);
		String head_img_url = getIntent().getStringExtra(HEAD_IMG_URL);
		commentListAdapter = new CommentManageAdapter(BaseUtil.getMyCmtsList(getApplicationContext()), this,head_img_url);
		commentListAdapter.setOnEditListener(mOnEditListener);
		cmts_listview.setAdapter(commentListAdapter);
		mengceng_night = findViewById(R.id.mengceng_night);
		// Starts the first-page request as soon as the views and adapter exist.
		refresh(true);
	}

	private void refresh(boolean isAuto){
		// Resets the cursor so the response replaces the list rather than continuing it, and hides
		// both error views while the request runs.
		offset = "0";
		new GetDynamicTask(onNetTopRequestListener, getApplicationContext(), null, null, offset, 0, "1").exe();
		reload.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
	}
	public static final String NICK_NAME = "nick_name";
	public static final String HEAD_IMG_URL = "head_mig_url";
	public static final String CHANNEL_COMMENT = "mycomment";
	/**
	 * Runs from `onResume` so a night-mode change made while this screen was paused is applied
	 * when it returns.
	 */
	private void switchNightMode() {
		boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
		if(isNightMode){
			mengceng_night.setVisibility(View.VISIBLE);
		}else{
			mengceng_night.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		switchNightMode();
	}
	/**
	 * Enters manage mode: shows the edit title bar and delete bar, sets the edit button to "select
	 * all" and slides both bars in.
	 */
	public void startInAnim() {
		rl_titlebar_edit.setVisibility(View.VISIBLE);
		rl_del_cmts.setVisibility(View.VISIBLE);
		btnFavorEdit.setText(R.string.favor_select_all);
		if (commentListAdapter != null) {
			commentListAdapter.setManage(true);
			commentListAdapter.setStartAnim(true);
			commentListAdapter.notifyDataSetChanged();
			// The start-animation flag stays on for 100 ms, which covers the rebind that
			// `notifyDataSetChanged` triggers, and is then cleared. `new Handler()` binds to the
			// UI thread's looper because this runs on it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					commentListAdapter.setStartAnim(false);
				}
			}, 100);
		}
		rl_del_cmts.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_in_bottom));
		rl_titlebar_edit.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_in_top));
	}

	private TextView tv_favor_dels;
	/**
	 * Leaves manage mode. Clearing the checked set first means no selection carries over into the
	 * next manage session. The bars are set GONE before their slide-out animations start.
	 */
	private void startOutAnim() {
		if (commentListAdapter != null) {
			commentListAdapter.setManage(false);
			commentListAdapter.clearCheckedSet();
			commentListAdapter.setStartAnim(true);
			commentListAdapter.notifyDataSetChanged();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					commentListAdapter.setStartAnim(false);
				}
			}, 100);
		}
		tv_favor_dels.setText(R.string.favor_del);
		rl_del_cmts.setVisibility(View.GONE);
		rl_titlebar_edit.setVisibility(View.GONE);
		rl_del_cmts.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_out_bottom));
		rl_titlebar_edit.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_out_top));
	}

	@Override
	public void onBackPressed() {
		// In manage mode Back only leaves manage mode; otherwise the activity closes normally.
		if (commentListAdapter.isManage()) {
			startOutAnim();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titie_zone:
			cmts_listview.setSelection(0);
			// With an empty or null list there is nothing to pull down, so the spinner is shown
			// and the first page is requested directly. Otherwise the pull-to-refresh view runs
			// its own refresh.
			if(commentListAdapter.getDynamics() == null || commentListAdapter.getDynamics().size() == 0){
				loading_view.setVisibility(View.VISIBLE);	
				refresh(false);
			}else{
				pull_refresh_view.refresh();
			}
			
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_back_edit:
			startOutAnim();
			break;
		case R.id.btn_comment_manage:
			// Manage mode is refused and the button disabled when the adapter has no rows.
			if(commentListAdapter == null || commentListAdapter.getCount() == 0){
				btnManage.setEnabled(false);
			}else{
				btnManage.setEnabled(true);
				startInAnim();
			}
			break;
		case R.id.btn_comment_edit:
			commentListAdapter.switchEdit();
			commentListAdapter.notifyDataSetChanged();
			break;
	
		case R.id.reload:
			loading_view.setVisibility(View.VISIBLE);
			refresh(false);
			break;
		case R.id.rl_del_comment:
			showDelCommentDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Removal happens locally before the server answers, so the rows disappear even if the delete
	 * request later fails.
	 */
	private void delComments() {
		
		// 1. 将要删除的文章）的fid拿出来
		// 2. 第二歩从adapter中将要删除的数据删掉，然后在设置进去
		// 3.设置删除数据的Listener

		// 1. 删除数据的标记，fid的拼接
		if (commentListAdapter != null) {
			List<Dynamic> list = commentListAdapter.getDynamics();
			Iterator<Dynamic> it = list.iterator();
			StringBuilder build = new StringBuilder();
			while (it.hasNext()) {
				Dynamic dynamic = it.next();
				String fid = dynamic.getFid();
				// Rows with a null fid are never removed. Each checked row is dropped through the
				// iterator so the list can be changed while it is being walked.
				if (dynamic.getFid() != null && commentListAdapter.isContain(fid)) {
					build.append(fid).append(",");
					it.remove();
				}
			}
			String ids = "";
			// Drops the trailing comma. For example, checked fids "a" and "b" build "a,b," and
			// send "a,b".
			if (build.length() > 0) {
				ids = build.substring(0, build.length() - 1);
			}
			new DeleteDynamicsTask(getApplicationContext(),ids,onDeleteDynamicsListener).exe();
			commentListAdapter.clearCheckedSet();
			rl_del_cmts.setEnabled(false);
			commentListAdapter.setDynamics(list);
			commentListAdapter.notifyDataSetChanged();
		}
	}
	private void showDelCommentDialog() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setDialogTitle(R.string.dialog_delcmt_title);
		dialog.setDialogContent(R.string.dialog_delcmt_content);
		dialog.showDialog(new OnDialogClickListener() {

			@Override
			public void onOkPressed() {
				delComments();
			}

			@Override
			public void onCancelPressed() {

			}
		});
	}
	/**
	 * Handles a first-page (replace) response. It always ends the pull animation and hides the
	 * spinner, whatever the outcome.
	 */
	private UriUtil.OnNetRequestListener<Result<List<Dynamic>>> onNetTopRequestListener = new UriUtil.OnNetRequestListener<Result<List<Dynamic>>>() {

		@Override
		public void onNetRequest(final Result<List<Dynamic>> res) {
			pull_refresh_view.completeRefresh();
			loading_view.setVisibility(View.GONE);
			if(res != null && res.getStatus() == 0){
				try {
					List<Dynamic> list = res.getData();
					if(list != null && list.size()>0){
						// Fewer items than 5 means this was the last page. For example, 3 items
						// gives 5 > 3, so paging stops; 5 items leaves it on.
						if(reqSize > list.size()){
							isMoreAble = false;
						}else{
							isMoreAble = true;
						}
						commentListAdapter.setDynamics(list);
						commentListAdapter.notifyDataSetChanged();
						// Moves the cursor to the last item's position so the next bottom request
						// continues after it.
						offset = list.get(list.size()-1).getPos();
						nodata.setVisibility(View.GONE);
						btnManage.setEnabled(true);
						Gson gson = new Gson();
						String json = gson.toJson(list);
						// Caches the list as JSON; an empty response clears the cache instead.
						SharePreferenceUtil.saveMyCmtsJson(getApplicationContext(),json);
					}else{
						commentListAdapter.setDynamics(null);
						commentListAdapter.notifyDataSetChanged();
						nodata.setVisibility(View.VISIBLE);
						btnManage.setEnabled(false);
						SharePreferenceUtil.clearMyCmtsJson(getApplicationContext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				
					// On a failed request the current rows are kept. The reload view replaces "no
					// data" only when the list is empty.
					ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
					int c = commentListAdapter.getCount();
					if(c == 0){
						if(nodata.getVisibility() == View.VISIBLE){
							nodata.setVisibility(View.GONE);
						}
						reload.setVisibility(View.VISIBLE);	
						btnManage.setEnabled(false);
					}
			}
			
		}
	};
	/**
	 * Handles a next-page (append) response. An empty page or a failure leaves `isMoreAble` false,
	 * so scrolling stops requesting more pages.
	 */
	private UriUtil.OnNetRequestListener<Result<List<Dynamic>>> onNetBottomRequestListener = new UriUtil.OnNetRequestListener<Result<List<Dynamic>>>() {

		@Override
		public void onNetRequest(final Result<List<Dynamic>> res) {
			loading_view.setVisibility(View.GONE);
			if(res != null && res.getStatus() == 0){
				try {
					List<Dynamic> favor_list = res.getData();
					if(favor_list != null && favor_list.size()>0){
						if(reqSize > favor_list.size()){
							isMoreAble = false;
						}else{
							isMoreAble = true;
						}
						commentListAdapter.addDynamics(favor_list);
						commentListAdapter.notifyDataSetChanged();
						offset = favor_list.get(favor_list.size()-1).getPos();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				
					ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
			}
			// Hidden on every outcome, so the "loading" footer never stays visible.
			footer.setVisibility(View.GONE);
		}
	};
	/**
	 * Runs when the server answers a delete. Only on success is the already-trimmed adapter list
	 * written back to the cache.
	 */
	private UriUtil.OnNetRequestListener<Result<Object>> onDeleteDynamicsListener = new UriUtil.OnNetRequestListener<Result<Object>>() {

		@Override
		public void onNetRequest(final Result<Object> res) {
			if (res != null && res.getStatus() == 0) {
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.favor_del_ok);

				List<Dynamic> list = commentListAdapter.getDynamics();
				if (list != null) {
					Gson gson = new Gson();
					String json = gson.toJson(list);
					SharePreferenceUtil.saveMyCmtsJson(getApplicationContext(),
							json);
				}

			} else {

				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.favor_del_err);
			}
			rl_del_cmts.setEnabled(false);
		}
	};
	private OnRefreshListener refreshListener = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			refresh(false);
		}
	};
	/**
	 * Receives the total and checked row counts from the adapter after each check change and
	 * updates the labels and the delete bar.
	 */
	private FavorListAdapter.OnEditListener mOnEditListener = new FavorListAdapter.OnEditListener() {

		@Override
		public void checkChanged(int totalCount, int checkCount) {
			// If deleting emptied the list while in manage mode, the screen leaves manage mode and
			// shows the "no data" view.
			if (totalCount == 0 && commentListAdapter.isManage()) {
				startOutAnim();
				 nodata.setVisibility(View.VISIBLE);
				 btnManage.setEnabled(false);
			} else {
				int res = R.string.favor_select_all;
				// When every row is checked, the button offers "select none". For example, 4 of 4
				// checked flips it, while 3 of 4 keeps "select all".
				if (totalCount == checkCount) {
					res = R.string.favor_select_none;

				}
				btnFavorEdit.setText(res);
				if(checkCount == 0){
					tv_favor_counts.setText(R.string.favor_to_del);
					tv_favor_dels.setText(R.string.favor_del);
					rl_del_cmts.setEnabled(false);
				}else{
					// For example, 2 checked shows "已选2项" here and "确认删除（2）" on the delete bar.
					tv_favor_counts.setText("已选"+checkCount+"项");
					rl_del_cmts.setEnabled(true);
					tv_favor_dels.setText("确认删除（"+checkCount+"）");
				}
				
			}
		}
	};
	/**
	 * Gates next-page requests: it is cleared when a request starts and set again by a response
	 * that returns a full page.
	 */
	private boolean isMoreAble = true;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastPostition = view.getLastVisiblePosition();
		// `getCount()` includes the footer, so a last visible position of `count-1` means the
		// footer row is on screen.
		int count = view.getCount();
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// load the next page once the list rests on its last row
			if((lastPostition == count-1) && isMoreAble){
				footer.setVisibility(View.VISIBLE);
				new GetDynamicTask(onNetBottomRequestListener,getApplicationContext(),null,null,offset,0,"1").exe();
				// Cleared right away so further idle events cannot send a duplicate request while
				// this one is in flight.
				isMoreAble = false;
			}
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
