/*
 * Backs the subscription news list with two row layouts: text only (type 0) and text plus one
 * square thumbnail (type 1). getItemViewType refreshes the shared network and image flags, and
 * then getView uses the type to choose a builder. Both builders call setBasicData to fill the
 * comment count, title, time and click target. Tapping a row opens the news page for a result, and
 * getIndexByUrl together with replaceItem lets the caller swap an updated item back into place.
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
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;

public class SubscribeNewsAdapter extends BaseAdapter{
	
	private ArrayList<News> news_list ;
	private Activity activity ;
	private ImageLoad imageLoad = ImageLoad.getInstence();
	
	/**
	 * Decoded once in the constructor and set as the placeholder on every image row.
	 */
	private Bitmap loadingImage = null ;
	
	private boolean isLoadImage ;
	private boolean isNetTypeMobile ; 
	private boolean is2G3noImage ;
	
	/**
	 * Must equal the number of distinct values getItemViewType returns, 0 and 1, or list recycling
	 * breaks.
	 */
	private final static int SUB_NEWS_VIEW_COUNT = 2 ;
	
	
	public SubscribeNewsAdapter(Activity activity,ArrayList<News> news_list){
		this.activity = activity ;
		this.news_list = news_list ;
		loadingImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_zhanwei);
	}
	
	@Override
	public int getCount() {
		return news_list!=null?news_list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return news_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Re-reads the network state on each call, so the isLoadImage field is fresh before getView
	 * builds the row. Type 1 needs a non-empty getI() whose split has at least one element and
	 * image loading allowed: "a.jpg" gives 1, while "|" splits to an empty array and gives 0. An
	 * out-of-range position also gives 0.
	 */
	@Override
	public int getItemViewType(int position) {
		setNetState(activity);
		int type = 0 ;
		if(this.news_list!=null&&this.news_list.size()>position){
			News news = this.news_list.get(position);
			if(news!=null){
				if(TextUtils.isEmpty(news.getI())){
					type = 0;
				}else{
					String[] imageUrls = news.getI().split("\\|");
					if(imageUrls == null ||imageUrls.length == 0){
						type = 0;
					}else{
						type = 1;
					}
				}
			}
			if(!isLoadImage)
				type = 0;
		}
		return type;
	}

	/*
	 * 两种Layout
	 */
	@Override
	public int getViewTypeCount() {
		return SUB_NEWS_VIEW_COUNT;
	}
	/*
	 * 设置是否是2G3G无图模式，是否开启了2G3G无图模式
	 */
	private void setNetState(Activity context){
		isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
		is2G3noImage = SharePreferenceUtil.is2G3GnoImage(context);
		// Images load unless the device is on a mobile network and the 2G/3G no-image setting is
		// on.
		isLoadImage = (!isNetTypeMobile) || (!is2G3noImage);
		
	}
	/*
	 * 设置数据
	 */
	private void setBasicData(int position,View convertView, ViewGroup parent,ViewHolder holder){
		News news = news_list.get(position);
		String cmt_cnt = news.getCmt_cnt();
		// An empty count uses INVISIBLE rather than GONE, so the row keeps its layout space.
		if(!TextUtils.isEmpty(cmt_cnt)){
			holder.cmt_cnt.setVisibility(View.VISIBLE);
			holder.cmt_cnt.setText(cmt_cnt);
		}else{
			holder.cmt_cnt.setVisibility(View.INVISIBLE);
		}
		String title = news.getT();
		holder.title.setText(title);
		String time = news.getP();
		holder.time.setText(BaseUtil.formatTime(time));
		// readType不为0的新闻，标题显示为选中状态
		int readType = news.getReadType();
		if(readType==0){
			holder.title.setSelected(false);
		}else{
			holder.title.setSelected(true);
		}
		// Rebinds the listener with the current position because recycled rows keep the old one.
		holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must be called here and not skipped, because it also updates isLoadImage, which
		// getOneImageItem reads.
		int type = getItemViewType(position);
		switch( type )
		{
			case 0:
				convertView = getNoImageItem(position, convertView, parent, type) ;
				break;
			case 1:
				convertView = getOneImageItem(position, convertView,parent, type) ;
				break;
			default:
				convertView = getNoImageItem(position, convertView,parent, type) ;
				break;
		}
		return convertView;
	}
	
	
	/*
	 * ViewType = 1 一张图
	 */
	private View getOneImageItem(int position, View convertView, ViewGroup parent,int type){
		ViewHolder holder = null;
		// A recycled view is reused only if its holder was built for the same type; otherwise the
		// layout is inflated again.
		if (convertView == null || convertView.getTag()==null || ((ViewHolder)convertView.getTag()).viewType != type) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.subscribe_news_item1, null);
			holder.news_list_item = convertView.findViewById(R.id.news_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.cmt_cnt = (TextView)convertView.findViewById(R.id.news_cmt_cnt);
			holder.time = (TextView)convertView.findViewById(R.id.news_time);
			holder.image0 = (ImageView) convertView.findViewById(R.id.news_img0);
			holder.viewType = type ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Resetting to hidden, untagged and placeholder keeps a recycled row from showing a stale
		// image.
		holder.image0.setVisibility(View.GONE);
		holder.image0.setTag(null);
		holder.image0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.image0.setImageBitmap(loadingImage);
		News news = news_list.get(position);
		if(news!=null){
			String imageUrls = news.getI();
			if (!isLoadImage)
				imageUrls = null;
			if (!TextUtils.isEmpty(imageUrls)) {
				String[] imageUrlss = imageUrls.split("\\|");
				if (imageUrlss != null) {
					int length = imageUrlss.length;
					String imageUrl0 = null;
					boolean isFormat = false;
					if (length > 0) {
						// Recomputes the same condition as isLoadImage and passes it to the loader
						// as its last argument.
						isNetTypeMobile = BaseUtil
								.isNetTypeMobile(activity);
						if (isNetTypeMobile) {
							is2G3noImage = SharePreferenceUtil
									.is2G3GnoImage(activity);
							if (is2G3noImage) {
								isFormat = false;
							} else {
								isFormat = true;
							}
						} else {
							isFormat = true;
						}
						// Only the first URL is shown, resized through getMatchUrl.
						imageUrl0 = imageUrlss[0];
						imageUrl0 = getMatchUrl(imageUrl0);
						holder.image0.setTag(imageUrl0);
						holder.image0.setVisibility(View.VISIBLE);
						imageLoad.loadBitmap(activity, imageUrl0,
								new ImageCallback(holder.image0), 1, isFormat);
					}
				}
			}
		}
		setBasicData(position, convertView, parent, holder);
		return convertView;
	}
	/*
	 * ViewType = 0 纯文字
	 */
	private View getNoImageItem(int position, View convertView, ViewGroup parent,int type){
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag()==null || ((ViewHolder)convertView.getTag()).viewType != type) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.subscribe_news_item0, null);
			holder.news_list_item = convertView.findViewById(R.id.news_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.cmt_cnt = (TextView)convertView.findViewById(R.id.news_cmt_cnt);
			holder.time = (TextView)convertView.findViewById(R.id.news_time);
			holder.viewType = type;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setBasicData(position, convertView, parent, holder);
		return convertView;
	}
	
	/**
	 * After this, getCount returns 0 until setData or addData supplies a list.
	 */
	public void clear(){
		news_list = null ;
	}

	/**
	 * Square thumbnail from the screen width clamped to 480..720: width 1080 becomes 720, so
	 * w=h=180 and the first ".com/" match becomes ".com/dmfd/180_180_70/".
	 */
	private String getMatchUrl(String url) {
		int w = SharePreferenceUtil
				.getScreenWidth(activity);

		if (w > 720) {
			w = 720;
		}
		if (w < 480) {
			w = 480;
		}
		w = w / 4;
		int h = w;
		if (w > 0) {
			if (null == url) {
				return url;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(".com/dmfd/").append(w).append("_").append(h)
					.append("_70/");
			url = url.replaceFirst(".com/", sb.toString());
		}
		return url;
	}
	
	static class ViewHolder{
		//itme的父视图，可以点击
		View news_list_item;
		//标题
		TextView title;
		//评论数量
		TextView cmt_cnt;
		//时间
		TextView time;
		ImageView image0 ;
		ImageView image1 ;
		/**
		 * Records which layout this holder was inflated for, so the builders can tell whether a
		 * recycled view fits.
		 */
		int viewType ;
	}
	
	public void setData(ArrayList<News> news_list){
		this.news_list = news_list ;
	}
	
	/**
	 * When no list is held, the argument list itself is adopted; otherwise its items are appended
	 * into the existing one.
	 */
	public void addData(ArrayList<News> news_list){
		if(this.news_list == null){
			this.news_list = news_list;
		}else{
			this.news_list.addAll(news_list);
		}
	}
	
	public ArrayList<News> getData(){
		return this.news_list ;
	}
	
	class MyOnClickListener implements View.OnClickListener {
		
		private int position ;
		public MyOnClickListener(int position){
			this.position  = position ;
		}

		@Override
		public void onClick(View v) {
			// Uses the position captured at bind time; null items are ignored.
			News news = (News) news_list.get(position);
			if (news!=null) {
				switch (v.getId()) {
				case R.id.news_list_item:
					Intent intent = new Intent(activity, News_Web_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("news", news);
					intent.putExtra("from", "dingyue");
					// Request code 9, with "news" and "from" set to "dingyue".
					activity.startActivityForResult(intent, 9);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 根据新闻URL返回News在列表中的位置
	 * @param url
	 * @return 位置，找不到时返回-1
	 */
	public int getIndexByUrl(String url){
		// Linear search comparing url to each item's getU(); returns the first match, skips null
		// items, and returns -1 for an empty url or an empty list.
		if(!TextUtils.isEmpty(url) && news_list != null && news_list.size() > 0){
			for(int i = 0 ; i < news_list.size() ; i++){
				News news = news_list.get(i) ;
				if(news != null){
					String u = news.getU() ;
					if(url.equals(u))return i ;
				}
			}
		}
		return -1 ;
	}
	
	public void replaceItem(News news,int index){
		// Out-of-range indexes, including -1 from getIndexByUrl, are ignored silently; the caller
		// must call notifyDataSetChanged to redraw.
		if(news!=null&&news_list!=null&&news_list.size()>index&&index>=0){
			news_list.set(index, news) ;
		}
	}
}
