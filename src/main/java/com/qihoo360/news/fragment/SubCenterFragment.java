/*
 * Shows a subscription center with a list of channels and a list of subscriptions for the selected
 * channel. Channels come from preferences under CLASS_LIST, or BaseUtil defaults, and are replaced
 * by a successful GetClassesTask result, after which position 1 is selected. Selecting a channel
 * first saves the subscriptions shown for the previous channel under "subscribes_by_" plus its id,
 * then shows any saved list for the new channel and fetches a fresh one. A Weibo SsoHandler is
 * shared with SubscribesAdapter, and activity results from MainActivity are forwarded to it.
 */
package com.qihoo360.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.MainActivity;
import com.qihoo360.news.activity.MainActivity.ActivityResultListener;
import com.qihoo360.news.activity.SubscriberActivity;
import com.qihoo360.news.activity.SubscriberActivity.FragmentPagerCheckedListener;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.adpter.ClassesListAdapter;
import com.qihoo360.news.adpter.ClassesListAdapter.OnItemCheckedListener;
import com.qihoo360.news.adpter.SubscribesAdapter;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetClassesTask;
import com.qihoo360.news.task.GetSubscribeByCategoryTask;
import com.qihoo360.news.utils.BaseUtil;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SubCenterFragment extends Fragment implements OnClickListener,
			FragmentPagerCheckedListener, ActivityResultListener{

	/**
	 * Preference key prefix; the channel id is appended, e.g. channel "5" uses "subscribes_by_5".
	 */
	public static final String SUBSCRIBES_BY_ = "subscribes_by_";
	public static final String CLASS_LIST = "class_list";
	/**
	 * Used as a list position, not a channel id: it is passed to setChecked and mChannels.get.
	 */
	private static final int DEFAULT_CLASS_ID = 1;
	/**
	 * Null until a channel is selected, so reload before that sends no request.
	 */
	private Channel currentChannel;
	private Activity activity;
	
	private ListView mClassList, mSubsList;
	private ClassesListAdapter mClassesAdapter;
	private ArrayList<Channel> mChannels;
	private Channel lastChannel;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	private View reload, nodata;
	private WeiboAuth mWeibo;
	private SsoHandler mSsoHandler;
	private SubscribesAdapter mSubsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so the handler exists before initViews hands it to
		// SubscribesAdapter.
		mWeibo = new WeiboAuth(activity, WbUtil.getWbAppKey(),
				"https://api.weibo.com/oauth2/default.html", "all");
		mSsoHandler = new SsoHandler(activity, mWeibo);
		
		// Registers for activity results so onActivityResultCallback can complete Weibo
		// authorization.
		if(activity instanceof MainActivity){
			((MainActivity)activity).setActivityResultListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vMain = inflater.inflate(R.layout.fragment_sub_center, container, false);


		initViews(vMain);
		if(activity instanceof SubscriberActivity){
			((SubscriberActivity)activity).setPagerCheckedListener(this);
		}
		
		//get classes online
		new GetClassesTask(activity, onGetClassesListener).exe();
		
		
		return vMain;
	}
	
	private void initViews(View root){
		//设置分类list
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Channel>>(){}.getType();
		String json = SharePreferenceUtil.getJson(activity, CLASS_LIST);
		// A missing or empty stored list falls back to the built-in default channels.
		mChannels = gson.fromJson(json, type);
		
		if(mChannels == null || mChannels.size() <= 0){
			mChannels = BaseUtil.getDefaultClasses();
		}
		
		mClassesAdapter = new ClassesListAdapter(activity, mChannels, onItemCheckedListener);
		mClassList = (ListView)root.findViewById(R.id.classes_list);
		mClassList.setAdapter(mClassesAdapter);
		
		mSubsList = (ListView)root.findViewById(R.id.subs_list);
		mSubsAdapter = new SubscribesAdapter(mSsoHandler, activity, null);
		mSubsList.setAdapter(mSubsAdapter);
		
		reload = root.findViewById(R.id.reload);
		reload.setOnClickListener(this);
		
		nodata = root.findViewById(R.id.nodata);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, fetching only if a channel is already selected.
		reload();
	}
	
	private void reload(){
		reload.setVisibility(View.GONE);
		if(currentChannel != null){
			new GetSubscribeByCategoryTask(activity, currentChannel.getId(), onNetRequestListener).exe();
		}
	}
	
	/**
	 * Shows saved data at once (possibly null) and replaces it when the network reply arrives.
	 */
	private void stuffWhenItemChecked(int position){
		currentChannel = mChannels.get(position);
		reload.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);

		mSubsAdapter.setData(getSubscribesByClass(currentChannel));
		mSubsAdapter.notifyDataSetChanged();

		new GetSubscribeByCategoryTask(activity, currentChannel.getId(),
				onNetRequestListener).exe();
	}
	
	private OnItemCheckedListener onItemCheckedListener = new OnItemCheckedListener() {
		
		@Override
		public void OnItemChecked(int position) {
			
			// Saving must happen before stuffWhenItemChecked changes currentChannel and the
			// adapter data; on the first selection currentChannel is null and nothing is saved.
			lastChannel = currentChannel;
			saveSubscribesByClass(lastChannel);
			stuffWhenItemChecked(position);
		}
	};
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.reload){
			reload();
		}
	}
	
	private OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener = new OnNetRequestListener<Result<ArrayList<Subscribe>>>() {

		@Override
		public void onNetRequest(Result<ArrayList<Subscribe>> res) {
			// Status 0 with data shows it; status 0 without data clears the list and shows nodata.
			if (res != null && res.getStatus() == 0) {
				try {
					ArrayList<Subscribe> subs_list = res.getData();
					
					if (subs_list != null && subs_list.size() > 0) {
						mSubsAdapter.setData(subs_list);
						mSubsAdapter.notifyDataSetChanged();
						
						nodata.setVisibility(View.GONE);
					} else {
						mSubsAdapter.setData(null);
						mSubsAdapter.notifyDataSetChanged();
						
						nodata.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On failure the reload button appears only if nothing is displayed, so saved data
				// stays visible when the request fails.
				int c = mSubsAdapter.getCount();
				if(c == 0){
					if(nodata.getVisibility() == View.VISIBLE)
						nodata.setVisibility(View.GONE);
					
					reload.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	public void onChecked(int pos) {
		// Refreshes when position 1 of the SubscriberActivity pager is checked.
		if(pos == 1){
			reload();
		}
	}
	
	private OnNetRequestListener<Result<ArrayList<Channel>>> onGetClassesListener = new OnNetRequestListener<Result<ArrayList<Channel>>>() {

		@Override
		public void onNetRequest(Result<ArrayList<Channel>> res) {
			
			if(res != null && res.getStatus() == 0){

				ArrayList<Channel> list = res.getData();
				if(list != null && list.size() > 0){
					mChannels = list;
					
					mClassesAdapter.setData(mChannels);
					mClassesAdapter.notifyDataSetChanged();
				}
			}
			
			// Runs even on failure, using whatever the adapter holds; with [A, B, C] channel B at
			// position 1 is checked and loaded, while with a single channel nothing is selected.
			mChannels = mClassesAdapter.getData();
			if(mChannels.size() > 1){
				mClassesAdapter.setChecked(DEFAULT_CLASS_ID);
				
				stuffWhenItemChecked(DEFAULT_CLASS_ID);
			}
		}
		
	};

	/**
	 * Skipped for a null channel or an empty id; stores whatever the subscription adapter
	 * currently holds as JSON.
	 */
	private void saveSubscribesByClass(Channel channel){
		if(channel != null && !TextUtils.isEmpty(channel.getId())){
			//save last Subscribes
			Gson gson = new Gson();
			String subs_map_json = gson.toJson(mSubsAdapter.getData());
			SharePreferenceUtil.saveJson(activity, SUBSCRIBES_BY_+channel.getId(), subs_map_json);
		}
	}
	
	/**
	 * Returns null when the channel is unusable, nothing was saved, or parsing fails.
	 */
	private ArrayList<Subscribe> getSubscribesByClass(Channel channel){
		ArrayList<Subscribe> res = null;
		
		if(channel != null && !TextUtils.isEmpty(channel.getId())){
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Subscribe>>(){}.getType();
			String json = SharePreferenceUtil.getJson(activity, SUBSCRIBES_BY_+channel.getId());
			
			try {
				res = gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	@Override
	public void onActivityResultCallback(int arg0, int arg1, Intent arg2) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(arg0, arg1, arg2);
		}
	}
	
}
