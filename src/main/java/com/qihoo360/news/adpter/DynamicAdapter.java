/*
 * Feeds a list with a user's activity records, drawing each Dynamic in one of three row layouts
 * chosen by its fp value, plus a footer row at the end while more pages remain. getView picks the
 * layout through getItemViewType, inflates a row with its holder or reuses one, then fills the
 * shared header before the body for that type. After setUser has registered the viewer, rows whose
 * tp and uid match that viewer show the viewer's own avatar or nickname instead of the stored
 * ones. Tapping a row opens a news page, an atlas or a subscription screen, while like and comment
 * taps go to the OnDynamicLick callback given to the constructor.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificSubActivity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.User;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	/**
	 * -1 means no viewer is set, and getMyUid only recognises the values 1 and 4, so any other
	 * value turns off the avatar and nickname overrides.
	 */
	private int myTp = -1;
	private User user;
	private LoginUser loginUser;
	private ImageLoad imageLoad;
	private LayoutInflater inflater;
	private List<Dynamic> dynamics;
	private Bitmap loadingImage;
	private OnDynamicLick onDynamicLick;
	private View footer;
	private Activity context;
	/**
	 * True by default, so the footer row shows from the first page until setHasMore(false) is
	 * called.
	 */
	private boolean hasMore = true;

	public DynamicAdapter(List<Dynamic> dynamics, Activity context,
			OnDynamicLick onDynamicLick, View footer) {
		this.dynamics = dynamics;
		this.context = context;
		this.onDynamicLick = onDynamicLick;
		this.footer = footer;
		imageLoad = ImageLoad.getInstence();
		// Decoded once and shared by every row as the placeholder while a remote image loads.
		loadingImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_zhanwei);
		inflater = LayoutInflater.from(context);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * Only rows bound after this call use the new viewer, so visible rows need
	 * notifyDataSetChanged to pick it up.
	 */
	public void setUser(int tp, User user, LoginUser loginUser) {
		this.myTp = tp;
		this.user = user;
		this.loginUser = loginUser;
	}

	public void setDynamics(List<Dynamic> dynamics) {
		this.dynamics = dynamics;
	}

	/**
	 * Returns the pos value of the last record, or null when the list is null or empty.
	 */
	public String getLastDynamicPos() {
		return dynamics != null && dynamics.size() > 0 ? dynamics.get(
				dynamics.size() - 1).getPos() : null;
	}
	
	public List<Dynamic> getDynamics(){
		return dynamics;
	}

	/**
	 * Appends to the current list object, so a non-null list must have been supplied by the
	 * constructor or setDynamics, which is not the case after clearDynamics.
	 */
	public void addDynamics(List<Dynamic> dynamics) {
		this.dynamics.addAll(dynamics);
	}

	@Override
	public int getCount() {
		// One extra slot is added for the footer only when there is at least one record and
		// hasMore is set. For example, 10 records with hasMore give 11, and an empty list gives 0,
		// so the footer never shows alone.
		int count = 0;
		if (dynamics != null) {
			count = dynamics.size();
			if (count > 0 && hasMore)
				count++;
		}
		return count;
	}

	public Object getItem(int position) {
		return dynamics.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Types 0 to 2 are the comment, collection and subscribe layouts and 3 is the footer. The list
	 * only hands a recycled convertView back to rows of the same type.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	public int getItemViewType(int position) {
		// A position equal to the list size is the extra footer slot added by getCount.
		if (position >= dynamics.size()) {
			return 3;
		}
		// fp values 0 and 1, and any value not listed, use the comment layout.
		switch (dynamics.get(position).getFp()) {
		case 0:
			return 0;
		case 1:
			return 0;
		case 2:
			return 1;
		case 3:
			return 2;
		}
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			// 如果是评论
			convertView = getCommentDynamicView(position, convertView, parent);
			break;
		case 1:
			convertView = getCollectionDynamicView(position, convertView,
					parent);
			break;
		case 2:
			convertView = getsubscribeDynamicView(position, convertView,
					parent);
			break;
		case 3:
			// The footer is returned as is, without a click listener. Returning here also keeps
			// dynamics.get from being called with the out-of-range footer position.
			return footer;
		}
		Dynamic dynamic = dynamics.get(position);
		// A new listener is attached on every bind so that a recycled row opens the record it
		// shows now, not the one it was first built for.
		convertView.setOnClickListener(new OnConvertViewClickListener(dynamic));
		return convertView;
	}

	// 获取订阅动态容器
	private View getsubscribeDynamicView(int position, View convertView,
			ViewGroup parent) {
		// A holder is made only when the row is inflated. A reused row carries its holder in its
		// tag, and since view types keep layouts apart, the tag always matches this layout.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_personal_center_listview_item_subscribe,
					null);
			SubscribeHolder subscribe = new SubscribeHolder();
			subscribe.head = initHeadView(convertView);
			subscribe.image_view_subscribe = (ImageView) convertView
					.findViewById(R.id.image_view_subscribe);
			subscribe.text_view_subscribe_title = (TextView) convertView
					.findViewById(R.id.text_view_subscribe_title);
			subscribe.text_view_subscribe_content = (TextView) convertView
					.findViewById(R.id.text_view_subscribe_content);
			convertView.setTag(subscribe);
		}
		SubscribeHolder subscribe = (SubscribeHolder) convertView.getTag();
		initSubscribeData(subscribe, dynamics.get(position));
		return convertView;
	}

	// 获取收藏动态容器
	private View getCollectionDynamicView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_personal_center_listview_item_collection,
					null);
			CollectionHolder collection = new CollectionHolder();
			collection.head = initHeadView(convertView);
			collection.text_view_item_content = (TextView) convertView
					.findViewById(R.id.text_view_item_content);
			collection.text_view_comment_count = (TextView) convertView
					.findViewById(R.id.text_view_comment_count);
			collection.text_view_from = (TextView) convertView
					.findViewById(R.id.text_view_from);
			collection.image_view_news_rank = (ImageView) convertView
					.findViewById(R.id.image_view_news_rank);
			convertView.setTag(collection);
		}
		CollectionHolder collection = (CollectionHolder) convertView.getTag();
		initCollectionData(collection, dynamics.get(position));
		return convertView;
	}

	// 获取评论动态容器
	private View getCommentDynamicView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_personal_center_listview_item_comment, null);
			CommentHolder comment = new CommentHolder();
			comment.head = initHeadView(convertView);
			comment.text_view_item_content = (TextView) convertView
					.findViewById(R.id.text_view_item_content);
			comment.text_view_comment_count = (TextView) convertView
					.findViewById(R.id.text_view_comment_count);
			comment.text_view_from = (TextView) convertView
					.findViewById(R.id.text_view_from);
			comment.text_view_item_comment = (TextView) convertView
					.findViewById(R.id.text_view_item_comment);
			comment.image_view_news_rank = (ImageView) convertView
					.findViewById(R.id.image_view_news_rank);
			convertView.setTag(comment);
		}
		CommentHolder comment = (CommentHolder) convertView.getTag();
		initCommentData(comment, dynamics.get(position));
		return convertView;
	}

	private HeadHolder initHeadView(View inflate) {
		HeadHolder head = new HeadHolder();
		head.text_view_item_name = (TextView) inflate
				.findViewById(R.id.text_view_item_name);
		head.image_view_item_comment = inflate
				.findViewById(R.id.image_view_item_comment);
		head.text_view_item_zan = (TextView) inflate
				.findViewById(R.id.button_item_zan);
		head.img_item_head = (ImageView) inflate
				.findViewById(R.id.img_item_head);
		head.text_view_item_date = (TextView) inflate
				.findViewById(R.id.text_view_item_date);
		head.text_view_item_time = (TextView) inflate
				.findViewById(R.id.text_view_item_time);
		head.dowhat = (TextView) inflate.findViewById(R.id.dowhat);
		return head;
	}

	private void initSubscribeData(SubscribeHolder subscribe, Dynamic dynamic) {
		initHeadData(subscribe.head, dynamic);
		// With no subscription the text is blanked so a recycled row does not keep the previous
		// record's text, and the logo falls back to a background resource.
		if (dynamic.getSubscribe() == null) {
			subscribe.text_view_subscribe_title.setText("");
			subscribe.text_view_subscribe_content.setText("");
			subscribe.image_view_subscribe
					.setBackgroundResource(R.drawable.subscribe_logo);
		} else {
			subscribe.text_view_subscribe_title.setText(dynamic.getSubscribe()
					.getName());
			subscribe.text_view_subscribe_content.setText(dynamic
					.getSubscribe().getSubnum() + "人订阅");
			// The logo URL is set as the view's tag and the placeholder is shown before the load
			// is started.
			subscribe.image_view_subscribe.setTag(dynamic.getSubscribe()
					.getLogo());
			subscribe.image_view_subscribe.setImageBitmap(loadingImage);
			subscribe.image_view_subscribe
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageLoad.loadBitmap(context, dynamic.getSubscribe().getLogo(),
					new ImageCallback(subscribe.image_view_subscribe), 1, true);
		}
	}

	private void initCollectionData(CollectionHolder collection,
			Dynamic dynamic) {
		initHeadData(collection.head, dynamic);
		if (dynamic.getNews() != null) {
			// Comment count is turned into text by appending an empty string.
			collection.text_view_comment_count.setText(dynamic.getNews()
					.getCmt_cnt() + "");
			collection.text_view_from.setText(dynamic.getNews().getSrc());
			collection.text_view_item_content.setText(dynamic.getNews()
					.getTitle());
			// The thumbnail is made visible again when a URL exists, because a recycled row may
			// have hidden it for an earlier record.
			if (!TextUtils.isEmpty(dynamic.getNews().getImgurl())) {
				collection.image_view_news_rank.setVisibility(View.VISIBLE);
				collection.image_view_news_rank.setImageBitmap(loadingImage);
				collection.image_view_news_rank
						.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				collection.image_view_news_rank.setTag(dynamic.getNews()
						.getImgurl());
				imageLoad.loadBitmap(context, dynamic.getNews().getImgurl(),
						new ImageCallback(collection.image_view_news_rank), 1,
						true);
			} else {
				collection.image_view_news_rank.setVisibility(View.GONE);
			}
		}
	}

	private void initCommentData(CommentHolder comment, Dynamic dynamic) {
		initHeadData(comment.head, dynamic);
		if (dynamic.getNews() != null) {
			comment.text_view_comment_count.setText(dynamic.getNews()
					.getCmt_cnt() + "");
			comment.text_view_from.setText(dynamic.getNews().getSrc());
			comment.text_view_item_content.setText(dynamic.getNews()
					.getTitle());
			// Cleared instead of left alone so a reused row does not show another record's
			// comment.
			if (!TextUtils.isEmpty(dynamic.getContent()))
				comment.text_view_item_comment.setText(dynamic.getContent());
			else
				comment.text_view_item_comment.setText("");
			if (!TextUtils.isEmpty(dynamic.getNews().getImgurl())) {
				comment.image_view_news_rank.setVisibility(View.VISIBLE);
				comment.image_view_news_rank.setImageBitmap(loadingImage);
				comment.image_view_news_rank
						.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				comment.image_view_news_rank.setTag(dynamic.getNews()
						.getImgurl());
				imageLoad.loadBitmap(context, dynamic.getNews().getImgurl(),
						new ImageCallback(comment.image_view_news_rank), 1,
						true);
			} else {
				comment.image_view_news_rank.setVisibility(View.GONE);
			}
		}
	}

	private void initHeadData(HeadHolder head, final Dynamic dynamic) {
		// Both listeners are bound again on every bind because the captured dynamic must be this
		// row's current record.
		head.text_view_item_zan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onDynamicLick.onZanClick(dynamic, (TextView) v); }
		});
		head.image_view_item_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onDynamicLick.onCommentClick(dynamic); }
		});
		// Chars 5 to 10 and 11 to 16 are taken, so a value shaped like yyyy-MM-dd HH:mm:ss gives
		// MM-dd and HH:mm. Values shorter than 16 chars leave both fields untouched.
		if (!TextUtils.isEmpty(dynamic.getPdate())
				&& dynamic.getPdate().length() >= 16) {
			head.text_view_item_date.setText(dynamic.getPdate().substring(5, 10));
			head.text_view_item_time.setText(dynamic.getPdate().substring(11, 16));
		}
		// Reset to the default avatar first so a recycled row does not keep the previous record's
		// picture while the new one loads.
		head.img_item_head.setImageResource(R.drawable.avatar_zhanwei);
		if (!TextUtils.isEmpty(dynamic.getHead())) {
			String photoUrl = dynamic.getHead();
			// When the record belongs to the registered viewer, the viewer's own photo URL
			// replaces the stored head URL.
			String myPhoto=getMyPhoto(dynamic);
			if(myPhoto!=null){
				photoUrl=myPhoto;
			}
			head.img_item_head.setTag(photoUrl);
			imageLoad.loadBitmap(context, photoUrl, new ImageCallback(
					head.img_item_head), 1, true,true);
		}
		// fp 0 and any value other than 1 to 3 leave the action text empty.
		String what = "";
		if (dynamic.getFp() == 1) {
			what = " 评论了";
		}
		if (dynamic.getFp() == 2) {
			what = " 收藏了";
		}
		if (dynamic.getFp() == 3) {
			what = " 订阅了";
		}
		head.dowhat.setText(what);
		// The name is set only when the record has one. A non-empty viewer nickname is shown
		// first, otherwise the record's own name.
		if (!TextUtils.isEmpty(dynamic.getName())){
			String myNickName=getMyNickName(dynamic);
			if(!TextUtils.isEmpty(myNickName)){
				head.text_view_item_name.setText(myNickName);
			}else{
				head.text_view_item_name.setText(dynamic.getName());
			}
		}
	}

	private String getMyPhoto(Dynamic dynamic){
		String photo=null;
		// A match needs myTp set, equal to the record's tp, and a uid equal to the viewer's id.
		// Because getMyUid returns null unless myTp is 1 or 4, only those two can match: 1 takes
		// the User's large avatar and 4 takes the LoginUser head picture.
		if(myTp!=-1&&myTp==dynamic.getTp()){
			String uid=getMyUid();
			if(uid!=null){
				if(dynamic.getUid()!=null&&uid.equals(dynamic.getUid())){
					photo=(myTp==1?user.getAvatar_large():loginUser.getHead_pic());
				}
			}
		}
		return photo;
	}
	
	private String getMyNickName(Dynamic dynamic){
		String nickName=null;
		if(myTp!=-1&&myTp==dynamic.getTp()){
			String uid=getMyUid();
			if(uid!=null){
				if(dynamic.getUid()!=null&&uid.equals(dynamic.getUid())){
					// For myTp 1 the result is null, so the caller falls back to the record's
					// name, and only myTp 4 yields the LoginUser nickname.
					nickName=(myTp!=1?loginUser.getNickname():null);
				}
			}
		}
		return nickName;
	}
	
	/**
	 * myTp 1 turns the User's numeric id into a string and 4 uses the LoginUser qid. Any other
	 * value, or a missing matching object, gives null, which turns off both overrides.
	 */
	private String getMyUid(){
		String uid=null;
		if(myTp==1&&user!=null){
			uid=String.valueOf(user.getId());
		}else if(myTp==4&&loginUser!=null){
			uid=loginUser.getQid();
		}
		return uid;
	}
	
	/**
	 * muti_img "1" opens the atlas. Otherwise a U value containing the fixed API host prefix opens
	 * the topic web page with from set to toutiao, and anything else opens the generic web page.
	 * Read type is set to 1 and the list refreshed before launch, and request code 9 routes the
	 * result back to the host activity.
	 */
	private void goActivity(Activity activity, News news) {
		Intent intent;
		String muti_img = news.getMuti_img();
		if ("1".equals(muti_img)) {
			intent = new Intent(activity, AtlasActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("news", news);
		} else if (!TextUtils.isEmpty(news.getU())&&news.getU().contains("http://mtjapi.news.so.com")) {
			intent = new Intent(activity, SpecificTopicWebActivity.class);
			intent.putExtra("news", news);
			intent.putExtra("from", "toutiao");
		} else {
			intent = new Intent(activity, News_Web_Activity.class);
			intent.putExtra("news", news);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		news.setReadType(1);
		notifyDataSetChanged();
		activity.startActivityForResult(intent, 9);
	}

	/**
	 * Opens the subscription screen with the Subscribe object passed under the "sub" extra.
	 */
	private void goSubscribeActivity(Activity activity, Subscribe sub) {
		activity.startActivity(new Intent(activity, SpecificSubActivity.class)
				.putExtra("sub", sub).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * After this, getCount returns 0, but setDynamics must supply a list again before addDynamics
	 * or getView can use it.
	 */
	public void clearDynamics() {
		dynamics = null;
	}

	class OnConvertViewClickListener implements View.OnClickListener {
		Dynamic dynamic;

		public OnConvertViewClickListener(Dynamic dynamic) {
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			// fp 3 opens the subscription screen. Every other row opens a page only when the
			// record holds a news object that itself holds a nested News.
			if (dynamic.getFp() == 3) {
				goSubscribeActivity(context, dynamic.getSubscribe());
			} else {
				if (dynamic != null && dynamic.getNews() != null
						&& dynamic.getNews().getNews() != null) {
					goActivity(context, dynamic.getNews().getNews());
				}
			}
		}
	}

	/**
	 * Supplied by the host. onZanClick gets the tapped TextView so the host can update what it
	 * shows.
	 */
	public interface OnDynamicLick {
		public void onZanClick(Dynamic dynamic, TextView clickView);

		public void onCommentClick(Dynamic dynamic);
	}

	/**
	 * References to the header views shared by all three row layouts, so each row's header is
	 * filled through one path.
	 */
	private static class HeadHolder {
		View image_view_item_comment;
		TextView text_view_item_name;
		TextView text_view_item_zan;
		ImageView img_item_head;
		TextView text_view_item_date;
		TextView text_view_item_time;
		TextView dowhat;
	}

	/**
	 * Each row holder caches its views in the row's tag, so findViewById runs only once per
	 * inflated row.
	 */
	private static class CommentHolder {
		HeadHolder head;
		TextView text_view_item_content;
		TextView text_view_comment_count;
		TextView text_view_from;
		TextView text_view_item_comment;
		ImageView image_view_news_rank;
	}

	private static class CollectionHolder {
		HeadHolder head;
		TextView text_view_item_content;
		TextView text_view_comment_count;
		TextView text_view_from;
		ImageView image_view_news_rank;
	}

	private static class SubscribeHolder {
		HeadHolder head;
		ImageView image_view_subscribe;
		TextView text_view_subscribe_title;
		TextView text_view_subscribe_content;
	}
}
