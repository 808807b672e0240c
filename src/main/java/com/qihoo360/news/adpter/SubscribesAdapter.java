/*
 * Binds a list of Subscribe entries to rows that show a name, a subscriber count, a logo and a
 * subscribe/unsubscribe toggle, and runs the subscribe flow when the toggle is tapped. getView
 * hands every position to getSubItemView, which recycles rows through ViewHolder and attaches a
 * MyOnClickListener holding that row's Subscribe. A toggle tap picks an action code and, for a
 * stored Weibo user, may first get a token through the shared SsoHandler. It then flips isSub at
 * once and starts OperateSubscribeTask, whose listener later confirms or reverts the flag, updates
 * the stored subscribed list and notifies the optional OnSubStateChangedListener. Throughout, a
 * non-empty isSub other than the literal "null" means subscribed.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.SpecificSubActivity;
import com.qihoo360.news.fragment.SubscribeFragment;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.OperateSubscribeTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class SubscribesAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<Subscribe> subscribes;
	private ImageLoad imageLoad;
	/**
	 * Chooses the row layout: ADAPTER_SEARCH_TYPE inflates the search layout, and any other value
	 * inflates the normal subscribe layout.
	 */
	private int adapterType;

    public static final int STATE_SUBED = 1;
    public static final int STATE_UNSUBED = 2;
	public static final int ADAPTER_SUB_TYPE = 1;
	public static final int ADAPTER_SEARCH_TYPE = 2;
	
	/**
	 * Used only when a Weibo user is stored but its token is missing or no longer valid, to run
	 * authorization before subscribing.
	 */
	private SsoHandler mSsoHandler;
	
    /**
     * Defaults to ADAPTER_SUB_TYPE, so rows use the normal subscribe layout.
     */
    public SubscribesAdapter(SsoHandler mSsoHandler,Activity activity, List<Subscribe> subscribes) {
		super();
		this.imageLoad = ImageLoad.getInstence();
		this.activity = activity;
		this.subscribes = subscribes;
		this.mSsoHandler=mSsoHandler;
		adapterType=ADAPTER_SUB_TYPE;
	}

	public SubscribesAdapter(SsoHandler mSsoHandler,Activity activity, List<Subscribe> subscribes,int adapterType) {
		super();
		this.imageLoad = ImageLoad.getInstence();
		this.activity = activity;
		this.subscribes = subscribes;
		this.mSsoHandler=mSsoHandler;
		this.adapterType=adapterType;
	}


	@Override
	public int getCount() {
		return subscribes != null ? subscribes.size() : 0;
	}

	private static final int VIEWTYPE_IMAGES = 0;
	private static final int VIEWTYPE_SUB_ITEM = 1;
	private static final int SUB_VIEW_TYPE = 2;

	@Override
	public int getViewTypeCount() {
		return SUB_VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gets its own view type, so the list never hands row 0's view to other
		// positions or the reverse, even though both types are built by the same method.
		return position == 0 ? VIEWTYPE_IMAGES : VIEWTYPE_SUB_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return subscribes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rst = null;
		int type = getItemViewType(position);
		switch (type) {
		
		case VIEWTYPE_IMAGES:
			rst = getSubItemView(position, convertView, parent);
			break;
		case VIEWTYPE_SUB_ITEM:
			rst = getSubItemView(position, convertView, parent);
			break;
		default:
			rst = getSubItemView(position, convertView, parent);
			break;
		}
		return rst;
	}

	static class ViewHolder {
		View subscribeListItem;
		TextView subName;
		TextView subNum;
		ImageView ivLogo;
		ImageButton ibtnSub;

	}

	/**
	 * Reuses a recycled convertView together with the ViewHolder stored in its tag; otherwise it
	 * inflates the layout chosen by adapterType and caches its child views. subscribes must be
	 * non-null and position in range, because get is called directly.
	 */
	private View getSubItemView(int position, View convertView, ViewGroup parent) {
		View weiboSubItemView = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (adapterType == ADAPTER_SEARCH_TYPE) {
				weiboSubItemView = inflater.inflate(R.layout.subscribe_search_item, null);
			} else {
				weiboSubItemView = inflater.inflate(R.layout.subscribe_item, null);
			}
			viewHolder.subscribeListItem = weiboSubItemView.findViewById(R.id.subscribe_list_item);
			viewHolder.subName = (TextView) weiboSubItemView.findViewById(R.id.tv_sub_name);
			viewHolder.subNum = (TextView) weiboSubItemView.findViewById(R.id.tv_sub_num);
			viewHolder.ivLogo = (ImageView) weiboSubItemView.findViewById(R.id.iv_sub_logo);
			viewHolder.ibtnSub = (ImageButton) weiboSubItemView.findViewById(R.id.btn_subscribe);
			weiboSubItemView.setTag(viewHolder);
		} else {
			weiboSubItemView = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Subscribe subscribe = subscribes.get(position);
		if (subscribe != null) {
		    // A new listener is made on every bind, so a recycled row always acts on the Subscribe
		    // at its current position.
		    viewHolder.subscribeListItem.setOnClickListener(new MyOnClickListener(position,activity));
			String name = subscribe.getName();
			if (!TextUtils.isEmpty(name)) {
				viewHolder.subName.setText(name);
			}
		    String num = subscribe.getSubnum();
			if (!TextUtils.isEmpty(num)) {
		        // For example, a subnum of "1200" is shown as 1200 followed by the subscribers
		        // suffix.
		        viewHolder.subNum.setText(subscribe.getSubnum() + "人订阅");
			}
            String isSub = subscribe.getIsSub();
            // The string "null" counts as unsubscribed, which matches the check in onClick.
            if (!TextUtils.isEmpty(isSub) && !"null".equals(isSub)) {
            	viewHolder.ibtnSub.setImageResource(R.drawable.subscribe_cancel_bg);
			} else {
	            viewHolder.ibtnSub.setImageResource(R.drawable.subscribe_add_bg);
			}
            viewHolder.ibtnSub.setOnClickListener(new MyOnClickListener(position,activity));
		}
		
        // The placeholder is set on every bind so a recycled row doesn't keep the previous row's
        // logo while the new one loads.
        viewHolder.ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        viewHolder.ivLogo.setImageResource(R.drawable.subscribe_logo);

		// On a mobile network, images load only if the no-images-on-2G/3G preference is off; on
		// any other network they always load.
		boolean isImageListEnable=false;
		if(BaseUtil.isNetTypeMobile(activity)){
			isImageListEnable=SharePreferenceUtil.is2G3GnoImage(activity)?false:true;
		}else{
			isImageListEnable=true;
		}

		String imageUrls = subscribe.getLogo();
		if (!isImageListEnable) {
			imageUrls = null;
		}
        if (!TextUtils.isEmpty(imageUrls)) {
        	// The logo field may hold several urls separated by "|"; only the first one is
        	// rewritten and loaded.
        	String[] split = imageUrls.split("\\|");
			if (split != null && split.length > 0) {
				split[0] = getMatchUrl(split[0]);
                String url1 = split[0];
                if (split.length >= 1) {
	                ImageView imageView = viewHolder.ivLogo;
					imageView.setTag(url1);
	                imageLoad.loadBitmap(activity, url1, new ImageCallback(imageView), 1, isImageListEnable);
	            }
			}
        }

		return weiboSubItemView;
	}

	// Rewrites the logo url so the server returns a thumbnail sized to an eighth of the screen width
	private String getMatchUrl(String url){
		// The width is clamped to 480..720 and divided by 8, and that value is used for both
		// sides. For example, a 1080 px screen becomes 720 and then 90, which inserts
		// /dmfd/90_90_70/ at the first match of the regex .com/. A 320 px screen becomes 480,
		// giving 60_60_70.
		int screenWidth=SharePreferenceUtil.getScreenWidth(activity);
		if(screenWidth>720){
			screenWidth=720;
		}
		if(screenWidth<480){
			screenWidth=480;
		}
		int height=screenWidth=screenWidth/8;
		int width=screenWidth;

		if (width > 0 && url!=null) {
			String replaceFirst = ".com/dmfd/"+ width+"_"+height+"_70/";
			url = url.replaceFirst(".com/", replaceFirst);
		}
		return url;
	}

	public List<Subscribe> getData() {
		return subscribes;
	}

	public void setData(List<Subscribe> subscribes) {
		this.subscribes = subscribes;
	}

	/**
	 * Appends into the list object already held, which may be the one the caller passed to the
	 * constructor; if none is held, it adopts the given list itself.
	 */
	public void addData(ArrayList<Subscribe> list) {
		if (subscribes == null) {
			subscribes = list;
		} else {
			subscribes.addAll(list);
		}
	}

    /**
     * Holds the Subscribe captured at bind time and dispatches on the clicked view's id. The row
     * body opens SpecificSubActivity with the Subscribe as the "sub" extra, and the toggle button
     * runs the subscribe flow.
     */
    class MyOnClickListener implements View.OnClickListener {

        private Subscribe sub;
        /**
         * Action code sent to the server: "2" when the entry is currently subscribed
         * (unsubscribe), "1" otherwise. The response listener reads it to know which way to
         * update.
         */
        private String act;
        private Activity activity;
        
        public MyOnClickListener(int position,Activity activity) {
            this.sub=subscribes.get(position);
            this.activity=activity;
        }

        @Override
        public void onClick(View v) {
            if (sub!=null) {
            	int viewId = v.getId();
				if (viewId == R.id.subscribe_list_item) {
                    Intent intent = new Intent(activity, SpecificSubActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("sub", sub);
                    activity.startActivity(intent);
				} else if (viewId == R.id.btn_subscribe) {
					if (!TextUtils.isEmpty(sub.getIsSub())
							&& !"null".equals(sub.getIsSub())) {
						act = "2";
					} else {
						act = "1";
					}
					// A stored Weibo user needs a valid token first; a Qihoo user, or no user at
					// all, goes straight to the request.
					if (SharePreferenceUtil.getUserInfo4wb(activity) != null) {
						checkWeiboTokenBeforeSub();
					} else if (SharePreferenceUtil.getUserInfo4Qihoo(activity) != null) {
						operateSubscribe();
					} else {
						operateSubscribe();
					}
				}
            }
        }

        /**
         * Flips isSub before the request so the button changes at once: empty becomes the domain,
         * and anything else becomes empty. The response listener later sets the final value or
         * flips it back.
         */
        private void operateSubscribe() {
        	if (TextUtils.isEmpty(sub.getIsSub())) {
				sub.setIsSub(sub.getDomain());
			}else{
				sub.setIsSub("");
			}
			notifyDataSetChanged();
			new OperateSubscribeTask(activity, sub.getDomain(), act, listener).exe();
		}
		private void checkWeiboTokenBeforeSub() {
			Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(activity);
			if (accessToken != null && accessToken.isSessionValid()) {
				operateSubscribe();
			} else {
				// Authorization is asynchronous; operateSubscribe runs only from
				// AuthDialogListener.onComplete, once a valid token has been saved.
				mSsoHandler.authorize(new AuthDialogListener(), null);
			}
		}

        class AuthDialogListener implements WeiboAuthListener {

            @Override
            public void onComplete(Bundle values) {
            	// If the token can't be parsed or isn't valid, nothing happens: no request is sent
            	// and no toast is shown.
            	Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
                if (accessToken != null && accessToken.isSessionValid()) {
                    SharePreferenceUtil.saveAccessToken4wb(activity, accessToken.getToken(), accessToken.getExpiresTime(), accessToken.getUid());
                    operateSubscribe();

                }
            }

            @Override
            public void onCancel() {
            	ToastHelper.getInstance(activity).toast(R.string.login_cancel );
            }

            @Override
            public void onWeiboException(WeiboException e) {
            	ToastHelper.getInstance(activity).toast(R.string.login_err);
            }

        }
		
		/**
		 * Results are handled through a Handler created on the thread that calls onNetRequest, so
		 * that thread must have a Looper. The 250 ms delay postpones the flag and UI update.
		 */
		UriUtil.OnNetRequestListener<Result<ArrayList<News>>> listener = new UriUtil.OnNetRequestListener<Result<ArrayList<News>>>() {
			
			@Override
			public void onNetRequest(final Result<ArrayList<News>> res) {
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						// Status 0 means success. For act "2" the flag is cleared and the domain
						// is removed from the stored subscribed list. Otherwise the flag is set
						// and an entry is stored with the first returned news item's title and
						// publish time, or with empty strings when no news came back.
						if (res != null && res.getStatus() == 0) {
							if ("2".equals(act)) {
								sub.setIsSub("");
								BaseUtil.removeFromMySubscribed(activity, sub.getDomain());
								ToastHelper.getInstance(activity).toast(R.string.sub_cancel);
	                            if (subStateListener != null) {
		                            subStateListener.onSubStateChanged(STATE_UNSUBED);
								}
							} else {
								sub.setIsSub(sub.getDomain());
								String lastnewstitle = "";
                                String lastnewspubtime ="";
								if (res.getData() != null && ((ArrayList)res.getData()).size()>0) {
									lastnewstitle = (( ArrayList<News>)res.getData()).get(0).getT();
				                    lastnewspubtime= (( ArrayList<News>)res.getData()).get(0).getP();
								}
								BaseUtil.addToMySubscribed(activity, SubscribeFragment.subscribeToSubscribed(sub,lastnewstitle,lastnewspubtime));
								ToastHelper.getInstance(activity).toast(R.string.sub_succ);
	                            if (subStateListener != null) {
		                            subStateListener.onSubStateChanged(STATE_SUBED);
								}
							}
							notifyDataSetChanged();
						} else if (res != null && res.getStatus() == 103) {
							BaseUtil.goLoginActivity(activity);
						} else {
							// Any other result, including null, undoes the immediate flip made in
							// operateSubscribe.
							if (TextUtils.isEmpty(sub.getIsSub())) {
								sub.setIsSub(sub.getDomain());
							}else{
								sub.setIsSub("");
							}
							ToastHelper.getInstance(activity).toast(R.string.net_err);
						}
						notifyDataSetChanged();
					}
				};
				handler.postDelayed(r, 250);
			}
		};
    }

	/**
	 * Optional; it receives STATE_SUBED or STATE_UNSUBED only after a successful request.
	 */
	private OnSubStateChangedListener subStateListener;
    
	public interface OnSubStateChangedListener {
		void onSubStateChanged(int state);
	}
	
	public void setOnSubStateChangedListener(OnSubStateChangedListener subStateListener) {
		this.subStateListener = subStateListener;
	}
}
