/*
 * Backs a list of the user's shared news items: each row shows the user's avatar and nick name, a
 * share phrase, title, source, time, date and one thumbnail, and tapping a row opens a detail
 * screen. A manage mode turns rows into checkboxes, and the checked rows are kept as getU() keys
 * in one set. Row clicks, long presses, checkbox changes, switchEdit and clearCheckedSet all
 * change that set and then report (total, checked) counts to the OnEditListener. Thumbnails load
 * only off mobile networks or when the 2G/3G no-image preference is off.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.Joke_Web_Activity;
import com.qihoo360.news.activity.MyShareActivity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShareListAdapter extends BaseAdapter {
	
	private List<News> news_list ;
	/**
	 * Selection is keyed by getU(), not by position, so it survives list changes; items sharing a
	 * key are checked and unchecked together.
	 */
	private HashSet<String> checkedSet = new HashSet<String>();
	private ImageLoad imageLoad = ImageLoad.getInstence();
	private Activity activity;
	private boolean isManage;
	private boolean isStartAnim;
	private OnEditListener mOnEditListener;
	private String nick_name;
	private String head_photo;
	/**
	 * Loaded lazily from resources on the first getView and reused for every later row.
	 */
	private String personaleShareText ;

	public ShareListAdapter(Activity activity, ArrayList<News> news_list,String head_photo,String nick_name) {
		this.head_photo = head_photo;
		this.nick_name = nick_name;
		this.activity = activity;
		// Stores the caller's list reference, so addData appends into that same list.
		this.news_list = news_list;
	}

	public boolean isManage() {
		return isManage;
	}

	public void setManage(boolean isManage) {
		this.isManage = isManage;
	}
	
	public void setStartAnim(boolean isStartAnim) {
		this.isStartAnim = isStartAnim;
	}
	
	public List<News> getShareList(){
		return this.news_list;
	}
	
	/**
	 * Select-all / deselect-all toggle: with 5 rows and 3 checked it checks all; with 5 of 5
	 * checked it clears. If two rows share a key, the set can never reach getCount(), so this
	 * always selects all.
	 */
	public void switchEdit() {
		int cSize = checkedSet.size();
		if (cSize < getCount())
			selectAll();
		else
			clearCheckedSet();
	}
	
	private void selectAll() {
		if(news_list!=null){
			for (News news : news_list) {
				checkedSet.add(news.getU());
			}
			if (mOnEditListener != null)
				mOnEditListener.checkChanged(getCount(), checkedSet.size());
		}
		
	}
	
	public void clearCheckedSet() {
		checkedSet.clear();
		if (mOnEditListener != null)
			mOnEditListener.checkChanged(getCount(), checkedSet.size());
	}
	
	public boolean isContain(String key) {
		return checkedSet.contains(key);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.layout_personal_share_item, null);
			holder.news_list_item = convertView.findViewById(R.id.lay_item);

			holder.title = (TextView) convertView
					.findViewById(R.id.text_view_item_title);

			holder.img_head=(ImageView) convertView.findViewById(R.id.img_item_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.text_view_item_name);
			holder.dowhat = (TextView) convertView
					.findViewById(R.id.dowhat);
			holder.from = (TextView) convertView
					.findViewById(R.id.text_view_from);
			holder.comment_cnt = (TextView) convertView
					.findViewById(R.id.text_view_comment_count);

			holder.time = (TextView) convertView
					.findViewById(R.id.text_view_item_time);
			holder.date = (TextView) convertView
					.findViewById(R.id.text_view_item_date);
			
			holder.image0 = (ImageView) convertView
					.findViewById(R.id.image_view_news_rank);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row's views are reset on every call because a recycled convertView still holds the
		// previous row's content.
		News news = news_list.get(position);
		holder.name.setText(nick_name);
		if(TextUtils.isEmpty(personaleShareText)){
			personaleShareText = activity.getResources().getString(R.string.personal_share_text);
		}
		holder.dowhat.setText(personaleShareText);
		String title = news.getT();
		if (!TextUtils.isEmpty(title)) {
			holder.title.setText(title);
		} else {
			holder.title.setText("");
		}

		String source = news.getF();
		// A source ending in "null" is shown as blank.
		if (!TextUtils.isEmpty(source) && !source.endsWith("null")) {
			holder.from.setText(source);
		} else {
			holder.from.setText("");
		}
		
		if(news.getTimeOder()>0){
			String formatTime = BaseUtil.formatToFormatTime(news.getTimeOder()) ;
			// The length guard keeps both substring calls in range; the time text comes from
			// characters 11–15 and the date text from characters 5–9.
			if(!TextUtils.isEmpty(formatTime)&&formatTime.length()>=16){
				holder.time.setText(formatTime.substring(11, 16));
				holder.date.setText(formatTime.substring(5, 10));
			}
		}

		// The thumbnail is hidden, untagged and given the placeholder before any load, so a
		// recycled row never shows the previous item's picture.
		holder.image0.setVisibility(View.GONE);
		holder.image0.setTag(null);
		holder.image0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.image0.setImageResource(R.drawable.image_zhanwei);

		boolean isNetTypeMobile = false;
		boolean is2G3GnoImage = false;
		boolean isLoadImage = false;
						
		isNetTypeMobile = BaseUtil.isNetTypeMobile(activity);												
		if (isNetTypeMobile) {
			is2G3GnoImage = SharePreferenceUtil
					.is2G3GnoImage(activity);
			if (is2G3GnoImage) {
				isLoadImage = false;
			} else {
				isLoadImage = true;
			}
		} else {
			isLoadImage = true;
		}
		
		String imageUrls = news.getI();
		// Setting the URLs to null skips the thumbnail block below, while the avatar still loads.
		if (isLoadImage==false) {
			imageUrls = null;
		}
		//处理头像，不需要判断无图模式
		holder.img_head.setImageResource(R.drawable.avatar_zhanwei);
		if(!TextUtils.isEmpty(head_photo)){
			imageLoad
			.loadBitmap(
					activity, head_photo,
					new ImageCallback(holder.img_head), 1,
					isLoadImage,true);
		}
		
		if (!TextUtils.isEmpty(imageUrls)) {
			if (imageUrls.contains("|") == false) {
				// Only a single image is resized through getMatchUrl; in the multi-image branch
				// the first URL is used as given.
				imageUrls = getMatchUrl(imageUrls);
				// 1 单图
				holder.image0.setTag(imageUrls);
				holder.image0.setVisibility(View.VISIBLE);
				imageLoad
						.loadBitmap(
								activity, imageUrls,
								new ImageCallback(holder.image0), 1,
								isLoadImage);
			} else {
				// split takes a regex, so the bar is escaped; an input such as "|" yields an empty
				// array and no image is loaded.
				String[] imageUrlss = imageUrls.split("\\|");
				if (imageUrlss != null) {
					int length = imageUrlss.length;
					String imageUrl0 = null;
					if (length > 0) {
						//多图取第一张
						imageUrl0 = imageUrlss[0];
						holder.image0.setTag(imageUrl0);
						holder.image0.setVisibility(View.VISIBLE);
						imageLoad.loadBitmap(activity, imageUrl0,
								new ImageCallback(holder.image0), 1,
								isLoadImage);
					}
				}
			}
		}
		
		holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
		holder.news_list_item.setOnLongClickListener(new MyLongClickListener(position));
		
		// The listener is set before setChecked below, so the checked state applied to a recycled
		// checkbox updates this row's key and not the previous row's.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					checkedSet.add(news.getU());
				} else {
					checkedSet.remove(news.getU());
				}
				if (mOnEditListener != null)
					mOnEditListener.checkChanged(getCount(), checkedSet.size());
			}
		});
		
		if (isManage) {
			holder.checkBox.setVisibility(View.VISIBLE);

			// isStartAnim makes every visible row slide its checkbox in or out when manage mode is
			// toggled.
			if (isStartAnim)
				holder.checkBox.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.anim_in_right));
			if (isContain(news.getU())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
			if (isStartAnim)
				holder.checkBox.startAnimation(AnimationUtils.loadAnimation(
						activity, R.anim.anim_out_right));
		}
		return convertView;
	}

	public void setData(List<News> news_list) {
		this.news_list = news_list;
	}

	public void addData(List<News> news_list) {
		if (this.news_list == null) {
			this.news_list = news_list;
		} else {
			this.news_list.addAll(news_list);
		}
	}

	static class ViewHolder {
		TextView title;
		TextView date;
		TextView from;
		TextView comment_cnt;
		TextView name;
		TextView time;
		TextView dowhat;
		View news_list_item;
		ImageView img_head;
		ImageView image0;
		CheckBox checkBox;
	}

	/**
	 * Holds the row position fixed when the view was bound, so it must be rebuilt on every
	 * getView.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			case R.id.lay_item:
				try {
					News news = news_list.get(position);
					// In manage mode a tap toggles the row's key and redraws the list so the
					// checkbox matches; otherwise it opens a detail screen.
					if (isManage) {
						String key = news.getU();
						boolean isChecked = !isContain(key);
						if (isChecked){
							checkedSet.add(key);
						} else {
							checkedSet.remove(key);
						}
						if (mOnEditListener != null)
							mOnEditListener.checkChanged(getCount(), checkedSet.size());
						notifyDataSetChanged();
					} else {
						String muti_img = news.getMuti_img();
						int nt = news.getN_t();
						Intent intent = null;
						// Checks run in order: the multi-image flag "1" opens the atlas, then n_t
						// 6 opens the joke page, then a getU() with a fixed host prefix opens the
						// topic page, and anything else opens the news page.
						if ("1".equals(muti_img)) {
							intent = new Intent(activity, AtlasActivity.class);
						} else if(nt == 6){
							intent = new Intent(activity,
									Joke_Web_Activity.class);
						}else if(!TextUtils.isEmpty(news.getU()) && news.getU().contains("http://mtjapi.news.so.com")){
							intent = new Intent(activity,
									SpecificTopicWebActivity.class);
						}else {
							intent = new Intent(activity,
									News_Web_Activity.class);
						}
						intent.putExtra("from", "shoucang");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("news", news);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	class MyLongClickListener implements View.OnLongClickListener {
		private int position;

		public MyLongClickListener(int position) {
			super();
			this.position = position;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// The host activity must be a MyShareActivity, because the cast runs outside the try
			// block; it only runs when manage mode is off.
			if (!isManage)
				if (activity != null)
					((MyShareActivity) activity).startInAnim();
			try {
				News news = news_list.get(position);
				String key = news.getU();
				boolean isChecked = isContain(key);
				if(!isChecked){
					checkedSet.add(key);
				} else {
					checkedSet.remove(key);
				}
				if (mOnEditListener != null)
					mOnEditListener.checkChanged(getCount(), checkedSet.size());
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true consumes the long press, so no click fires afterwards.
			return true;
		}
	}

	/**
	 * Builds a thumbnail size from the screen width clamped to 480..720: for 1080 the width
	 * becomes 720, giving w=180 and h=(int)(180/1.35)=133, and the URL gets
	 * ".com/dmfd/180_133_70/".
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
		int h = (int) (w / 1.35);
		if (w > 0) {
			if (null == url) {
				return url;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(".com/dmfd/").append(w).append("_").append(h)
					.append("_70/");
			// replaceFirst treats ".com/" as a regex in which the dot matches any character, and
			// only the first match is replaced.
			url = url.replaceFirst(".com/", sb.toString());
		}
		return url;
	}

	/**
	 * Same as getMatchUrl with a third of the width: 720 gives w=240 and h=(int)(240/1.35)=177.
	 */
	private String getTwoMatchUrl(String url) {
		int w = SharePreferenceUtil
				.getScreenWidth(activity);
		if (w > 720) {
			w = 720;
		}
		if (w < 480) {
			w = 480;
		}
		w = w / 3;
		int h = (int) (w / 1.35);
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
	
	public interface OnEditListener {
		void checkChanged(int total, int checked);
	}

	public void setOnEditListener(OnEditListener mOnEditListener) {
		this.mOnEditListener = mOnEditListener;
	}

	/**
	 * Returns -1 when the list is null or empty; otherwise it returns the timeOder of the last
	 * item.
	 */
	public long getLastItemTime() {
		long time = -1;
		if (news_list!=null && news_list.size() > 0) {
			int size = news_list.size();
			News news = news_list.get(size - 1);
			time = news.getTimeOder();
		}
		return time;
		
	}
	
}
