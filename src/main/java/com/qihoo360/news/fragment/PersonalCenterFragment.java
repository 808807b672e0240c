/*
 * Runs the personal center screen: an account header, four activity counts, a pull-to-refresh list
 * of the user's dynamics with paging, and a panel that tracks an offline download. onCreateView
 * inflates the layout once and keeps it in mMain, then registers the broadcast receiver that
 * drives the offline panel; onDestroyView unregisters it. Each onResume calls initAccountUI, which
 * reads the logged-in user from preferences and sets muid and mtp through hasLogin, and then
 * getDynamic("0") reloads the first page for that user. Clicks, scroll events and adapter
 * callbacks all share this state, along with the isOffline and isMoreAble flags.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.CommentActivity;
import com.qihoo360.news.activity.FavorActivity;
import com.qihoo360.news.activity.GeneralSettingsActivity;
import com.qihoo360.news.activity.LoginListActivity;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.MyShareActivity;
import com.qihoo360.news.activity.MySubsActivity;
import com.qihoo360.news.activity.PersonalProfileActivity;
import com.qihoo360.news.activity.SendCommntActivity;
import com.qihoo360.news.activity.TongZhiListActivity;
import com.qihoo360.news.adpter.DynamicAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.CCSModel;
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.User;
import com.qihoo360.news.service.OffLineService;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.CheckPushTishiTask;
import com.qihoo360.news.task.DiggDynamicTask;
import com.qihoo360.news.task.EventTask;
import com.qihoo360.news.task.GetCCSTask;
import com.qihoo360.news.task.GetDynamicTask;
import com.qihoo360.news.task.GetMySubscribeTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.DialogHelper;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.PersenalMainView;
import com.qihoo360.news.widget.PullRefreshView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends Fragment implements
        PullRefreshView.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener,
        DynamicAdapter.OnDynamicLick {
    /** 个人中心动态频道 */
    public static final String CHANNEL_PC_DYNAMIC = "pc_dynamic";

    /**
     * Dynamics list inside pull_refresh_view; this fragment is its scroll listener, so reaching
     * the bottom at rest asks for the next page.
     */
    private Pull_Refresh_ListView dynamic_list;

    private TextView tv_mycomment_count;

    private TextView tv_mysubscribe_count;

    private TextView tv_mycollection_count;

    private TextView tv_myshare_count;

    /**
     * Cleared when a page comes back empty and set again by any non-empty page;
     * onScrollStateChanged reads it to decide whether to request another page.
     */
    private boolean isMoreAble = true;

    /**
     * Checked before mQihooUser everywhere; both null means the screen is in its logged-out state.
     */
    private User mWeiboUser;

    /**
     * Only read from preferences when mWeiboUser is null, so at most one of the two accounts
     * drives the header.
     */
    private LoginUser mQihooUser;

    private ProgressBar progressBar;

    private TextView offline_text;

    private View offline_zone;
    
    /**
     * True while the offline panel is showing. offLine sets it, as does any progress broadcast,
     * and it is cleared 500 ms after ACTION_FINISH; the offline and stop buttons check it so a
     * second download can't start while one runs.
     */
    private boolean isOffline;
    
    private ImageView mIvHead;

    private PullRefreshView pull_refresh_view;

    private PersenalMainView persenalMainView;

    /**
     * Overlay shown only when logged out. Several branches check whether it is visible so they
     * don't also show the empty-list overlay.
     */
    private View pull_refresh_view_no_login;

    /**
     * Overlay for "no dynamics yet", shown when the list is empty and the user is logged in.
     */
    private View pull_refresh_view_null;

    private TextView mTvSinaName;

    private ImageLoad imageLoad = ImageLoad.getInstence();

    private DynamicAdapter dynamicAdapter;

    /**
     * Shared by the settings, login and reply-comment screens; onActivityResult reloads the first
     * page and syncs subscriptions for this code only.
     */
    private static final int REQ_CODE = 1;

    /**
     * Account id set by hasLogin; null until a login is found. It is passed to GetDynamicTask and
     * is the first part of the dynamics cache key.
     */
    String muid;

    /**
     * Account type code from hasLogin: "1" for mWeiboUser, "4" for mQihooUser, while guest counts
     * use "0".
     */
    String mtp;

    /**
     * Root view is kept across view recreation, so the views, the adapter and its loaded list
     * survive when the fragment's view is rebuilt.
     */
    private View mMain;
    
    private View footer;
    
    /**
     * Request code for the profile screen, kept separate from REQ_CODE so that screen's result
     * doesn't trigger a reload in onActivityResult.
     */
    private static final int PERSONAL_PROFILE_CHANGED = 0;
    
    /**
     * Host activity saved in onAttach; used as the Context for tasks, intents, dialogs and
     * receiver registration.
     */
    private Activity activity;
    
    /**
     * Notice entry; its selected state shows whether the push-notice check found anything.
     */
    private View pc_tishi;

    /**
     * Listens to the offline download service: ACTION_SET_MAX_PROGRESS starts a stage,
     * ACTION_PROGRESS updates it, and ACTION_FINISH slides the panel away.
     */
    private BroadcastReceiver offlineBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_FINISH".equals(action)) {

                // Hiding is delayed to 500 ms so the 400 ms slide-down below finishes first.
                // isOffline is only cleared then, so a new download can't start until the panel is
                // gone.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        offline_zone.setVisibility(View.INVISIBLE);
                        isOffline = false;
                    }
                }, 500);

                // The slide distance is the panel's own height. For example, a 120 px panel moves
                // from 0 to 120 px down, which puts it just below its resting place.
                int h = offline_zone.getMeasuredHeight();

                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, 0, h);
                translateAnimation.setDuration(400);
                // Keeps the panel at the end of the slide until the delayed hide runs; without
                // this it would snap back into view for the remaining 100 ms.
                translateAnimation.setFillAfter(true);
                offline_zone.startAnimation(translateAnimation);
            } else if ("ACTION_SET_MAX_PROGRESS".equals(action)) {
                // The panel may be hidden when a download is already running, for example after
                // the view was rebuilt, so the first broadcast reopens it.
                if (!isOffline) {
					isOffline = true;
					offline_zone.setVisibility(View.VISIBLE);
				}

                // Each stage sets a new maximum (20 when the extra is missing) and restarts the
                // bar at 0.
                int max = intent.getIntExtra("max", 20);
                String title = intent.getStringExtra("title");
                progressBar.setMax(max);
                offline_text.setText(title);
                progressBar.setProgress(0);
            } else if ("ACTION_PROGRESS".equals(action)) {
                
                if (!isOffline) {
					isOffline = true;
					offline_zone.setVisibility(View.VISIBLE);
				}
                
                int progress = intent.getIntExtra("progress", 0);
                String title = intent.getStringExtra("title");
                progressBar.setProgress(progress);
                offline_text.setText(title);
            }
        }
    };
    
	/**
	 * Result of CheckPushTishiTask, started in each onResume; it turns the notice indicator on or
	 * off.
	 */
	private UriUtil.OnNetRequestListener<Boolean> onCheckPushNetRequestListener = new UriUtil.OnNetRequestListener<Boolean>() {

		@Override
		public void onNetRequest(Boolean isTishi) {
			if (isTishi) {
				pc_tishi.setSelected(true);
			} else {
				pc_tishi.setSelected(false);
			}
		}
	};

    @Override
    public void onAttach(Activity activity) {
        // Saved before super so the field is set before any later lifecycle callback uses it.
        this.activity = activity;
        super.onAttach(activity);
    }
    
    public void onClick(View v) {

        switch (v.getId()) {

            // 更多动态刷新按钮
            case R.id.footer: {
            	// Tapping the list footer loads the next page, the same way scrolling to the
            	// bottom does.
            	getMoreDynamic();
                break;
            }
            // 右划关闭
            case R.id.back: {
                // Closing only works when the host is MainActivity; with any other host the tap
                // does nothing.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).closeDragView();
                }
                break;
            }
            // 我的收藏
            case R.id.pc_favor: {
                // Logs the click event, then opens favorites without checking login, unlike share
                // and comment.
                new EventTask(activity, "YOUR_EVENT_APP_KEY",
                        "personal_shoucang").exe();
                goActivity(new Intent(activity, FavorActivity.class));
                break;
            }
            // 我的分享
            case R.id.pc_share: {
                new EventTask(activity, "YOUR_EVENT_APP_KEY",
                        "personal_share").exe();
                Intent intent;
                // Share and comment send logged-out users to login. Otherwise avatar and name come
                // from mWeiboUser when it has a large avatar, else from mQihooUser when it has a
                // head picture. The name falls back from nickname to username to "", and if
                // neither account has a picture no extras are sent.
                if (mWeiboUser == null && mQihooUser == null) {
                    intent = new Intent(activity, LoginListActivity.class);
                } else {
                    intent = new Intent(activity, MyShareActivity.class);
                    if (mWeiboUser != null
                            && !TextUtils.isEmpty(mWeiboUser.getAvatar_large())) {
                        intent.putExtra("head_mig_url",
                                mWeiboUser.getAvatar_large());
                        intent.putExtra("nick_name", mWeiboUser.getName());

                    } else {
                        if (mQihooUser != null
                                && !TextUtils.isEmpty(mQihooUser.getHead_pic())) {
                            intent.putExtra("head_mig_url",
                                    mQihooUser.getHead_pic());
                            String name = "";
                            if (!TextUtils.isEmpty(mQihooUser.getNickname())) {
                                name = mQihooUser.getNickname();
                            } else if (!TextUtils.isEmpty(mQihooUser
                                    .getUsername())) {
                                name = mQihooUser.getUsername();
                            }
                            intent.putExtra("nick_name", name);
                        }
                    }
                }

                goActivity(intent);
                break;
            }
            // 我的评论
            case R.id.pc_comment: {
                new EventTask(activity, "YOUR_EVENT_APP_KEY",
                        "personal_comment").exe();
                // Same login and avatar choice as the share case, but only the avatar is passed.
                Intent intent;
                if (mWeiboUser == null && mQihooUser == null) {
                    intent = new Intent(activity, LoginListActivity.class);
                } else {
                    intent = new Intent(activity, CommentActivity.class);
                    if (mWeiboUser != null
                            && !TextUtils.isEmpty(mWeiboUser.getAvatar_large())) {
                        intent.putExtra("head_mig_url",
                                mWeiboUser.getAvatar_large());
                    } else {
                        if (mQihooUser != null
                                && !TextUtils.isEmpty(mQihooUser.getHead_pic())) {
                            intent.putExtra("head_mig_url",
                                    mQihooUser.getHead_pic());
                        }
                    }
                }

                goActivity(intent);
                break;
            }
            // 离线下载
            case R.id.pc_offline: {
                // Taps are ignored while a download runs. On mobile data the user must confirm in
                // the dialog first; on any other network it starts at once.
                if (!isOffline) {
                    boolean isMobileNetType = BaseUtil.isNetTypeMobile(activity);
    				if (isMobileNetType) {
    					showOfflineDialog();
    				} else {
    					offLine();
    				}
				}
                
                break;
            }
            // 我的订阅
            case R.id.pc_subscribe: {
                new EventTask(activity, "YOUR_EVENT_APP_KEY",
                        "personal_dingyue").exe();
                startActivity(new Intent(activity, MySubsActivity.class));
                break;
            }
            // 系统设置
            case R.id.pc_setting: {
                // Clearing mWeiboUser makes initAccountUI reload it from preferences on the next
                // onResume, so a logout in settings shows up when the user returns.
                mWeiboUser = null;
                startActivityForResult(new Intent(activity,
                        GeneralSettingsActivity.class), REQ_CODE);
                break;
            }
            
            case R.id.pc_tishi: {
                startActivity(new Intent(activity,
                        TongZhiListActivity.class));
                break;
			}
        
            // 立即登录
            case R.id.btn_login_now:
            // The login button and the avatar share this case. Logged out, it opens the login list
            // with CLEAR_TOP for REQ_CODE. Logged in, it opens the profile only for mQihooUser,
            // re-reading it from preferences first so the screen gets the newest copy; with only
            // mWeiboUser set the tap does nothing.
            case R.id.iv_login_head: {
                if (mWeiboUser == null && mQihooUser == null) {
                    Intent intent = new Intent(activity,
                            LoginListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQ_CODE);
                } else {
                    Intent intent = new Intent(activity,
                            PersonalProfileActivity.class);
                    if (mQihooUser != null) {
                        mQihooUser = SharePreferenceUtil
                                .getUserInfo4Qihoo(activity);
                        intent.putExtra("user", mQihooUser);
                        startActivityForResult(intent, PERSONAL_PROFILE_CHANGED);
                    }
                }
                break;
            }
            
            // Asks the running service to stop by sending type 1. The panel stays up, showing the
            // closing text, until the service's ACTION_FINISH arrives. As the last case it needs
            // no break.
            case R.id.stop_offline_btn: {
				if (isOffline) {
					offline_text.setText("正在关闭离线下载...");
					Intent intent = new Intent(activity, OffLineService.class);
					intent.putExtra("type", 1);
					activity.startService(intent);
				}
			}

        }
    }
    
    /**
     * Starts a download and slides the panel up from its own height to its resting place.
     * isOffline is set first so repeat taps are ignored at once.
     */
    private void offLine() {
    	isOffline = true;
		offline_zone.setVisibility(View.VISIBLE);
		activity.startService(new Intent(activity,
				OffLineService.class));
		int h = offline_zone.getMeasuredHeight();

		TranslateAnimation translateAnimation = new TranslateAnimation(
				0, 0, h, 0);
		translateAnimation.setDuration(400);
		offline_zone.startAnimation(translateAnimation);

		progressBar.setProgress(0);
		offline_text.setText("正在加载...");
	}

    /**
     * Starts through the host activity, so unlike the startActivityForResult calls in this
     * fragment, no result comes back here.
     */
    private void goActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The cached view may still belong to its old container. A View can only have one parent,
        // so it is removed before being returned. The receiver is registered again because
        // onDestroyView unregistered it.
        if (mMain != null) {
            ViewParent mParent = mMain.getParent();
            if (mParent != null && mParent instanceof ViewGroup) {
                ((ViewGroup) mParent).removeView(mMain);
            }
            initOfflineReveiver();
        } else {
            mMain = inflater.inflate(R.layout.activity_personal_center,
                    container, false);
            initViews(mMain);
            initOfflineReveiver();
            // On the first creation muid and mtp are still null here; onResume runs afterwards,
            // sets them through initAccountUI and fetches the first page again.
            getDynamic("0");
        }
        return mMain;
    }
    
    /**
     * Registered on the host activity, so it must be matched by the unregister in onDestroyView or
     * the receiver would outlive the view.
     */
    private void initOfflineReveiver() {
        IntentFilter filter = new IntentFilter();
        // 结束
        filter.addAction("ACTION_FINISH");
        // 开始和设置最大值
        filter.addAction("ACTION_SET_MAX_PROGRESS");
        // 更新进度
        filter.addAction("ACTION_PROGRESS");
        filter.addAction("ACTION_FINISH");
        activity.registerReceiver(offlineBroadcastReceiver, filter);
        
        // Keeps the panel hidden on a rebuilt view unless a download is known to be running.
        if (!isOffline) {
			offline_zone.setVisibility(View.INVISIBLE);
		}
    }
    


    /**
     * Runs on every return to the screen: refreshes the account header, since login may have
     * changed elsewhere, checks for notices and reloads the first page.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        initAccountUI();
        //推送提示
        new CheckPushTishiTask(activity, onCheckPushNetRequestListener).exe();
        
        getDynamic("0");

    }


    /**
     * Cached dynamics are stored under the user id followed by the type code, the same key shape
     * hasLogin uses for cached counts.
     */
    private Result<List<Dynamic>> getCacheDynamics() {
        return BaseUtil.getDynamics(activity, muid + mtp);
    }

    /**
     * 获取个人中心动态
     * 
     * @param pos
     */
    private void getDynamic(final String pos) {

        GetDynamicTask getDynamicTask = new GetDynamicTask(
                new UriUtil.OnNetRequestListener<Result<List<Dynamic>>>() {

                    @Override
                    public void onNetRequest(Result<List<Dynamic>> t) {
                        // The pull spinner stops and the footer hides whatever the result, so a
                        // failure doesn't leave either running.
                        pull_refresh_view.completeRefresh();
                        footer.setVisibility(View.INVISIBLE);
                        // Cached data is used only when a logged-in user's list has never been
                        // filled (the adapter list is still null) and the request failed.
                        if (pull_refresh_view_no_login.getVisibility() == View.GONE
                                && dynamicAdapter != null
                                && dynamicAdapter.getDynamics() == null
                                && t == null) {
                            t = getCacheDynamics();
                        }

                        if (t != null && t.getData() != null) {

                            // An empty page stops paging. The "no dynamics" overlay appears only
                            // if the list is also empty and the logged-out overlay isn't showing.
                            if (t.getData().size() == 0) { // 没返回数据
                                isMoreAble = false;
                                dynamicAdapter.setHasMore(false);
                                if (dynamicAdapter.getCount() == 0) {
                                    // 展示 “暂时没有动态”
                                    if (pull_refresh_view_no_login
                                            .getVisibility() != View.VISIBLE) {
                                        pull_refresh_view_null
                                                .setVisibility(View.VISIBLE);
                                    }
                                }
                                dynamicAdapter.notifyDataSetChanged();
                                return;
                            }
                            isMoreAble = true;
                            pull_refresh_view_null.setVisibility(View.GONE);
                            if (pos.equals("0")) { // 刷新
                                dynamicAdapter.setDynamics(t.getData());
                            } else { // 分页加载
                                dynamicAdapter.addDynamics(t.getData());
                            }

                            // Fewer than 10 items marks the last page and hides "more". For
                            // example, 7 items turn hasMore off but leave isMoreAble true, so the
                            // next rest at the bottom requests once more; that empty reply then
                            // clears isMoreAble.
                            if (t.getData().size() < 10) {
                                dynamicAdapter.setHasMore(false);
                                dynamicAdapter.notifyDataSetChanged();
                            }

                            dynamicAdapter.notifyDataSetChanged();

                        } else {
                            // 网络有问题

                            if (dynamicAdapter != null
                                    && dynamicAdapter.getDynamics() != null
                                    && dynamicAdapter.getDynamics().size() != 0) {
                                ToastHelper.getInstance(activity).toast(
                                        R.string.net_err);
                            } else {
                                if (pull_refresh_view_no_login.getVisibility() != View.VISIBLE) {
                                    // 展示 “暂时没有动态”
                                    pull_refresh_view_null
                                            .setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }
                }, activity, muid, mtp, pos, 0, "0");
        getDynamicTask.exe();

    }

    @Override
    public void onDestroyView() {
        // Matches the registerReceiver call made in each onCreateView.
        activity.unregisterReceiver(offlineBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        // Looks up and wires the layout's views once, on the first inflation only; later
        // onCreateView calls reuse them through mMain.
        persenalMainView = (PersenalMainView) view.findViewById(R.id.main_bg);
        pull_refresh_view_no_login = view
                .findViewById(R.id.pull_refresh_view_no_login);
        pull_refresh_view_null = view
                .findViewById(R.id.pull_refresh_view_null);

        tv_mycomment_count = (TextView) view
                .findViewById(R.id.tv_mycomment_count);
        tv_mysubscribe_count = (TextView) view
                .findViewById(R.id.tv_mysubscribe_count);
        tv_mycollection_count = (TextView) view
                .findViewById(R.id.tv_mycollection_count);
        tv_myshare_count = (TextView) view.findViewById(R.id.tv_share_count);

        view.findViewById(R.id.btn_login_now).setOnClickListener(this);
        
        pc_tishi = view.findViewById(R.id.pc_tishi);
        pc_tishi.setOnClickListener(this);

        mIvHead = (ImageView) view.findViewById(R.id.iv_login_head);
        mTvSinaName = (TextView) view.findViewById(R.id.tv_sina_name);
        mIvHead.setOnClickListener(this);

        view.findViewById(R.id.pc_setting).setOnClickListener(this);
        view.findViewById(R.id.pc_offline).setOnClickListener(this);
        view.findViewById(R.id.pc_subscribe).setOnClickListener(this);
        view.findViewById(R.id.pc_favor).setOnClickListener(this);
        view.findViewById(R.id.pc_share).setOnClickListener(this);
        view.findViewById(R.id.pc_comment).setOnClickListener(this);

        view.findViewById(R.id.pc_subscribe).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        view.findViewById(R.id.stop_offline_btn).setOnClickListener(this);
        offline_zone = view.findViewById(R.id.offline_zone);
        offline_text = (TextView) view.findViewById(R.id.offline_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        
        // 刷新按钮
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
		// The footer is inflated without a parent and given to DynamicAdapter to show as the
		// "more" row; tapping it calls getMoreDynamic.
		footer = layoutInflater.inflate(R.layout.news_list_footer, null);
		footer.setOnClickListener(this);
        
        pull_refresh_view = (PullRefreshView) view
                .findViewById(R.id.pull_refresh_view);
        dynamic_list = (Pull_Refresh_ListView) view
                .findViewById(R.id.news_list);

        pull_refresh_view.setRefreshListener(this);
        dynamic_list.setOnScrollListener(this);
        // The adapter starts with a null list. getDynamic relies on that null to tell "never
        // loaded" apart from "loaded but empty".
        dynamicAdapter = new DynamicAdapter(null, activity, this, footer);
        dynamic_list.setAdapter(dynamicAdapter);
        dynamic_list.setDivider(getResources().getDrawable(
                R.color.personal_listview_item_comment_divider_color));
        dynamic_list.setDividerHeight(1);
    }

    /**
     * 登录界面赋值
     */
    private void hasLogin(String uid, String tp, String head_pic,
            String nick_name) {
        dynamicAdapter.setHasMore(true);
        dynamicAdapter.notifyDataSetChanged();
        this.muid = uid;
        this.mtp = tp;
        pull_refresh_view_no_login.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(head_pic)) {
            mIvHead.setTag(head_pic);
        }
        imageLoad.loadBitmap(activity, head_pic,
                new ImageCallback(mIvHead), 0, true, true);

        // 记录账号
        mTvSinaName.setVisibility(View.VISIBLE);
        mTvSinaName.setText(nick_name);
        //评论订阅等缓存
        String json = SharePreferenceUtil.getJson(activity, uid + tp);
        if (!TextUtils.isEmpty(json)) {
			Type type = new TypeToken<Result<CCSModel>>() {
			}.getType();
			Gson gson = new Gson();
			Result<CCSModel> result = null;
			try {
				result = (Result<CCSModel>) gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setLoginCCS(result);
		}
        //评论订阅等接口
        GetCCSTask ccsTask = new GetCCSTask(activity, uid, tp,
				new UriUtil.OnNetRequestListener<Result<CCSModel>>() {

					@Override
					public void onNetRequest(Result<CCSModel> t) {
						setLoginCCS(t);
					}
				});
        ccsTask.exe();
    }

    private void setLoginCCS(Result<CCSModel> t) {
		// Nothing changes unless the reply carries a count block; after that, each count is
		// applied on its own.
		if (t == null || t.getData() == null || t.getData().getCount() == null) {
			return;
		}
		CCSModel ccsModel = t.getData();
		setCCSCount(tv_mycomment_count, ccsModel.getCount().getCmt());
		setCCSCount(tv_mysubscribe_count, ccsModel.getCount()
				.getSub());
		setCCSCount(tv_mycollection_count, ccsModel.getCount()
				.getCol());
		setCCSCount(tv_myshare_count, ccsModel.getCount()
				.getShare());
	}

	/**
	 * A null or empty count leaves the previous text in place rather than blanking it.
	 */
	protected void setCCSCount(TextView textView, String count) {
		if (textView != null && !TextUtils.isEmpty(count)) {
			textView.setText(count);
		}
	}

    /**
     * 初始化头像和昵称
     */
    private void initAccountUI() {
        // mWeiboUser is only re-read when null; the settings click clears it to force this reload.
        if (mWeiboUser == null) {
            mWeiboUser = SharePreferenceUtil.getUserInfo4wb(activity);
        }
        
        if (mWeiboUser != null) {// 登录微博

            hasLogin(String.valueOf(mWeiboUser.getId()), "1", mWeiboUser.getAvatar_large(),
                    mWeiboUser.getScreen_name());

            dynamicAdapter.setUser(1, mWeiboUser, null);
        } else {
            mQihooUser = SharePreferenceUtil.getUserInfo4Qihoo(activity);
            
            if (mQihooUser != null) {// 登录360

                // The display name falls back from nickname to username to login email.
                String nickName = mQihooUser.getNickname();
                if (TextUtils.isEmpty(nickName))
                    nickName = mQihooUser.getUsername();
                if (TextUtils.isEmpty(nickName))
                    nickName = mQihooUser.getLoginemail();

                hasLogin(String.valueOf(mQihooUser.getQid()), "4",
                        mQihooUser.getHead_pic(), nickName);
                dynamicAdapter.setUser(4, null, mQihooUser);
            } else {
                // Logged-out state: the name is hidden (4 is INVISIBLE), the avatar and list are
                // cleared, and the overlay is shown. Comments are reset to "0" and the other
                // counts come from the guest lookup below.
                mTvSinaName.setVisibility(4);
                mIvHead.setImageDrawable(null);
                pull_refresh_view_no_login.setVisibility(View.VISIBLE);
                dynamicAdapter.setHasMore(false);
                dynamicAdapter.notifyDataSetChanged();
                if (dynamicAdapter != null) {
                    dynamicAdapter.clearDynamics();
                    dynamicAdapter.notifyDataSetChanged();
                }
                
                setCCSCount(tv_mycomment_count, "0");
                getUnLoginCCS();
                mIvHead.setScaleType(ImageView.ScaleType.CENTER);
                mIvHead.setImageResource(R.drawable.iv_login_head_unlogin);
                persenalMainView.scrollToDown();
            }
        }
    }

    /**
     * 获取未登录的订阅和收藏数
     */
	private void getUnLoginCCS() {
		// Guest counts use the device guid with type "0". The cached copy is read only when the
		// guid is non-empty, but the network request is sent either way.
		String guid = UriUtil.getGuid(activity);
		if (!TextUtils.isEmpty(guid)) {
			String json = SharePreferenceUtil.getJson(activity, guid + "0");
			if (!TextUtils.isEmpty(json)) {
				Type type = new TypeToken<Result<CCSModel>>() {
				}.getType();
				Gson gson = new Gson();
				Result<CCSModel> result = null;
				try {
					result = (Result<CCSModel>) gson.fromJson(json, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setUnLoginCCS(result);
			}
		}
        
        GetCCSTask unLoginccsTask = new GetCCSTask(activity, guid, "0",
				new UriUtil.OnNetRequestListener<Result<CCSModel>>() {

					@Override
					public void onNetRequest(Result<CCSModel> t) {
						setUnLoginCCS(t);
					}
				});
        unLoginccsTask.exe();
    }

	/**
	 * Guest replies also record whether any subscriptions or favorites exist: the flag is false
	 * only when both counts equal "0". The comment count is left at the "0" set by initAccountUI.
	 */
	private void setUnLoginCCS(Result<CCSModel> t) {
		if (t == null || t.getData() == null || t.getData().getCount() == null) {
			return;
		}
		CCSModel ccsModel = t.getData();
		if (ccsModel.getCount().getSub().equals("0")
				&& ccsModel.getCount().getCol().equals("0")) {
			SharePreferenceUtil.saveNeedSyn(activity, false);
		} else {
			SharePreferenceUtil.saveNeedSyn(activity, true);
		}
		setCCSCount(tv_mysubscribe_count, ccsModel.getCount().getSub());
		setCCSCount(tv_mycollection_count, ccsModel.getCount().getCol());
		setCCSCount(tv_myshare_count, ccsModel.getCount().getShare());
	}

	/**
	 * 离线下载对话框
	 */
	private void showOfflineDialog() {
		// Confirmation shown before an offline download on mobile data: OK starts offLine, and
		// Cancel does nothing.
		final DialogHelper dialogHelper = new DialogHelper(activity);

		dialogHelper.setDialogTitle(R.string.offline_remind_title);
		dialogHelper.setDialogContent(R.string.offline_remind_message);
		dialogHelper.setDialogCancelBtnBg(R.drawable.selector_pop_xia_left_btn_bg);
		dialogHelper.setDialogOkBtnBg(R.drawable.selector_pop_xia_right_btn_bg);
		dialogHelper.setDialogCancelBtnText(R.string.offline_cancel);
		dialogHelper.setDialogOkBtnText(R.string.offline_continue);
		Resources res = getResources();
		ColorStateList cstl = res
				.getColorStateList(R.drawable.selector_pop_xia_text_color);
		dialogHelper.setDialogCancelBtnTextColor(cstl);
		cstl = res
				.getColorStateList(R.drawable.selector_pop_xia_right_text_color);
		dialogHelper.setDialogOkBtnTextColor(cstl);
		dialogHelper.showDialog(new DialogHelper.OnDialogClickListener() {
			@Override
			public void onOkPressed() {
				offLine();
			}

			@Override
			public void onCancelPressed() {
			}
		});
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from settings, login and reply all come back with REQ_CODE. Each one reloads the
        // first page and syncs subscriptions.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE) {
            getDynamic("0");
            //登录同步订阅信息
            new GetMySubscribeTask(activity, 0, 8, null).exe();
        }
    }

    @Override
    public void onRefresh() {
        getDynamic("0");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // At rest with the last row visible, the next page is requested if isMoreAble is set;
        // otherwise the "more" row is turned off. Touch scrolling pauses image loading and rest
        // resumes it; other states leave the flag as it was.
        int lastVisiblePosition = view.getLastVisiblePosition();
        int count = view.getCount();

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                ImageLoad.getInstence().setScrolling(false);
                if (lastVisiblePosition == count - 1) {
                    if (isMoreAble) {
                        dynamicAdapter.setHasMore(true);
                        dynamicAdapter.notifyDataSetChanged();
                        getMoreDynamic();
                    } else {
                        dynamicAdapter.setHasMore(false);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                ImageLoad.getInstence().setScrolling(true);
                break;
            }
        }
    }

    /**
     * 加载下一页
     */
    private void getMoreDynamic() {
    	// The footer shows before the request and getDynamic's callback hides it. No request is
    	// made when the adapter has no last position.
    	if (dynamicAdapter != null) {
    		String lastDynamicPos = dynamicAdapter.getLastDynamicPos();
    		footer.setVisibility(View.VISIBLE);
    		if (!TextUtils.isEmpty(lastDynamicPos)) {
    			getDynamic(lastDynamicPos);
    		}
    	}
	}

    @Override
    public void onZanClick(final Dynamic dynamic, final TextView textView) {
        DiggDynamicTask diggDynamicTask = new DiggDynamicTask(activity,
                dynamic, new UriUtil.OnNetRequestListener<Result<List<String>>>() {

                    @Override
                    public void onNetRequest(Result<List<String>> t) {
                        if (t == null) {
                            ToastHelper.getInstance(activity).toast(
                                    R.string.net_err);
                        } else {
                            if (t.getStatus() == 0) {
                                dynamic.setDigg(dynamic.getDigg() + 1);
                                dynamic.setDingType(1);
                                dynamic.setHasDigged(true);
                                textView.setCompoundDrawablesWithIntrinsicBounds(
                                        activity.getResources().getDrawable(
                                                R.drawable.personal_center_listview_item_zaned),
                                        null, null, null);
                                dynamicAdapter.notifyDataSetChanged();
                            }
                            if (t.getStatus() == 108) {
                                dynamic.setHasDigged(true);
                                textView.setCompoundDrawablesWithIntrinsicBounds(
                                        activity.getResources().getDrawable(
                                                R.drawable.personal_center_listview_item_zaned),
                                        null, null, null);
                                ToastHelper.getInstance(activity).toast(
                                        R.string.zan_already_zan);
                            }
                        }

                    }
                });
        diggDynamicTask.exe();

    }

    @Override
    public void onCommentClick(Dynamic dynamic) {
        replyCmt(dynamic);
    }

    /**
     * 回复动态对应的评论
     * 
     * @param dynamic
     */
    private void replyCmt(Dynamic dynamic) {
        String replyComment = "";
        if (dynamic != null) {
            String name = dynamic.getName();
            String content = dynamic.getContent();
            try {
                if (content.contains("//@")) {
                    int index = content.indexOf("//@");
                    content = content.substring(0, index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            replyComment = " // @" + name + ": " + content;
        }
        if (mWeiboUser != null || mQihooUser != null) {

            if (dynamic.getNews() != null) {
                String shortUrl = dynamic.getNews().getUrl();
                News news = dynamic.getNews().getNews();
                if (news != null) {
                    if (TextUtils.isEmpty(shortUrl) && news != null) {
                        shortUrl = news.getU();
                    }
                    Intent intent = new Intent(activity,
                            SendCommntActivity.class).putExtra("news", news)
                            .putExtra("shortUrl", shortUrl).putExtra("from", 1)
                            .putExtra("text", replyComment)
                            .putExtra("fid", dynamic.getFid())
                            .putExtra("fp", dynamic.getFp());
                    startActivityForResult(intent, REQ_CODE);
                }
            }
        } else {
            ToastHelper.getInstance(activity).toast(R.string.denglu_tishi);
        }
    }

}
