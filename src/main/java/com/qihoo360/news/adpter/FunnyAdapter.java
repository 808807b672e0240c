/*
 * Feeds a ListView with funny-channel news rows plus one trailing footer row that shows the
 * load-more state. getCount adds one slot past the list, getItemViewType maps that slot to type 0
 * and every other slot to type 1, and getView sends each type to its own builder, which reuses
 * holders stored in view tags. Each bound row gets MyOnClickListener instances tied to its
 * position, and these handle retry, up and down votes, comments, the more popup, favoriting and
 * opening a detail activity for result. The news list is shared state changed in place by setData,
 * addData, updateData, replaceItem and removePushUrl. Network state is re-read on every view-type
 * lookup, before any image loads.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.Joke_Web_Activity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.OperateFavorsTask;
import com.qihoo360.news.task.SupportTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;
import com.qihoo360.news.widget.SharePopupWindow;
import com.qihoo360.news.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row positions index news_list directly, and position == news_list.size() is reserved for the
 * footer.
 */
public class FunnyAdapter extends BaseAdapter {

	private ImageLoad imageLoad;
	private List<News> news_list;
	private Activity activity;
	private static final int VIEW_TYPE_SIZE = 2;

	public static final int REQUESTCODE = 0x09;

	private String channelId;

	private NewsCommonAdapter.OnClickMoreLisener onClickMoreLisener;

	private boolean isNetTypeMobile;
	private boolean is2G3GnoImage;
	/**
	 * isLoadImage is false only when on a mobile network with the skip-images-on-2G/3G setting on;
	 * it is passed to every image load.
	 */
	private boolean isLoadImage;

	/**
	 * Footer state: -1 load failed (tap to retry), 0 loading, 1 nothing more; any other value is
	 * shown like 0.
	 */
	private int isMore = 0;

	/**
	 * The last popup is kept so a second tap on "more" dismisses it and so the favor and share
	 * clicks can close it.
	 */
	private PopupWindow moreWindow;
	private SharePopupWindow shareWindow;

	/**
	 * Fallback width/height ratio for the big image when its URL carries no usable size.
	 */
	private float bigImageRatio = 1.8f; // 宽/高

	public FunnyAdapter(Activity activity, List<News> news_list,
			String channelId, int isMore,
			NewsCommonAdapter.OnClickMoreLisener onClickMoreLisener) {
		this.imageLoad = ImageLoad.getInstence();
		this.activity = activity;
		this.news_list = news_list;
		this.channelId = channelId;
		this.isMore = isMore;
		this.onClickMoreLisener = onClickMoreLisener;
	}

	private void setNetState(Activity context) {
		isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
		is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(context);
		isLoadImage = !(isNetTypeMobile && is2G3GnoImage);
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null or empty, so no footer shows either; otherwise one extra
		// slot holds the footer, e.g. 10 news give a count of 11.
		int a = 0;
		if (news_list != null && news_list.size() > 0) {
			int size = news_list.size();
			a = size + 1;
		}
		return a;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for news positions; the footer position is one past the end.
		return news_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		setNetState(activity);// 每获取一次view的时候，都设置一次网络状态，防止网络类型的变化
		// Type 0 is the footer at index size and type 1 is every news row, matching the two types
		// reported by getViewTypeCount.
		return position == news_list.size() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_SIZE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int viewType = getItemViewType(position);
		switch (viewType) {
		case 0:
			view = getFooterView(position, convertView);
			break;
		default:
			view = getFunnyView(position, convertView, viewType);
			break;
		}
		return view;
	}

	private View getFunnyView(int position, View convertView, int viewType) {
		ViewHolder holder = null;
		// A recycled view is reused only when it holds a holder built for the same view type;
		// otherwise a fresh item layout is inflated, so a footer view is never bound as a news
		// row.
		if (convertView == null || convertView.getTag() == null
				|| ((ViewHolder) convertView.getTag()).viewType != viewType) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.hotnews_list_item5, null);

			holder.viewType = viewType;
			holder.clickview = convertView.findViewById(R.id.clickview);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.summary = (TextView) convertView
					.findViewById(R.id.news_summary);
			holder.cmt_cnt = (TextView) convertView
					.findViewById(R.id.news_cmt_cnt);
			holder.cmt_cnt_view = convertView.findViewById(R.id.cmt_cnt_view);
			holder.ding_cnt = (TextView) convertView.findViewById(R.id.news_ding);
			holder.ding_view = convertView.findViewById(R.id.ding_view);
			holder.cai_cnt = (TextView) convertView.findViewById(R.id.news_cai);
			holder.cai_view = convertView.findViewById(R.id.cai_view);
			holder.more = convertView.findViewById(R.id.news_more);
			holder.gif_sign =  convertView.findViewById(R.id.gif_sign);
			holder.bigImage = (SquareImageView) convertView
					.findViewById(R.id.news_img0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = news_list.get(position);

		holder.title.setText(news.getT());

		// 摘要
		String summary = news.getS();
		// The summary is hidden when null or empty, and visibility is changed only when it
		// differs.
		if (TextUtils.isEmpty(summary)) {
			if (holder.summary.getVisibility() != View.GONE) {
				holder.summary.setVisibility(View.GONE);
			}
		} else {
			if (holder.summary.getVisibility() != View.VISIBLE) {
				holder.summary.setVisibility(View.VISIBLE);
			}
			holder.summary.setText(summary);
		}

		// 顶踩
		int dingType = news.getDingType();
		// dingType 0 means not voted, 1 voted up, 2 voted down; only 1 gives the up count its
		// pressed icon and color, only 2 gives the down count its pressed icon, and each else
		// branch resets state a recycled view may carry.
		if (dingType == 1) {
			holder.ding_cnt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_ding_down, 0, 0, 0);
			holder.ding_cnt.setTextColor(activity.getResources().getColor(
					R.color.ding));
		} else {
			holder.ding_cnt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_ding, 0, 0, 0);
			holder.ding_cnt.setTextColor(activity.getResources().getColor(
					R.color.readed));
		}
		if (dingType == 2) {
			holder.cai_cnt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_cai_down, 0, 0, 0);
		} else {
			holder.cai_cnt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_cai, 0, 0, 0);
		}
		// Counts are strings from the model and are shown as they are.
		holder.ding_cnt.setText(news.getDigg());
		holder.cai_cnt.setText(news.getBury());
		holder.cmt_cnt.setText(news.getCmt_cnt());
		
		//gif标识
		String gif = news.getGif();
		// The GIF badge shows only when the flag is exactly "1".
		if("1".equals(gif)){
			holder.gif_sign.setVisibility(View.VISIBLE);
		} else {
			holder.gif_sign.setVisibility(View.GONE);
		}

		// 图片
		holder.bigImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The placeholder goes in first so a recycled view does not show the previous row's bitmap
		// while the new one loads.
		holder.bigImage.setImageResource(R.drawable.image_zhanwei);
		String imageUrl = news.getI();
		if (!TextUtils.isEmpty(imageUrl)) {
			if (holder.bigImage.getVisibility() != View.VISIBLE) {
				holder.bigImage.setVisibility(View.VISIBLE);
			}
			// The ratio parsed from the URL sets the view's shape before the bitmap arrives.
			float ratio = getRatio(imageUrl);
			((SquareImageView) holder.bigImage).setRatio(ratio);
			holder.bigImage.setTag(imageUrl);

			imageLoad.loadBitmap(activity, imageUrl,
					new ImageCallback(holder.bigImage), 0,
					isLoadImage);
		} else {
			if (holder.bigImage.getVisibility() != View.GONE) {
				holder.bigImage.setVisibility(View.GONE);
			}
		}

		// Listeners are replaced on every bind because a recycled view may still hold listeners
		// for another position.
		holder.clickview.setOnClickListener(new MyOnClickListener(position));
		holder.ding_view.setOnClickListener(new MyOnClickListener(position));
		holder.cai_view.setOnClickListener(new MyOnClickListener(position));
		holder.cmt_cnt_view.setOnClickListener(new MyOnClickListener(position));
		holder.more.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}

	/**
	 * Reads a width x height pair after the last '='; e.g. "…?size=640x360" gives 640/360 ≈ 1.78.
	 * Without "?size=", without an 'x', with fewer than two parts, or with a non-numeric part (the
	 * exception is caught) it returns bigImageRatio.
	 */
	private float getRatio(String imageUrl) {
		int len = imageUrl.length();
		if (imageUrl.contains("?size=")) {// 有尺寸
			try {
				// The last '=' is used, so the size must be the final query value; an '=' at the
				// very end leaves index == len and falls through to the default.
				int index = imageUrl.lastIndexOf("=") + 1; // 确定size开始的位置
				if (index < len) {
					String sizeString = imageUrl.substring(index);
					imageUrl.substring(0, index);

					if (sizeString.contains("x")) {
						String[] sizes = sizeString.split("x");
						if (sizes != null && sizes.length >= 2) {
						
							float oW = Float.valueOf(sizes[0]);
							float oH = Float.valueOf(sizes[1]);
							return oW/oH;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bigImageRatio;
	}

	private View getFooterView(int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_list_footer, null);

			// The footer holder fills only loading_text and bar.
			holder.loading_text = (TextView) convertView
					.findViewById(R.id.loading_text);
			holder.bar = convertView.findViewById(R.id.loadingBar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set footer content
		switch (isMore) {
		case -1:
			holder.loading_text.setText("加载失败，点击重试");
			holder.bar.setVisibility(View.GONE);
			break;
		case 0:
			holder.loading_text.setText(R.string.loading_more);
			holder.bar.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.loading_text.setText("没有更多数据了");
			holder.bar.setVisibility(View.GONE);
			break;
		default:
			holder.loading_text.setText(R.string.loading_more);
			holder.bar.setVisibility(View.VISIBLE);
		}
		// The footer listener gets position == list size; onClick recognises the footer by view
		// id, not by looking the position up.
		convertView.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}

	/**
	 * A favor id is the MD5 of the news URL; with no URL the list is empty.
	 */
	private ArrayList<String> getFavorIds(News news) {
		ArrayList<String> ids = new ArrayList<String>();
		if (news != null && !TextUtils.isEmpty(news.getU())) {
			String urlMD5 = BaseUtil.getMD5code(news.getU());
			ids.add(urlMD5);
		}
		return ids;
	}

	/**
	 * Works as a toggle: a showing popup is dismissed, otherwise a new one is built for this
	 * position and shown.
	 */
	private void showMoreWindow(View v, final int position) {
		if (moreWindow != null && moreWindow.isShowing()) {
			moreWindow.dismiss();
		} else {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.more_pop_window, null);
			// In night mode an extra overlay view inside the popup is made visible.
			boolean nightMode = SharePreferenceUtil.isNightmMode(activity);
			if (nightMode) {
				view.findViewById(R.id.night_mode).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.night_mode).setVisibility(View.GONE);
			}

			view.findViewById(R.id.joke_more_shoucang).setOnClickListener(
					new MyOnClickListener(position));
			view.findViewById(R.id.joke_more_fenxiang).setOnClickListener(
					new MyOnClickListener(position));

			TextView joke_shoucang = (TextView) view
					.findViewById(R.id.joke_shoucang);
			News news = news_list.get(position);
			String isCollected = news.getIsCollected();
			// Label and icon follow isCollected as it stands when the popup opens;
			// MyOnNetRequestListener updates that flag after a successful request.
			if ("1".equals(isCollected)) {
				joke_shoucang.setText("取消收藏");
				joke_shoucang
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_foot_shoucang_down, 0, 0, 0);
			} else {
				joke_shoucang.setText("收　藏　");
				joke_shoucang
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_foot_shocang, 0, 0, 0);
			}

			moreWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			moreWindow.setAnimationStyle(R.style.PopDefaultAnim);
			// A background drawable is set so that outside touches and back can dismiss the
			// focusable popup.
			moreWindow.setBackgroundDrawable(new BitmapDrawable());
			moreWindow.setOutsideTouchable(true);
			moreWindow.setFocusable(true);
			float d = BaseUtil.getDensity(activity);
			// The negative offset lifts the popup above the anchor by its height plus 122 dp; e.g.
			// a 40 px button at density 2 gives 40 + 244 = 284 px upward.
			int yoff = (int) (v.getHeight() + 122 * d);
			moreWindow.showAsDropDown(v, 0, -yoff);
		}
	}
	
	/**
	 * Prepends: the incoming list gets the current items appended and then becomes the adapter's
	 * list, so old [A,B] plus new [C] yields [C,A,B]. The caller's list object is changed and
	 * kept. No notify call is made here.
	 */
	public void setData(List<News> news_list) {
		if (news_list != null) {
			if (this.news_list == null) {
				this.news_list = news_list;
			} else {
				news_list.addAll(this.news_list);
				this.news_list = news_list;
			}
		}
	}

	/**
	 * Appends into the existing list object in place; a null argument is ignored. No notify call
	 * is made here.
	 */
	public void addData(List<News> news_list) {
		if (news_list != null) {
			if (this.news_list == null) {
				this.news_list = news_list;
			} else {
				this.news_list.addAll(news_list);
			}
		}
	}

	/**
	 * Replaces the item whose id matches. When several match, the last one wins, items with a null
	 * id never match, and no match leaves the list unchanged.
	 */
	public void updateData(News news) {
		if (news_list != null && news_list.size() > 0 && news != null) {
			int size = news_list.size();

			int location = -1;
			for (int i = 0; i < size; i++) { // 通过id找到原数据中的位置
				News n = news_list.get(i);
				String nId = n.getId();
				if (nId != null && nId.equals(news.getId())) {
					location = i;
				}
			}
			if (location >= 0) { // 更新数据
				news_list.set(location, news);
			}
		}

	}

	/**
	 * Dropping the list makes getCount return 0, which also hides the footer.
	 */
	public void clear() {
		news_list = null;
	}


	/**
	 * Estimates how many incoming items are new by subtracting URL matches against the current
	 * list; e.g. 10 incoming with 3 matches gives 7. Each matching pair counts, so duplicates can
	 * push the difference below zero, which is clamped to 0. With an empty adapter every incoming
	 * item counts.
	 */
	public int getUpdateCount(List<News> news_list) {
		if (news_list == null) {
			return 0;
		}
		int size = news_list.size();

		if (getCount() != 0) {
			int count = 0;
			for (News news2 : news_list) {
				for (News news1 : this.news_list) {
					String u1 = news1.getU();
					String u2 = news2.getU();
					if (!TextUtils.isEmpty(u1) && u1.equals(u2)) {
						count++;
					}
				}
			}
			int c = size - count;
			if (c < 0) {
				c = 0;
			}
			return c;
		}
		return size;
	}
	
	/**
	 * Shared by both row kinds: news rows fill viewType and the news fields, the footer fills
	 * loading_text and bar.
	 */
	static class ViewHolder {
		int viewType;
		View clickview;
		TextView title;
		ImageView bigImage;
		View news_list_item;
		ImageView smallImage;
		TextView summary;
		TextView news_source;
		TextView ding_cnt;
		TextView cai_cnt;
		TextView cmt_cnt;
		View more;
		
		TextView loading_text;
		View bar;
		View gif_sign;
		View cmt_cnt_view;
		View ding_view;
		View cai_view;
	}

	/**
	 * Returns the adapter's own list object, so changes through it affect the rows.
	 */
	public List<News> getNews_list() {
		return news_list;
	}

	public void setNews_list(List<News> news_list) {
		this.news_list = news_list;
	}

	/**
	 * Takes one of the footer states described at the field; the next footer bind shows it.
	 */
	public void setMore(int isMore) {
		this.isMore = isMore;
	}

	/** 返回列表的最后一条 */
	public News getLastItem() {
		News news = null;
		if (news_list != null && news_list.size() > 0) {
			int size = news_list.size();
			news = news_list.get(size - 1);
		}
		return news;
	}

	/** 返回列表的第一条 */
	public News getFirstItem() {
		News news = null;
		if (news_list != null && news_list.size() > 0) {
			news = news_list.get(0);
		}
		return news;
	}

	/**
	 * 返回url在列表中的位置下标
	 * */
	public int getIndexByUrl(String url) {
		// Exact URL match; the first match wins and -1 means absent or empty input.
		int index = -1;
		if (!TextUtils.isEmpty(url) && news_list != null
				&& news_list.size() > 0) {
			for (int i = 0; i < news_list.size(); i++) {
				News news = news_list.get(i);
				if (news != null) {
					String u = news.getU();
					if (url.equals(u)) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * 替换列表中指定位置的数据
	 * */
	public void replaceItem(News news, int index) {
		// A null item, a null list or an index outside 0..size-1 leaves the list unchanged.
		if (news != null && news_list != null && news_list.size() > index
				&& index >= 0) {
			news_list.set(index, news);
		}
	}

	/** 移除推送的url */
	public void removePushUrl(String url) {
		// Removes every item whose URL contains the given string as a substring.
		if (!TextUtils.isEmpty(url) && news_list != null
				&& news_list.size() > 0) {

			int size = news_list.size();
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {
				News news = news_list.get(i);
				String u = news.getU();
				if (u != null) {
					if (u.contains(url)) {
						list.add(i);
					}
				}
			}
			if (list != null && list.size() > 0) {
				// 从后往前移除，避免下标错位
				for (int j = list.size() - 1; j >= 0; j--) {
					int p = list.get(j);
					// p is an int, so remove(int) removes by index, not by value.
					news_list.remove(p);
				}
			}
		}
	}

	/**
	 * Each listener holds the position from its bind and reads the current list at that index; the
	 * clicked view's id chooses the action.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			News news = null;
			// The footer position is one past the end, so the news item is fetched only for other
			// ids.
			if (id != R.id.footer) {
				news = news_list.get(position);
			}
			if (id == R.id.footer) {
				TextView loading_text = (TextView) v
						.findViewById(R.id.loading_text);
				View bar = v.findViewById(R.id.loadingBar);
				if (bar != null && loading_text != null) {
					if (isMore == -1) { // 加载失败时，可以点击重试
						final int bar_state = bar.getVisibility();
						// Retry fires only while the bar is hidden, so taps during a reload do not
						// call onClickMore again; the text and bar switch at once without waiting
						// for isMore to change.
						if (bar_state == View.GONE) {
							if (onClickMoreLisener != null) {
								onClickMoreLisener.onClickMore();
								loading_text.setText(R.string.loading_more);
								bar.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			} else if (id == R.id.ding_view) {
				try {

					// If a vote exists, a toast names which one. Otherwise the up count is parsed,
					// incremented, stored, dingType becomes 1, SupportTask is sent with "1" and
					// rows refresh. A non-numeric count throws and is caught before any change.
					int didType = news.getDingType();
					if (didType != 0) {
						String content = "您已经顶过";
						if (didType == 2) {
							content = "您已经踩过";
						}
						Toast.makeText(activity, content, Toast.LENGTH_SHORT)
								.show();
					} else {
						String dig = news.getDigg();
						int d = Integer.valueOf(dig);
						d = d + 1;
						dig = String.valueOf(d);
						news.setDigg(dig);
						news.setDingType(1);
						new SupportTask(activity, news, "1")
								.exe();
						FunnyAdapter.this.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.cai_view) {
				try {
					// Mirrors the up vote with the down count, dingType 2 and "2"; an existing
					// vote of either kind blocks it.
					int didType = news.getDingType();
					if (didType != 0) {
						String content = "您已经顶过";
						if (didType == 2) {
							content = "您已经踩过";
						}
						Toast.makeText(activity, content, Toast.LENGTH_SHORT)
								.show();
					} else {
						String bury = news.getBury();
						int b = Integer.valueOf(bury);
						b = b + 1;
						bury = String.valueOf(b);
						news.setBury(bury);
						news.setDingType(2);
						new SupportTask(activity, news, "2")
								.exe();
						FunnyAdapter.this.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.cmt_cnt_view) {
				// The comment area acts only in the "funny" channel, opening the joke page with
				// isSendCmt set.
				if (news != null && "funny".equals(channelId)) { // 段子频道
					Intent intent = new Intent(activity,
							Joke_Web_Activity.class);
					intent.putExtra("from", channelId);
					intent.putExtra("isSendCmt", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The read type is set before the news is attached to the intent.
					news.setReadType(1);
					intent.putExtra("news", news);
					activity.startActivityForResult(intent, REQUESTCODE);
				}
			} else if(id == R.id.news_more){
				showMoreWindow(v, position);
			} else if(id == R.id.joke_more_shoucang){
				if (moreWindow != null) {
					moreWindow.dismiss();
				}
				if (news != null) {
					String isCollected = news.getIsCollected();
					// A collected item sends operation 2 to unfavor, any other sends 1 to favor;
					// the listener's flag picks the toast and the isCollected value applied on
					// success.
					if ("1".equals(isCollected)) {
						new OperateFavorsTask(activity,
								getFavorIds(news),
								2,
								news.getN_t(),
								new MyOnNetRequestListener(news, false)).exe();
					} else {
							new OperateFavorsTask(activity,
							getFavorIds(news), 1,
							news.getN_t(), new MyOnNetRequestListener(news, true)).exe();
					}
				}
			} else if(id == R.id.joke_more_fenxiang){
				if (moreWindow != null) {
					moreWindow.dismiss();
				}
				if(news != null){
					String shareUrl = news.getU();
					String imgUrl = news.getI();
					// A new share popup is built on each click from the item's URL and image URL.
					shareWindow = new SharePopupWindow(activity, news, shareUrl, imgUrl);
					shareWindow.show(v, 2);	
				}
			} else if (news != null) {
				// Other clicks open details: multi-image "1" opens AtlasActivity; a URL with the
				// fixed topic host opens SpecificTopicWebActivity; otherwise the funny channel
				// opens Joke_Web_Activity and any other channel News_Web_Activity. Each is started
				// for REQUESTCODE.
				String muti_img = news.getMuti_img();
				if ("1".equals(muti_img)) {
					// 图集
					Intent intent = new Intent(activity,
							AtlasActivity.class);
					intent.putExtra("from", channelId);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					news.setReadType(1);
					intent.putExtra("news", news);
					activity.startActivityForResult(intent, REQUESTCODE);
				} else {

					Intent intent;

					// 专题页
					if (!TextUtils.isEmpty(news.getU())
							&& news.getU().contains("http://mtjapi.news.so.com")) {
						intent = new Intent(activity,
								SpecificTopicWebActivity.class);
						intent.putExtra("from", channelId);
					} else {
						intent = new Intent(activity,
								News_Web_Activity.class);
						if ("funny".equals(channelId)) { // 段子频道
							intent = new Intent(activity,
									Joke_Web_Activity.class);
						}
						intent.putExtra("from", channelId);
					}

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					news.setReadType(1);
					intent.putExtra("news", news);
					activity.startActivityForResult(intent, REQUESTCODE);
					// Rows refresh so this one can reflect the read type just set.
					notifyDataSetChanged();
				}

			}
		}

	}
	
	/**
	 * Applies a favor or unfavor result: status 0 updates isCollected and toasts success, 103
	 * opens login, any other status toasts an error, and a null result toasts a network error.
	 */
	class MyOnNetRequestListener implements UriUtil.OnNetRequestListener<Result<Object>>{
		private boolean isFavor; //favor or unfavor
		private News news;

		public MyOnNetRequestListener(News news, boolean isFavor) {
			this.news = news;
			this.isFavor = isFavor;
			
		}
		@Override
		public void onNetRequest(Result<Object> res) {
			if(res != null){
				if(isFavor){ //favor
					if(res.getStatus() == 0){
						ToastHelper.getInstance(activity).toast(R.string.favor_ok, true);
						if(news != null){
							news.setIsCollected("1");
						}
					} else if(res.getStatus() == 103){ //未登陆
						BaseUtil.goLoginActivity(activity);
					} else {
						ToastHelper.getInstance(activity).toast(R.string.favor_err, true);
					}
				} else { //unfavor
					if(res.getStatus() == 0){
						ToastHelper.getInstance(activity).toast(R.string.favor_cancel_ok, true);
						if(news != null){
							news.setIsCollected("0");
						}
					} else if(res.getStatus() == 103){ //未登陆
						BaseUtil.goLoginActivity(activity);
					} else {
						ToastHelper.getInstance(activity).toast(R.string.favor_cancel_err, true);
					}
				}
			} else {
				ToastHelper.getInstance(activity).toast(R.string.net_err, true);
			}
			
		}
		
	}

}
