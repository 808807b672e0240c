/*
 * Binds TopicUnitNews items into list rows showing a title, source, formatted time, and either a
 * summary or a small thumbnail. A tap opens News_Web_Activity. getView recycles rows through
 * ViewHolder and hides the divider after the last shown row. It resets the thumbnail on each bind
 * and requests a picture from the shared ImageLoad only for items that have no summary.
 * getMatchUrl sizes the URL to a quarter of the clamped screen width. Each bind attaches a
 * MyOnClickListener for the position, and that listener packs the item into a News extra.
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

public class GroupNewsListAdapter extends BaseAdapter {
	private List<TopicUnitNews> news_list;
	private ImageLoad imageLoad;
	private Activity activity;
	/**
	 * Cap on the number of rows. With 15 items, getCount returns 10.
	 */
	private final int MAX_ITEM=10;

	public GroupNewsListAdapter(Activity activity,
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
		TextView news_source;
		TextView time;
		ImageView image0;
		TextView summary;
		View divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.groupnews_list_item,null);
			holder.news_list_item = (View) convertView.findViewById(R.id.news_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.news_source=(TextView) convertView.findViewById(R.id.news_source);
			holder.time=(TextView) convertView.findViewById(R.id.news_time);
			holder.image0=(ImageView)convertView.findViewById(R.id.news_img0);
			holder.summary = (TextView) convertView.findViewById(R.id.news_summary);
			holder.divider=(View)convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The divider is hidden only on the last counted row. Because of the cap, with 12 items
		// that row is position 9, not 11.
		if(position==getCount()-1){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		// The thumbnail starts hidden, untagged and showing the placeholder on every bind. It
		// becomes visible below only when a load is requested.
		holder.image0.setVisibility(View.GONE);
		holder.image0.setTag(null);
		holder.image0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.image0.setImageResource(R.drawable.image_zhanwei);
		TopicUnitNews newsItem = news_list.get(position);
		if (newsItem != null) {
			String title = newsItem.getTitle();
			if (TextUtils.isEmpty(title) == false) {
				holder.title.setText(title);
			}
			String source = newsItem.getSrc();
			if (TextUtils.isEmpty(source) == false) {
				holder.news_source.setText(source);
			}
			String pdate=newsItem.getPdate();
			if (TextUtils.isEmpty(pdate) == false) {
				// The raw date string is shown through BaseUtil.formatTime rather than as stored.
				holder.time.setText(BaseUtil.formatTime(pdate));
			}
			String summary=newsItem.getSummary();
			// Visibility is set in both branches so that a recycled row does not keep the summary
			// shown for an earlier item.
			if (TextUtils.isEmpty(summary) == false) {
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setText(summary);
			}else{
				holder.summary.setVisibility(View.GONE);
			}
			// The image is loaded unless BaseUtil.isNetTypeMobile and
			// SharePreferenceUtil.is2G3GnoImage both return true. If loading is off, the URL is
			// set to null and no request is made.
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
			// The summary and the thumbnail exclude each other: only an item without a summary can
			// show a picture.
			if(TextUtils.isEmpty(summary)){
			if (TextUtils.isEmpty(imageUrlsStr) == false) {
				String[] imageUrls = imageUrlsStr.split("\\|");
				if (imageUrls != null && imageUrls.length > 0) {
						// Only the first of the "|"-separated URLs is rewritten and loaded.
						imageUrls[0] = getMatchUrl(imageUrls[0]);
						String url = imageUrls[0];
						holder.image0.setTag(url);
						holder.image0.setVisibility(View.VISIBLE);
						imageLoad.loadBitmap(activity, url,
								new ImageCallback(holder.image0), 1, isLoadImage);
					}
				}
			}
		}
		// The listener is attached to the news_list_item view, which is the id that onClick checks
		// for.
		holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}

	public void clear() {
		news_list=null;
	}

	/**
	 * Same rewrite as the grid adapter, but at a quarter of the width. Example: a screen width of
	 * 1080 becomes 720, then 180, and 180/1.35 = 133.3 gives 133. A screen width of 320 is raised
	 * to 480, giving 120 and 88.
	 */
	private String getMatchUrl(String url) {
		int width = SharePreferenceUtil.getScreenWidth(activity);
		if (width > 720) {
			width = 720;
		}
		if (width < 480) {
			width = 480;
		}
		width = width / 4;
		int height = (int) (width / 1.35);
		if (width > 0 && url != null) {
			String w_h = ".com/dmfd/" + width + "_" + height + "_70/";
			url = url.replaceFirst(".com/", w_h);
		}
		return url;
	}
	
	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The item is looked up again at click time from the position saved when the row was
			// bound.
			TopicUnitNews newsItem = news_list.get(position);
			if (newsItem != null) {
				int id = v.getId();
				if (id == R.id.news_list_item) {
					Intent intent = new Intent(activity,
							News_Web_Activity.class);
					// If News_Web_Activity is already in the task, the flag finishes the
					// activities above it rather than stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Only the non-empty fields are copied. The News object is passed under the
					// key "news", so it must be Serializable or Parcelable.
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
					intent.putExtra("news", news);
					activity.startActivity(intent);
				}
			}
		}
	}
}
