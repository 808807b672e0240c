/*
 * Binds TopicUnitNews items into grid cells, each showing a title and one thumbnail, and opens
 * News_Web_Activity when a cell is tapped. getView reuses each inflated cell through ViewHolder
 * and resets its image to a placeholder. It then asks the shared ImageLoad for the first
 * "|"-separated image URL, after getMatchUrl has sized it. Each bind attaches a new
 * MyOnClickListener that holds the position, and onClick reads news_list again at click time.
 * clear() sets the list to null, so getCount returns zero.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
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
import com.qihoo360.news.model.TopicUnitNews;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.List;

public class GroupImageNewsAdapter extends BaseAdapter {
	private List<TopicUnitNews> news_list;
	private ImageLoad imageLoad;
	private Activity activity;
	/**
	 * Upper bound on the number of cells shown. A list of 15 items shows only its first 10.
	 */
	private final int MAX_ITEM=10;

	public GroupImageNewsAdapter(Activity activity,
			List<TopicUnitNews> news_list) {
		this.activity = activity;
		imageLoad=ImageLoad.getInstence();
		this.news_list = news_list;
	}

	@Override
	public int getCount() {
		int count=0;
		if(news_list!=null){
			count=news_list.size();
			if(count>MAX_ITEM){
				count=MAX_ITEM;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return news_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		View news_list_item;
		TextView title; 
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.groupnews_grid_item,null);
			holder.news_list_item = (View) convertView.findViewById(R.id.news_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image=(ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is reset before binding, so a recycled cell does not keep the previous item's
		// picture or tag when this item has no URL or images are turned off.
		holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.image.setImageResource(R.drawable.image_zhanwei);
		holder.image.setTag(null);
		TopicUnitNews newsItem = news_list.get(position);
		if (newsItem != null) {
			String title = newsItem.getTitle();
			if (TextUtils.isEmpty(title) == false) {
				holder.title.setText(title);
			}
			// The image is loaded unless BaseUtil.isNetTypeMobile and
			// SharePreferenceUtil.is2G3GnoImage both return true.
			boolean isLoadImage = false;
			if (BaseUtil.isNetTypeMobile(activity)) {
				isLoadImage = SharePreferenceUtil.is2G3GnoImage(activity);
				if (isLoadImage) {
					isLoadImage = false;
				} else {
					isLoadImage = true;
				}
			} else {
				isLoadImage = true;
			}
			String imageUrlsStr = newsItem.getImgurl();
			if (isLoadImage == false) {
				imageUrlsStr = null;
			}
			if (TextUtils.isEmpty(imageUrlsStr) == false) {
				// Only the first URL from the split list is used for the thumbnail.
				String[] imageUrls = imageUrlsStr.split("\\|");
				if (imageUrls != null && imageUrls.length > 0) {
						imageUrls[0] = getMatchUrl(imageUrls[0]);
						String url = imageUrls[0];
						holder.image.setTag(url);
						imageLoad.loadBitmap(activity, url,
								new ImageCallback(holder.image), 1, isLoadImage);
				}
			}
		}
		// A new listener is attached on every bind so that the position matches the item now shown
		// in this recycled cell.
		holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}
	
	public void clear() {
		news_list=null;
	}

	/**
	 * Clamps the screen width to 480..720, takes a third of it, and sets height to that width
	 * divided by 1.35, truncated. Example: a screen width of 1080 becomes 720, then 240, and
	 * 240/1.35 = 177.7 truncates to 177. The inserted text is ".com/dmfd/240_177_70/".
	 */
	private String getMatchUrl(String url) {
		int width = SharePreferenceUtil.getScreenWidth(activity);
		if (width > 720) {
			width = 720;
		}
		if (width < 480) {
			width = 480;
		}
		width = width / 3;
		int height = (int) (width / 1.35);
		if (width > 0 && url != null) {
			String w_h = ".com/dmfd/" + width + "_" + height + "_70/";
			url = url.replaceFirst(".com/", w_h);
		}
		return url;
	}
	
	/**
	 * Keeps the position given at bind time. onClick acts only when the clicked view's id is
	 * R.id.news_list_item.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			TopicUnitNews newsItem = news_list.get(position);
			if (newsItem != null) {
				int id = v.getId();
				if (id == R.id.news_list_item) {
					Intent intent = new Intent(activity,
							News_Web_Activity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if an instance of News_Web_Activity is already
					// in the task, the activities above it are finished instead of another copy
					// being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Only the non-empty fields of the item are copied into the new News. Empty
					// fields keep whatever News starts with.
					News news = new News();
					String imgurl = newsItem.getImgurl();
					if (TextUtils.isEmpty(imgurl) == false) {
						news.setI(imgurl);
					}
					String title = newsItem.getTitle();
					if (TextUtils.isEmpty(title) == false) {
						news.setT(title);
					}
					String summary = newsItem.getSummary();
					if (TextUtils.isEmpty(summary) == false) {
						news.setS(summary);
					}
					String src = newsItem.getSrc();
					if (TextUtils.isEmpty(src) == false) {
						news.setF(src);
					}
					String pdate = newsItem.getPdate();
					if (TextUtils.isEmpty(pdate) == false) {
						news.setP(pdate);
					}
					String url = newsItem.getUrl();
					if (TextUtils.isEmpty(url) == false) {
						news.setU(url);
					}
					String m = newsItem.getM();
					if (TextUtils.isEmpty(m) == false) {
						news.setM(m);
					}
					// Because it is passed through putExtra, News must be Serializable or
					// Parcelable.
					intent.putExtra("news", news);
					activity.startActivity(intent);
				}
			}
		}
	}
}
