/*
 * Feeds a list of news items to a pinned-section pull-to-refresh list, inserting a synthetic
 * "time" header item before each run of items whose formatted publish time differs from the
 * previous one. Every change to the list goes through reSetData, which rebuilds news_list with
 * those headers and records their indices in sectionPositions; the pinned-header callbacks answer
 * from that index list. getView asks getItemViewType for one of five row kinds and delegates to a
 * builder that reuses or inflates a layout and loads thumbnails through ImageLoad. Row and dislike
 * clicks go to MyOnClickListener, which opens a detail screen or removes the item from the list
 * and the local database.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.Dislike_Task;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PinnedSectionPullRefreshListView;
import com.qihoo360.news.widget.Pull_Refresh_ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends BaseAdapter implements PinnedSectionPullRefreshListView.PinnedSectionListAdapter{
	
	private List<News> news_list;
	private Activity activity;
	private ImageLoad imageLoad;
	private Channel channel;
	/**
	 * Matches the header row type returned by getItemViewType, so isItemViewTypePinned pins
	 * exactly the inserted time headers.
	 */
	private final int SECTION = 3;
	/**
	 * Ascending indices of the header items inside news_list, appended in order by reSetData; the
	 * section lookups below rely on that order.
	 */
	private ArrayList<Integer> sectionPositions;
	/**
	 * Width-to-height ratios used by getMatchUrl: 1.8 for the wide first-row image, 1.35 for list
	 * thumbnails.
	 */
	private float bigImageRatio = 1.8f;
	private float smallImageRatio = 1.35f;
	/**
	 * Refreshed by setNetState on every getItemViewType call; false only on a mobile network with
	 * the no-images-on-mobile preference set.
	 */
	private boolean isLoadImage;
	private boolean isNetTypeMobile;
	private boolean is2G3GnoImage;
	/**
	 * Decoded once and shown as the placeholder in one- and three-image rows until the real bitmap
	 * arrives.
	 */
	private Bitmap loadingImage;
	
	public NewsListAdapter(Activity activity, List<News> news_list){
		channel = BaseUtil.getHeadChannel();
		imageLoad = ImageLoad.getInstence();
		sectionPositions = new ArrayList<Integer>();
		this.activity = activity;
		this.news_list = news_list;
		// reSetData builds a fresh list, so the list passed in is not the one the adapter keeps
		// afterwards.
		reSetData();
		loadingImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_zhanwei);
	}
	
	private void setNetState(Activity activity){
		isNetTypeMobile = BaseUtil.isNetTypeMobile(activity);
		is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(activity);
		isLoadImage = !(isNetTypeMobile && is2G3GnoImage);
	}
	
	@Override
	public int getCount(){
		return news_list != null ? news_list.size() : 0;
	}
	
	/**
	 * Counts real news items by subtracting the header count; the clamp at zero covers clear(),
	 * which nulls the list but leaves sectionPositions filled.
	 */
	public int getItemCount(){
		int c = getCount();
		if(sectionPositions != null){
			int d = sectionPositions.size();
			c -= d;
		}
		if(c < 0){
			c = 0;
		}
		return c;
	}

	@Override
	public Object getItem(int position){
		return news_list.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		// Reads the network type and preference here so that the builders called right after from
		// getView see current values.
		setNetState(activity);
		int IS_TYPE0 = 0;
		int IS_TYPE1 = 1;
		int IS_TYPE2 = 2;
		int IS_HOT = 3;
		int IS_BIGIMAGE = 4;
		int viewType = IS_TYPE0;
		if(news_list != null && news_list.size() > position){
			News news = news_list.get(position);
			if(news != null){
				String tag = news.getTag();
				if("time".equals(tag)){
					return IS_HOT;
				}
				String imageUrls = news.getI();
				if(TextUtils.isEmpty(imageUrls)){
					viewType = IS_TYPE0;
				}else{
					// Split takes a regular expression, so the pipe is escaped; a string of only
					// pipes yields an empty array and stays type 0.
					String [] urls = imageUrls.split("\\|");
					if(urls != null && urls.length != 0){
						int len = urls.length;
						if(len >= 1 && len <= 2){
							viewType = IS_TYPE1;
						}else if(len >= 3){
							viewType = IS_TYPE2;
						}
						if(position == 0){
							viewType = IS_BIGIMAGE;
						}
					}else{
						viewType = IS_TYPE0;
					}
				}
			}
			if(!isLoadImage){
				viewType = IS_TYPE0;
			}
			if(!is2G3GnoImage && isNetTypeMobile && viewType == IS_TYPE2){
				viewType = IS_TYPE1;
			}
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount(){
		// Must cover the five values 0 to 4 that getItemViewType can return.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The type is computed again here rather than trusted from the list view, and it also
		// refreshes the network flags.
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			convertView = getNoImageItem(position, convertView, parent, viewType);
			break;
		case 1:
			convertView = getOneImageItem(position, convertView, parent, viewType);
			break;
		case 2:
			convertView = getThreeImageItem(position, convertView, parent, viewType);
			break;
		case 3:
			convertView = getPinnedItem(position, convertView, parent, viewType);
			break;
		case 4:
			convertView = getBigImageItem(position, convertView, parent, viewType);
			break;
		default:
			convertView = getNoImageItem(position, convertView, parent, viewType);
			break;
		}
		return convertView;
	}
	
	private View getBigImageItem(int position, View convertView, ViewGroup parent, int viewType){
		final ViewHolder holder;
		// A recycled view is only reused when its holder was built for the same row type;
		// otherwise the matching layout is inflated anew.
		if(convertView == null || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).viewType != viewType){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.hotnews_list_item0, null);
			holder.viewType = viewType;
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.image0 = (ImageView) convertView.findViewById(R.id.news_img0);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image0.setScaleType(ScaleType.CENTER_INSIDE);
		// Reset to the placeholder first so a recycled view never briefly shows the previous
		// item's picture.
		holder.image0.setImageResource(R.drawable.image_zhanwei);
		
		News news = news_list.get(position);
		String imageUrls = news.getI();
		if(!TextUtils.isEmpty(imageUrls)){
			String [] urls = imageUrls.split("\\|");
			if(urls != null && urls.length > 0){
				String url = urls[0];
				// Type 0 sizes the url for the wide first-row image, honouring any size hint in
				// the url.
				url = getMatchUrl(url, 0);
				// The view is tagged with its url before loading starts.
				holder.image0.setTag(url);
				imageLoad.loadBitmap(activity, url, new ImageCallback(holder.image0), 0, isLoadImage);
			}
			
		}
		String title = news.getT();
		holder.title.setText(title);
		
		convertView.setOnClickListener(new MyOnClickListener(position));
		
		return convertView;
	}
	
	private View getPinnedItem(int position, View convertView, ViewGroup parent, int viewType){
		final ViewHolder holder;
		if(convertView == null || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).viewType != viewType){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_list_pinned_item, null);
			holder.viewType = viewType;
			holder.news_source = (TextView) convertView.findViewById(R.id.time_difference);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		News news = news_list.get(position);
		String timeString = news.getP();
		String time = BaseUtil.formatToFormatTimeForPinned(timeString);
		holder.time.setText(time);
		
		long timestamp = BaseUtil.parseTime(timeString);
		// Pattern "D" is the day of the year, so the difference between today and the publish day
		// picks the label: 0 gives today, 1 gives yesterday, anything else leaves it blank.
		// Example: published on day 120, now day 121, gives 1 and the yesterday label.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("D", Locale.getDefault());
		String d1 = simpleDateFormat.format(timestamp);
		String d2 = simpleDateFormat.format(System.currentTimeMillis());
		String text = "";
		switch (((Integer.valueOf(d2).intValue() - Integer.valueOf(d1).intValue()) % 365)) {
		case 0:
			text = "今天";
			break;
		case 1:
			text = "昨天";
			break;
		default:
			break;
		}
		holder.news_source.setText(text);
		return convertView;
	}
	
	private View getNoImageItem(int position, View convertView, ViewGroup parent, int viewType){
		final ViewHolder holder;
		if(convertView == null || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).viewType != viewType){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_list_item0, null);
			holder.viewType = viewType;
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
			holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.local = (TextView) convertView.findViewById(R.id.news_local);
			holder.label = (ImageView) convertView.findViewById(R.id.label);
			holder.dislike = (ImageButton) convertView.findViewById(R.id.news_dislike);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		setBasicData(position, convertView, parent, holder);
		return convertView;
	}
	
	private View getOneImageItem(int position, View convertView, ViewGroup parent, int viewType){
		final ViewHolder holder;
		if(convertView == null || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).viewType != viewType){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_list_item1, null);
			holder.viewType = viewType;
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.image0 = (ImageView) convertView.findViewById(R.id.news_img0);
			holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
			holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.local = (TextView) convertView.findViewById(R.id.news_local);
			holder.label = (ImageView) convertView.findViewById(R.id.label);
			holder.dislike = (ImageButton) convertView.findViewById(R.id.news_dislike);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image0.setScaleType(ScaleType.CENTER_INSIDE);
		// Placeholder reset for recycling, as in the big-image row.
		holder.image0.setImageBitmap(loadingImage);
		News news = news_list.get(position);
		String imageUrls = news.getI();
		if(!TextUtils.isEmpty(imageUrls)){
			String [] urls = imageUrls.split("\\|");
			if(urls != null && urls.length > 0){
				String url = urls[0];
				boolean loadImage = true;
				boolean netTypeMobile = BaseUtil.isNetTypeMobile(activity);
				boolean noImageOnMobile = SharePreferenceUtil.is2G3GnoImage(activity);
				// Same rule as isLoadImage: load unless on mobile with the no-images preference
				// set.
				loadImage = netTypeMobile ? (!noImageOnMobile) : true;
				url = getMatchUrl(url);
				imageLoad.loadBitmap(activity, url, new ImageCallback(holder.image0), 1, loadImage);
			}
			
		}
		setBasicData(position, convertView, parent, holder);
		return convertView;
	}
	
	private View getThreeImageItem(int position, View convertView, ViewGroup parent, int viewType){
		final ViewHolder holder;
		if(convertView == null || convertView.getTag() == null || ((ViewHolder)convertView.getTag()).viewType != viewType){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_list_item3, null);
			holder.viewType = viewType;
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.image1 = (ImageView) convertView.findViewById(R.id.news_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.news_img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.news_img3);
			holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
			holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
			holder.time = (TextView) convertView.findViewById(R.id.news_time);
			holder.local = (TextView) convertView.findViewById(R.id.news_local);
			holder.label = (ImageView) convertView.findViewById(R.id.label);
			holder.dislike = (ImageButton) convertView.findViewById(R.id.news_dislike);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		News news = news_list.get(position);
		String imageUrls = news.getI();
		holder.image1.setScaleType(ScaleType.CENTER_INSIDE);
		holder.image1.setImageBitmap(loadingImage);
		holder.image2.setScaleType(ScaleType.CENTER_INSIDE);
		holder.image2.setImageBitmap(loadingImage);
		holder.image3.setScaleType(ScaleType.CENTER_INSIDE);
		holder.image3.setImageBitmap(loadingImage);
		if(!TextUtils.isEmpty(imageUrls)){
			String [] urls = imageUrls.split("\\|");
			// Fewer than three urls leaves all three placeholders showing.
			if(urls != null && urls.length >= 3){
				String url0 = urls[0];
				url0 = getMatchUrl(url0);
				String url1 = urls[1];
				url1 = getMatchUrl(url1);
				String url2 = urls[2];
				url2 = getMatchUrl(url2);
				boolean loadImage = true;
				boolean netTypeMobile = BaseUtil.isNetTypeMobile(activity);
				boolean noImageOnMobile = SharePreferenceUtil.is2G3GnoImage(activity);
				loadImage = netTypeMobile ? (!noImageOnMobile) : true;
				imageLoad.loadBitmap(activity, url0, new ImageCallback(holder.image1), 1, loadImage);
				imageLoad.loadBitmap(activity, url1, new ImageCallback(holder.image2), 1, loadImage);
				imageLoad.loadBitmap(activity, url2, new ImageCallback(holder.image3), 1, loadImage);
			}
		}
		setBasicData(position, convertView, parent, holder);
		return convertView;
	}
	
	/**
	 * Fills the text parts shared by the no-image, one-image and three-image rows and installs
	 * both click listeners.
	 */
	private void setBasicData(int position, View convertView, ViewGroup parent, ViewHolder holder){
		News news = news_list.get(position);
		final int image_hot_res = R.drawable.image_hot;
		final int image_jian_res = R.drawable.image_jian;
		final int topic_res = R.drawable.icon_zhuanti;
		final int ori_res = R.drawable.icon_yuanchuang;
		final int mult_img_res = R.drawable.icon_images_sign;
		
		String local = news.getLocal();
		// The literal text "null" is treated like a missing location and hides the view.
		if(TextUtils.isEmpty(local) || "null".equals(local)){
			holder.local.setText(null);
			holder.local.setVisibility(View.GONE);
		}else{
			holder.local.setText(local);
			holder.local.setVisibility(View.VISIBLE);
		}
		String cmt_cnt = news.getCmt_cnt();
		if(!TextUtils.isEmpty(cmt_cnt)){
			holder.cmt_cnt.setVisibility(View.VISIBLE);
			holder.cmt_cnt.setText(cmt_cnt);
		}else{
			// INVISIBLE rather than GONE keeps the space of the comment count, so the row layout
			// does not shift.
			holder.cmt_cnt.setVisibility(View.INVISIBLE);
		}
		String title = news.getT();
		holder.title.setText(title);
		
		String labelType = news.getA();
		int labelIconRes = 0;
		// Label code "g" shows the hot icon, "l" the other icon; any other value clears a label
		// left on a recycled view.
		if("g".equals(labelType)){
			labelIconRes = image_hot_res;
			holder.label.setImageResource(labelIconRes);
		}else if("l".equals(labelType)){
			labelIconRes = image_jian_res;
			holder.label.setImageResource(labelIconRes);
		}else{
			holder.label.setImageBitmap(null);
		}
		
		String topic = news.getTopic();
		// Each flag prefixes the raw title with a placeholder word whose length matches the span
		// end (5 for "topic ", 3 for "ori ", 8 for "muti_img "), then draws an icon over that
		// word. Every block rebuilds from the raw title, so when several flags are set only the
		// last one's icon remains: muti_img over ori over topic.
		if("1".equals(topic)){
			holder.title.setText("topic "+title);
			CharSequence text = holder.title.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			Drawable drawable = activity.getResources().getDrawable(topic_res);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			style.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.title.setText(style);
		}
		
		String ori = news.getOri();
		if("1".equals(ori)){
			holder.title.setText("ori "+title);
			CharSequence text = holder.title.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			Drawable drawable = activity.getResources().getDrawable(ori_res);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			style.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.title.setText(style);
		}
		
		String muti_img = news.getMuti_img();
		if("1".equals(muti_img)){
			holder.title.setText("muti_img "+title);
			CharSequence text = holder.title.getText();
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			Drawable drawable = activity.getResources().getDrawable(mult_img_res);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			style.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.title.setText(style);
		}

		String source = news.getF();
		holder.news_source.setText(source);
		String time = news.getP();
		holder.time.setText(BaseUtil.formatTime(time));
		
		int readType = news.getReadType();
		// Any nonzero read type shows the title in its selected state; onClick sets it to 1 when
		// an item is opened.
		if(readType == 0){
			holder.title.setSelected(false);
		}else{
			holder.title.setSelected(true);
		}
		
		// The dislike button gets the listener that knows the row view, holder and parent, which
		// showDislikeWindow and the removal animation need; the row itself only needs the
		// position.
		holder.dislike.setOnClickListener(new MyOnClickListener(position, convertView, holder, parent));
		convertView.setOnClickListener(new MyOnClickListener(position));
	}
	
	/**
	 * Puts the new items in front: the old list, headers included, is appended to the caller's
	 * list, which is modified and then becomes the source for reSetData. Old headers are dropped
	 * and regenerated there. A null argument is ignored.
	 */
	public void setData(List<News> news_list){
		if(news_list != null){
			if(this.news_list == null){
				this.news_list = news_list;
			}else{
				news_list.addAll(this.news_list);
				this.news_list = news_list;
			}
			reSetData();
		}
	}
	
	/**
	 * Appends to the end. When a list already exists the argument must be non-null, because addAll
	 * is called on it directly.
	 */
	public void addData(List<News> news_list){
		if(this.news_list == null){
			this.news_list = news_list;
		}else{
			this.news_list.addAll(news_list);
		}
		reSetData();
	}
	
	public void updateData(News news){
		if(news_list != null && news_list.size() > 0){
			if(news != null){
				int size = news_list.size();
				int location = -1;
				// The loop does not stop at a match, so when several items share the id the last
				// one is replaced.
				for(int i = 0; i < size; i ++){
					News n = news_list.get(i);
					String nId = n.getId();
					if(nId != null && nId.equals(news.getId())){
						location = i;
					}
				}
				if(location >= 0){
					news_list.set(location, news);
				}
			}
		}
		reSetData();
	}
	
	/**
	 * Only nulls the list; sectionPositions keeps its old entries until the next reSetData.
	 */
	public void clear(){
		news_list = null;
	}
	
	/**
	 * Rebuilds the list from scratch: existing headers are skipped, and a new header carrying the
	 * item's publish time is inserted whenever the formatted pinned time is non-empty and differs
	 * from the last one seen. Example: items formatted A, A, B give [header A, item, item, header
	 * B, item] and sectionPositions [0, 3]. Every header is immediately followed by a news item.
	 */
	private void reSetData(){
		sectionPositions.clear();
		List<News> news = new ArrayList<News>();
		// Starts at a value that no formatted time is compared equal to before the first header is
		// made.
		String timecache = "-1";
		if(news_list != null){
			for(News n : news_list){
				if("time".equals(n.getTag())){
					continue;
				}
				String time = BaseUtil.formatToFormatTimeForPinned(n.getP());
				if(!TextUtils.isEmpty(time) && !timecache.equals(time)){
					News n1 = new News();
					n1.setP(n.getP());
					n1.setTag("time");
					sectionPositions.add(news.size());
					news.add(n1);
					timecache = time;
				}
				news.add(n);
			}
		}
		news_list = news;
	}
	
	/**
	 * Holds the looked-up child views of one row; viewType records which layout it was built for
	 * so getView can tell whether a recycled view fits.
	 */
	static class ViewHolder{
		View view1;
		ImageView label;
		TextView local;
		TextView time;
		TextView news_source;
		TextView title;
		ImageView image0;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		TextView cmt_cnt;
		ImageButton dislike;
		int viewType;
	}
	
	/**
	 * Thumbnail sizing: the screen width is clamped to 480..1080, a quarter of it is the width,
	 * and the height is that divided by 1.35. Example: 720 gives w 180 and h 133, so ".com/"
	 * becomes ".com/dmfd/180_133_70/". replaceFirst reads its first argument as a regular
	 * expression, so the dot matches any character.
	 */
	private String getMatchUrl(String url){
		int w = SharePreferenceUtil.getScreenWidth(activity);
		if(w > 1080){
			w = 1080;
		}
		if(w < 480){
			w = 480;
		}
		w = (int) (w / 4);
		int h = (int) (w / 1.35);
		if(w > 0 && url != null){
			String replacement = ".com/dmfd/"+w+"_"+h+"_70/";
			url = url.replaceFirst(".com/", replacement);
		}
		return url;
	}
	
	/**
	 * Type 0 sizes the wide image: it starts from the clamped screen width and a height at ratio
	 * 1.8. If the url carries "?size=WxH", everything after the last "=" is cut off and the target
	 * is fitted to the source. Narrower sources keep their width up to the screen width; wider
	 * ones keep their height up to the computed height. Example: screen 1080 and "?size=800x600"
	 * give ratio 1.33, so w 800 and h 444. Type 1 gives a quarter-width thumbnail at ratio 1.35.
	 */
	private String getMatchUrl(String url, int type){
		int w = SharePreferenceUtil.getScreenWidth(activity);
		if (w > 1080) {
			w = 1080;
		}
		if (w < 480) {
			w = 480;
		}
		int h = (int) (w / bigImageRatio);
		if (type == 0 && url != null) {
			int len = url.length();
			if (url.contains("?size=")) {
				try {
					int index = url.lastIndexOf("=") + 1;
					if (index < len) {
						String sizeString = url.substring(index);
						// The url is truncated before the numbers are parsed, so if parsing fails
						// the url keeps the cut and the screen-based size is used.
						url = url.substring(0, index);
						if (sizeString.contains("x")) {
							String[] sizes = sizeString.split("x");
							if (sizes != null && sizes.length >= 2) {
								float oW = Float.valueOf(sizes[0]);
								float oH = Float.valueOf(sizes[1]);
								if ((oW / oH) < bigImageRatio) {
									w = (int) Math.min(oW, w);
									h = (int) (w / bigImageRatio);
								} else {
									h = (int) Math.min(oH, h);
									w = (int) (h * bigImageRatio);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		int q = 70;
		if(type == 1){
			w = (int) (w / 4);
			h = (int) (w / smallImageRatio);
		}
		if(w > 0 && url != null){
			String replacement = ".com/dmfd/"+w+"_"+h+"_"+q+"/";
			url = url.replaceFirst(".com/", replacement);
		}
		return url;
	}
	
	/**
	 * One instance serves a row click or a dislike button; the dislike instance is also the
	 * listener of its popup's text, so both popup creation and removal run with the same position,
	 * view, holder and parent.
	 */
	class MyOnClickListener implements OnClickListener{
		
		private int position;
		private PopupWindow dislikeWindow;
		private View view;
		private ViewHolder holder;
		private ViewGroup parent;

		public MyOnClickListener(int position){
			this.position = position;
		}
		
		public MyOnClickListener(int position, View view, ViewHolder holder, ViewGroup parent){
			this.position = position;
			this.view = view;
			this.holder = holder;
			this.parent = parent;
		}

		@Override
		public void onClick(View v){
			// position is an index into the header-inclusive list captured at bind time, so it is
			// only valid until the list is rebuilt.
			final News news = news_list.get(position);
			final int id = v.getId();
			// Multi-image items open the atlas screen with the channel id; urls containing the
			// fixed topic prefix open the topic web screen; everything else opens the plain web
			// screen.
			if(id == R.id.news_list_item){
				Intent intent;
				String muti_img = news.getMuti_img();
				if("1".equals(muti_img)){
					intent = new Intent(activity, AtlasActivity.class);
					if(channel != null){
						intent.putExtra("from", channel.getId());
					}
					intent.putExtra("news", news);
				}else if(!TextUtils.isEmpty(news.getU()) && news.getU().contains("http://mtjapi.news.so.com")){
					intent = new Intent(activity, SpecificTopicWebActivity.class);
					intent.putExtra("news", news);
					intent.putExtra("from", "toutiao");
				}else{
					intent = new Intent(activity, News_Web_Activity.class);
					intent.putExtra("news", news);
					intent.putExtra("from", "toutiao");
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Marks the item read and redraws before leaving, so the title shows its selected
				// state when the user returns.
				news.setReadType(1);
				notifyDataSetChanged();
				activity.startActivityForResult(intent, 9);
			}else if(id == R.id.news_dislike){
				showDislikeWindow(v);
			}else if(id == 111){
				// click on the "not interested" popup
				if(dislikeWindow != null && dislikeWindow.isShowing()){
					dislikeWindow.dismiss();
				}
				// The row slides out for 250 ms; only when the animation ends is the item removed
				// from the list view, the adapter list and, on a background thread, the local
				// database matched by its url.
				if(view != null){
					Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_out_right);
					animation.setDuration(250);
					animation.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationStart(Animation animation){
							
						}

						@Override
						public void onAnimationRepeat(Animation animation){
							
						}

						@Override
						public void onAnimationEnd(Animation animation){
							if(parent != null && parent instanceof Pull_Refresh_ListView){
								Pull_Refresh_ListView listView = (Pull_Refresh_ListView)parent;
								listView.removeItem(position, view);
							}
							news_list.remove(position);
							// Removal can leave a header with no items or merge two runs, so
							// headers and sectionPositions are regenerated before the list is
							// redrawn.
							reSetData();
							notifyDataSetChanged();
							new Thread(){

								public void run(){
									NewsDao<News> newsDao = new NewsDao<News>(activity);
									newsDao.remove("u", news.getU());
								}
								
							}.start();
						}
					});
					view.startAnimation(animation);
				}
				// The dislike request is sent at once, independent of the animation and of whether
				// a row view was supplied.
				new Dislike_Task(activity.getApplicationContext(), news.getU(),news.getA()).execute();
				
			}
		}
		
		/**
		 * Toggles the popup: a second tap on the button while it is showing dismisses it.
		 * Otherwise a text view with id 111 and this listener is built, so tapping it comes back
		 * to onClick.
		 */
		public void showDislikeWindow(View v){
			if(dislikeWindow != null && dislikeWindow.isShowing()){
				dislikeWindow.dismiss();
			}else{
				TextView textView = new TextView(activity);
				textView.setId(111);
				textView.setOnClickListener(this);
				textView.setPadding(8, 0, 8, 0);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setText("不感兴趣");
				Drawable dislike_drawable = (Drawable)activity.getResources().getDrawable(R.drawable.dislike_img);
				dislike_drawable.setBounds(0, 0, dislike_drawable.getMinimumWidth(), dislike_drawable.getMinimumHeight());
				textView.setCompoundDrawables(dislike_drawable, null, null, null);
				textView.setCompoundDrawablePadding(6);
				textView.setBackgroundResource(R.drawable.dislike_bg);
				
				dislikeWindow = new PopupWindow(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dislikeWindow.setAnimationStyle(R.style.DislikePopDefaultAnim);
				Drawable dislike_bg = (Drawable)activity.getResources().getDrawable(R.drawable.dislike_bg);
				dislike_bg.setBounds(0, 0, dislike_bg.getMinimumWidth(), dislike_bg.getMinimumHeight());
				dislikeWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
				dislikeWindow.setOutsideTouchable(true);
				dislikeWindow.setFocusable(true);
				// The popup is shifted left to line up with the time text and lifted by the
				// background height plus 5 pixels. This needs holder, so it only works for the
				// listener built with a holder in setBasicData.
				int tLeft = holder.time.getLeft();
				int dLeft = v.getLeft();
				int h = dislike_bg.getIntrinsicHeight()+5;
				dislikeWindow.showAsDropDown(v, tLeft-dLeft, -h);
			}
		}
		
	}

	@Override
	public boolean isItemViewTypePinned(int viewType){
		return viewType == SECTION;
	}

	@Override
	public int getSectionPosition(int firstVisiblePosition){
		int index = -1;
		if(sectionPositions != null){
			for(int i = sectionPositions.size() - 1; i >= 0; i --){
				if(sectionPositions.get(i) <= firstVisiblePosition){
					index = sectionPositions.get(i);
					break;
				}
			}
			return index;
		}
		return index;
	}

	@Override
	public int getNextSectionPosition(int firstVisiblePosition){
		if(sectionPositions != null && sectionPositions.size() > 0){
			for (int i : sectionPositions) {
				if (firstVisiblePosition < i){
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * After reSetData the last entry is always a news item, because each header is followed by
	 * one.
	 */
	public News getLastItem(){
		News news = null;
		if(news_list != null && news_list.size() > 0){
			int c = getCount();
			news = news_list.get(c - 1);
		}
		return news;
	}
	
	/**
	 * After reSetData the first entry is a header whenever the first item's formatted time is
	 * non-empty.
	 */
	public News getFirstItem(){
		News news = null;
		if(news_list != null && news_list.size() > 0){
			news = news_list.get(0);
		}
		return news;
	}

	/**
	 * Unlike setData, this replaces the content instead of merging it.
	 */
	public void setNews_list(List<News> news_list){
		this.news_list = news_list;
		reSetData();
	}
	
	/**
	 * Exact url match; the returned index counts header items as well.
	 */
	public int getIndexByUrl(String url){
		if(!TextUtils.isEmpty(url) && news_list != null && news_list.size() > 0){
			for(int i = 0; i < news_list.size(); i ++){
				News news = news_list.get(i);
				if(news != null){
					String u = news.getU();
					if(url.equals(u)){
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Replaces in place without rebuilding headers or notifying the view.
	 */
	public void replaceItem(News news, int index){
		if(news != null && news_list != null && news_list.size() > index && index >= 0){
			news_list.set(index, news);
		}
	}
	
	/**
	 * Removes every item whose url contains the given text; items with a null url are skipped.
	 * Headers are not rebuilt here.
	 */
	public void removePushUrl(String url) {
		if(!TextUtils.isEmpty(url) && news_list != null && news_list.size() > 0){
			int size = news_list.size();
			List<Integer> list = new ArrayList<Integer>();
			for(int i = 0; i < size; i ++){
				News news = news_list.get(i);
				String u = news.getU();
				if(u != null && u.contains(url)){
					list.add(i);
				}
			}
			if(list != null && list.size() > 0){
				// remove from the end so earlier indices stay valid
				for (int k = list.size() - 1; k >= 0; k --) {
					int p = list.get(k);
					// p is a primitive int, so this calls remove(int index) rather than removing
					// an element equal to an Integer.
					news_list.remove(p);
				}
			}
		}
	}
}
