/*
 * Lets the user search subscriptions as they type, and shows a panel of nine hot-subscription
 * shortcuts while the search box is empty. initViews wires nine fixed TextViews into views and
 * fills them first from JSON cached through SharePreferenceUtil under SUB_RECOMMEND. It then
 * starts GetRecommendSubsTask, whose reply replaces hotSubs and fills the views again. Each text
 * change starts a SearchSubsTask. Its listener applies the reply 250 ms later, and only while the
 * box is still non-empty, switching among the result list, the nodata view and the reload view.
 * The SsoHandler built in onCreate is passed to SubscribesAdapter, and onActivityResult forwards
 * activity results to it.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.wxapi.WbUtil;
import com.qihoo360.news.adpter.SubscribesAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetRecommendSubsTask;
import com.qihoo360.news.task.SearchSubsTask;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as its own click listener for back, reload and the search button, its own text watcher for
 * the search box, and its own editor-action listener for the keyboard action key.
 */
public class SearchSubsActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
	private ListView mSubsList;
	private View reload;
	private ImageButton btnSearch;
	private EditText search_content;
	private SubscribesAdapter mSubsAdapter;
	private View nodata;
	private View hotSubsBox;

	private WeiboAuth mWeibo;
	private SsoHandler mSsoHandler;
	private View mengceng_night;

	/**
	 * Holds the nine hot-subscription TextViews in slot order, so view i shows hotSubs.get(i);
	 * keywordOnClickListener uses the same order when it maps a clicked id back to a slot.
	 */
	private ArrayList<TextView> views=new ArrayList<TextView>();
	/**
	 * Holds the latest hot list, from the cache at start and later from the network; it can be
	 * null, and every reader checks for null before using it.
	 */
	private ArrayList<Subscribe> hotSubs;
	
	/**
	 * Sets the minimum list size for showing the hot panel, equal to the number of views filled in
	 * initViews, so a list of 8 hides the whole panel instead of leaving one slot blank.
	 */
	public static final int SUB_RECOMMEND_LEN=9;
	public static final String SUB_RECOMMEND="sub_recommend";
	
	/**
	 * Applies search replies after 250 ms, reading the box text again inside the Runnable, so a
	 * reply that arrives after the box was cleared changes nothing.
	 */
	private UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestListener = new UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>>() {

		@Override
		public void onNetRequest(final Result<ArrayList<Subscribe>> res) {
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String text = search_content.getText().toString();
					// Empty text means onTextChanged has already hidden the list, nodata and
					// reload, so the reply is dropped.
					if (!TextUtils.isEmpty(text)) {
						if (res != null && res.getStatus() == 0) {
							try {
								ArrayList<Subscribe> subs_list = res.getData();
								if (subs_list != null && subs_list.size() > 0) {
									mSubsAdapter.setData(subs_list);
									mSubsAdapter.notifyDataSetChanged();

									mSubsList.setVisibility(View.VISIBLE);
									nodata.setVisibility(View.GONE);
								} else {
									// A successful but empty reply clears the adapter and shows
									// nodata, while the list keeps whatever visibility it had.
									mSubsAdapter.setData(null);
									mSubsAdapter.notifyDataSetChanged();
									nodata.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// On a null or failed reply, reload is offered only when the adapter
							// is empty; earlier results stay on screen and no error is shown.
							int c = mSubsAdapter.getCount();
							if (c == 0) {
								if (nodata.getVisibility() == View.VISIBLE) {
									nodata.setVisibility(View.GONE);
								}
								reload.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}, 250);
		}

	};
	
	/**
	 * On a status 0 reply this replaces hotSubs and redraws the panel; a failed reply keeps
	 * whatever the cache supplied.
	 */
	private UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>> onNetRequestHotSubsListener = new UriUtil.OnNetRequestListener<Result<ArrayList<Subscribe>>>() {

		@Override
		public void onNetRequest(final Result<ArrayList<Subscribe>> res) {
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (res != null && res.getStatus() == 0) {
						try {
							hotSubs = res.getData();
							initRecommendSubs(hotSubs);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}, 250);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_subs);
		mWeibo = new WeiboAuth(this, WbUtil.getWbAppKey(), "https://api.weibo.com/oauth2/default.html", "all");
		// The SsoHandler must exist before initViews runs, because initViews hands it to
		// SubscribesAdapter.
		mSsoHandler = new SsoHandler(this, mWeibo);
		initViews();
	}

	

	private void initViews() {
		search_content=(EditText) findViewById(R.id.searchSub);
		search_content.addTextChangedListener(this);
		search_content.setOnEditorActionListener(this);
		btnSearch=(ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
        
		mSubsList = (ListView) findViewById(R.id.subs_list);
		mSubsAdapter = new SubscribesAdapter(mSsoHandler,this, null, 2);
		mSubsList.setAdapter(mSubsAdapter);
		findViewById(R.id.btn_back).setOnClickListener(this);

		reload = findViewById(R.id.reload);
		reload.setOnClickListener(this);

		nodata = findViewById(R.id.nodata);

		hotSubsBox=findViewById(R.id.hotSubsRecommend);
		
		mengceng_night = findViewById(R.id.mengceng_night);

		TextView num0=(TextView) findViewById(R.id.hotSub0);
		num0.setOnClickListener(keywordOnClickListener);
		TextView num1=(TextView) findViewById(R.id.hotSub1);
		num1.setOnClickListener(keywordOnClickListener);
		TextView num2=(TextView) findViewById(R.id.hotSub2);
		num2.setOnClickListener(keywordOnClickListener);
		TextView num3=(TextView) findViewById(R.id.hotSub3);
		num3.setOnClickListener(keywordOnClickListener);
		TextView num4=(TextView) findViewById(R.id.hotSub4);
		num4.setOnClickListener(keywordOnClickListener);
		TextView num5=(TextView) findViewById(R.id.hotSub5);
		num5.setOnClickListener(keywordOnClickListener);
		TextView num6=(TextView) findViewById(R.id.hotSub6);
		num6.setOnClickListener(keywordOnClickListener);
		TextView num7=(TextView) findViewById(R.id.hotSub7);
		num7.setOnClickListener(keywordOnClickListener);
		TextView num8=(TextView) findViewById(R.id.hotSub8);
		num8.setOnClickListener(keywordOnClickListener);
		
		views.add(num0);
		views.add(num1);
		views.add(num2);
		views.add(num3);
		views.add(num4);
		views.add(num5);
		views.add(num6);
		views.add(num7);
		views.add(num8);
		
		// The cached list is shown first, so the panel can appear without waiting for the network;
		// when the stored JSON is null, fromJson yields null and the panel stays hidden until the
		// task replies.
		String json=SharePreferenceUtil.getJson(getApplicationContext(), SUB_RECOMMEND);
		Gson gson = new Gson();
	    Type type = new TypeToken<ArrayList<Subscribe>>() {}.getType();
	   	hotSubs =gson.fromJson(json, type);
		initRecommendSubs(hotSubs);
		new GetRecommendSubsTask(getApplicationContext(), onNetRequestHotSubsListener).exe();
	}

	/**
	 * Shows the panel only when there are at least SUB_RECOMMEND_LEN entries, then copies names
	 * into at most views.size() views; for example, 12 subscriptions fill the nine views and the
	 * last three are ignored. A blank name leaves that view's earlier text in place.
	 */
	private void initRecommendSubs(ArrayList<Subscribe> subs) {
		if(subs!=null&&subs.size()>=SUB_RECOMMEND_LEN){
			hotSubsBox.setVisibility(View.VISIBLE);
			for(int i=0;i<subs.size()&&i<views.size();i++){
				TextView tv=views.get(i);
				Subscribe sub=subs.get(i);
				if(!TextUtils.isEmpty(sub.getName())){
					tv.setText(sub.getName());
				}
			}
		}else{
			hotSubsBox.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Night mode is read again on every resume, so a change made on another screen shows up
		// when the user returns here.
		switchNightMode(SharePreferenceUtil.isNightmMode(getApplicationContext()));
	}

	private void switchNightMode(boolean isNightMode) {
		if (isNightMode) {
			mengceng_night.setVisibility(View.VISIBLE);
		} else {
			mengceng_night.setVisibility(View.GONE);
		}
	}
	/**
	 * 重新加载
	 */
	private void reload() {
		// Hides the reload view before retrying; if the box is empty, no request is sent and the
		// view simply stays hidden.
		reload.setVisibility(View.GONE);
		String kws=search_content.getText().toString();
		if(!TextUtils.isEmpty(kws)){
			new SearchSubsTask(this, kws, onNetRequestListener).exe();	
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back) {
			super.onBackPressed();
		} else if (viewId == R.id.reload) {
			reload();
		} else if (viewId == R.id.btnSearch) {
			// When text is present, the search button works as a clear button. setText(null)
			// triggers onTextChanged with empty text, which restores the panel and hides the
			// results; with an empty box the click does nothing.
			boolean con=!TextUtils.isEmpty(search_content.getText());
			if(con){
				search_content.setText(null);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Always returns true, which consumes the action key; searching already happens on each
		// text change, so this only closes the keyboard, and only when there is text.
		String text = search_content.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			closeSoftInputMethod();
		}
		return true;
	}
	
	private void closeSoftInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each non-empty change hides the panel, switches the button to the clear icon and sends a
		// new SearchSubsTask for the whole current text; typing "abc" sends three requests, for
		// "a", "ab" and "abc".
		if(!TextUtils.isEmpty(s)){
			hotSubsBox.setVisibility(View.GONE);
			btnSearch.setImageResource(R.drawable.search_clear);
			new SearchSubsTask(this, String.valueOf(s), onNetRequestListener).exe();
		}else{
			// The panel returns only under the same size rule that initRecommendSubs uses.
			if(hotSubs!=null&&hotSubs.size()>=SUB_RECOMMEND_LEN){
				hotSubsBox.setVisibility(View.VISIBLE);
			}
			btnSearch.setImageResource(R.drawable.search);
			reload.setVisibility(View.GONE);
	        mSubsList.setVisibility(View.GONE);
	        nodata.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Maps the clicked id to slot 0 to 8 and opens SpecificSubActivity for hotSubs at that slot;
	 * the bounds check ignores the click when no id matched or the list is shorter than the slot.
	 */
	private View.OnClickListener keywordOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId=v.getId();
			Subscribe sub=null;
			if(v instanceof TextView){
				int index=-1;
				if(viewId==R.id.hotSub0){
					index=0;
				}else if(viewId==R.id.hotSub1){
					index=1;
				}else if(viewId==R.id.hotSub2){
					index=2;
				}else if(viewId==R.id.hotSub3){
					index=3;
				}else if(viewId==R.id.hotSub4){
					index=4;
				}else if(viewId==R.id.hotSub5){
					index=5;
				}else if(viewId==R.id.hotSub6){
					index=6;
				}else if(viewId==R.id.hotSub7){
					index=7;
				}else if(viewId==R.id.hotSub8){
					index=8;
				}
				if(hotSubs!=null&&hotSubs.size()>index&&index>-1){
					sub=hotSubs.get(index);
					startActivity(new Intent(getApplicationContext(),SpecificSubActivity.class).putExtra("sub", sub).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				
			}
		}
	};

	/**
	 * 微博授权回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result so a Weibo authorization started through this activity's SsoHandler
		// can complete.
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
