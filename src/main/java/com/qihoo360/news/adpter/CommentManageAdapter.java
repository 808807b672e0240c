/*
 * Renders the user's comment entries (Dynamic items) in a list, each with the commented news item,
 * an avatar, a like count and a date, and adds a manage mode with a checkbox per row. Selection
 * lives in checkedSet, keyed by each item's fid. Checkbox changes, row taps in manage mode, long
 * presses, selectAll and clearCheckedSet all change it and report (total count, checked count) to
 * the OnEditListener. getView restores checkbox state from checkedSet on every bind, so callers
 * set isManage or isStartAnim and then refresh the list. Row clicks can compose a reply, send a
 * like through DiggDynamicTask, or open a viewer chosen by news type.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.qihoo360.news.activity.CommentActivity;
import com.qihoo360.news.activity.Joke_Web_Activity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SendCommntActivity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.Favor;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.DiggDynamicTask;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.ToastHelper;

import java.util.HashSet;
import java.util.List;

public class CommentManageAdapter extends BaseAdapter {

	private List<Dynamic> dynamics;
	private Activity activity;
	private ImageLoad imageLoad;
	Bitmap loadingImage;
	private LayoutInflater inflater;

	private FavorListAdapter.OnEditListener mOnEditListener;
	/**
	 * Holds fids rather than positions, so two items that share a fid count as one checked entry.
	 */
	private HashSet<String> checkedSet = new HashSet<String>();
	private boolean isManage;
	/**
	 * While true, every row bound plays the slide-in or slide-out animation on its checkbox. It
	 * stays set until setStartAnim(false) is called.
	 */
	private boolean isStartAnim;
	private String head_url;

	public CommentManageAdapter(List<Dynamic> dynamics, Activity context,String head_url) {
		this.dynamics = dynamics;
		this.activity = context;
		imageLoad = ImageLoad.getInstence();
		loadingImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.image_zhanwei);
		inflater = LayoutInflater.from(context);
		this.head_url = head_url;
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

	/**
	 * Toggles between all and none by size: with 3 of 5 checked it selects all, and with 5 of 5 it
	 * clears. If fids repeat, the set stays smaller than getCount, so this always takes the
	 * select-all branch.
	 */
	public void switchEdit() {
		int cSize = checkedSet.size();
		if (cSize < getCount()) {
			selectAll();
		} else {
			clearCheckedSet();
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so visible checkboxes only change when the caller
	 * refreshes the list. The listener is skipped when dynamics is null.
	 */
	private void selectAll() {
		if (dynamics != null) {
			for (Dynamic dynamic : dynamics) {
				checkedSet.add(dynamic.getFid());
			}
			if (mOnEditListener != null) {
				mOnEditListener.checkChanged(getCount(), checkedSet.size());
			}
		}
	}

	public void clearCheckedSet() {
		checkedSet.clear();
		if (mOnEditListener != null) {
			mOnEditListener.checkChanged(getCount(), checkedSet.size());
		}
	}
	
	public boolean isContain(String key){
		return checkedSet.contains(key);
	}
	public void setDynamics(List<Dynamic> dynamics) {
		this.dynamics = dynamics;
	}
	public List<Dynamic> getDynamics() {
		return dynamics;
	}

	/**
	 * When a list already exists, appends into it in place, which changes the list passed to the
	 * constructor or setDynamics. It does not notify the view.
	 */
	public void addDynamics(List<Dynamic> dynamics) {
		if (this.dynamics == null) {
			this.dynamics = dynamics;
		} else {
			this.dynamics.addAll(dynamics);
		}
	}

	@Override
	public int getCount() {
		return dynamics == null ? 0 : dynamics.size();
	}

	/**
	 * Unlike getCount, this does not guard against a null list.
	 */
	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_comment_item, null);

			holder.list_item = convertView.findViewById(R.id.my_comment_item);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.text_view_item_name);
			holder.ivCmt = (ImageView) convertView
					.findViewById(R.id.image_view_item_comment);
			holder.tvZan = (TextView) convertView
					.findViewById(R.id.button_item_zan);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.img_item_head);

			holder.tvDate = (TextView) convertView
					.findViewById(R.id.text_view_item_date);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.text_view_item_time);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.text_view_item_comment);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.text_view_item_content);
			holder.ivNews = (ImageView) convertView
					.findViewById(R.id.image_view_news_rank);
			holder.tvFrom = (TextView) convertView
					.findViewById(R.id.text_view_from);

			holder.cbComment = (CheckBox) convertView
					.findViewById(R.id.cb_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Dynamic item = dynamics.get(position);
		
		// Images are skipped only on a mobile network with the 2G/3G no-image preference set. Any
		// other network loads them.
		boolean isLoadImage = true;

		if(BaseUtil.isNetTypeMobile(activity)){
			if (!SharePreferenceUtil.is2G3GnoImage(activity)){
				isLoadImage=true;
			}else {
				isLoadImage=false;
			}
		}else {
			isLoadImage=true;
		}

		// The placeholder is reset first so a recycled row does not keep the previous row's avatar
		// while the new one loads.
		holder.imgHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.imgHead.setImageResource(R.drawable.image_zhanwei);

		item.getHead();
		
		// The avatar comes from the adapter-wide head_url, so every row shows the same head image.
		if (!TextUtils.isEmpty(head_url)) {
			holder.imgHead.setTag(head_url);
			imageLoad.loadBitmap(activity, head_url,
					new ImageCallback(holder.imgHead), 1,isLoadImage,true);
		}
		
		
		// Text fields are set only for non-empty values. An empty value leaves whatever text the
		// reused view already had.
		String value = item.getName();
		if (!TextUtils.isEmpty(value)) {
			holder.tvName.setText(value + " 评论了");
		}
		
		value = item.getContent();
		if (!TextUtils.isEmpty(value)) {
			holder.tvComment.setText(value);
		}
		
		// String.valueOf of a number is never empty, so the count is always written.
		value = String.valueOf(item.getDigg());
		if (!TextUtils.isEmpty(value)) {
			holder.tvZan.setText(value);
		}
		Drawable left = activity.getResources().getDrawable(
				R.drawable.personal_center_listview_item_zan);
		int textColor;
		// The liked state swaps both the left icon and the text colour. Both are set on every
		// bind, so recycled rows never keep another row's look.
		if (item.isDinged()) {
			left = activity.getResources().getDrawable(
					R.drawable.personal_center_listview_item_zaned);
			textColor = activity.getResources().getColor(R.color.zan_text_color);
		} else {
			textColor = activity.getResources().getColor(R.color.personal_listview_item_content_color);
		}
		holder.tvZan.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
		holder.tvZan.setTextColor(textColor);
		// Takes fixed character ranges of pdate. For the shape yyyy-MM-dd HH:mm:ss, 5–10 gives
		// MM-dd and 11–16 gives HH:mm. A shorter or null pdate throws and is caught here, possibly
		// after the date was already set.
		try {
			value = item.getPdate().substring(5, 10);
			if (!TextUtils.isEmpty(value)) {
				holder.tvDate.setText(value);
			}
			
			value = item.getPdate().substring(11, 16);
			if (!TextUtils.isEmpty(value)) {
				holder.tvTime.setText(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Favor favor = item.getNews();
		// The news image is reset for reuse and hidden when there is no image URL. With no Favor
		// at all, it stays visible showing the placeholder.
		holder.ivNews.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.ivNews.setImageResource(R.drawable.image_zhanwei);
		
		if (favor != null) {
			
			value = favor.getImgurl();
			if (!TextUtils.isEmpty(value)) {
				holder.ivNews.setTag(value);
				holder.ivNews.setVisibility(View.VISIBLE);
				imageLoad.loadBitmap(activity, value, new ImageCallback(
						holder.ivNews), 1,isLoadImage);
			} else {
				holder.ivNews.setVisibility(View.GONE);
			}
			
			value = favor.getTitle();
			if (!TextUtils.isEmpty(value)) {
				holder.tvContent.setText(value);
			}
			
			value = favor.getSrc();
			if (!TextUtils.isEmpty(value)) {
				holder.tvFrom.setText(value);
			}
		}
		
		// New listeners are created on each bind so they capture this row's position or item
		// rather than the recycled view's earlier one.
		holder.list_item.setOnClickListener(new MyOnClickListener(position));
		holder.list_item.setOnLongClickListener(new MyLongClickListener(position));
		holder.ivCmt.setOnClickListener(new MyOnClickListener(position));
		holder.tvZan.setOnClickListener(new MyOnClickListener(position));
		
		// The listener is replaced before setChecked below. Otherwise, restoring a recycled
		// checkbox would fire the previous row's listener and add or remove that other item's fid.
		holder.cbComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button,boolean isChecked) {
						if (isChecked) {
							checkedSet.add(item.getFid());
						} else {
							checkedSet.remove(item.getFid());
						}
						if (mOnEditListener != null) {
							mOnEditListener.checkChanged(getCount(), checkedSet.size());
						}
					}
				});
		// Outside manage mode the checkbox is only hidden. Its checked state is left as is and
		// restored on the next bind in manage mode.
		if (isManage) {
			holder.cbComment.setVisibility(View.VISIBLE);
			if (isStartAnim) {
				holder.cbComment.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_in_right));
			}
			
			if (isContain(item.getFid())) {
				holder.cbComment.setChecked(true);
			} else {
				holder.cbComment.setChecked(false);
			}
		} else {
			holder.cbComment.setVisibility(View.GONE);
			if (isStartAnim) {
				holder.cbComment.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_out_right));
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		ImageView ivCmt;
		ImageView imgHead;
		ImageView ivNews;
		TextView tvName;
		TextView tvZan;
		TextView tvDate;
		TextView tvTime;
		TextView tvComment;
		TextView tvContent;
		TextView tvFrom;
		View list_item;
		CheckBox cbComment;
	}

	public void setOnEditListener(FavorListAdapter.OnEditListener mOnEditListener) {
		this.mOnEditListener = mOnEditListener;
	}
	
	/**
	 * Long press enters manage mode and preselects the pressed row in one gesture.
	 */
	class MyLongClickListener implements View.OnLongClickListener {

		private int position;

		public MyLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// The cast assumes the hosting activity is a CommentActivity.
			if (!isManage && activity!=null) {
				((CommentActivity)activity).startInAnim();
			}
			// Toggles the fid whether or not manage mode was already on, then redraws so the
			// checkbox reflects the set.
			try {
				Dynamic item = dynamics.get(position);
				String key = item.getFid();
				boolean isChecked = isContain(key);
				if (!isChecked) {
					checkedSet.add(key);
				} else {
					checkedSet.remove(key);
				}
				if (mOnEditListener != null) {
					mOnEditListener.checkChanged(getCount(), checkedSet.size());
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true consumes the press so the row's click listener does not also fire.
			return true;
		}

	}
	
	class MyOnClickListener implements View.OnClickListener {
		private Dynamic item;

		/**
		 * Captures the Dynamic itself at bind time, so later clicks act on that object, not on
		 * whatever is at the position now.
		 */
		public MyOnClickListener(int position) {
			this.item = dynamics.get(position);
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			News news=null;
			if (item.getNews()!=null) {
				news = item.getNews().getNews();
			}
			// An item already liked only gets its liked icon redrawn and sends no request.
			if (vId == R.id.button_item_zan) {
				if (item.isDinged()) {
					((TextView)v).setCompoundDrawablesWithIntrinsicBounds(
							activity.getResources().getDrawable(R.drawable.personal_center_listview_item_zaned), null, null, null);
				} else {
					// On a reply with status 0, the item is marked liked and its count goes up by
					// one, e.g. 4 becomes 5, then the list redraws. A null reply shows a network
					// error toast.
					DiggDynamicTask diggDynamicTask = new DiggDynamicTask(activity, item, new UriUtil.OnNetRequestListener<Result<List<String>>>() {
						@Override
						public void onNetRequest(Result<List<String>> t) {
							if (t==null) {
								ToastHelper.getInstance(activity).toast(R.string.net_err);
							} else {
								if (t.getStatus() == 0) {
									item.setDingType(1);
									item.setDigg(item.getDigg() + 1);
									notifyDataSetChanged();
								}
							}
						}
					});
					// Marked as digged before the request runs, whatever the outcome.
					item.setHasDigged(true);
					diggDynamicTask.exe();
				}
			} else if (vId == R.id.image_view_item_comment) {
				// Builds the quoted reply text by cutting the forwarded chain at the first "//@".
				// For example, content "nice//@A: x" becomes "nice", giving " // @name: nice".
				String text="";
				if (item!=null) {
					String name=item.getName();
					String conntent=item.getContent();
					try {
						if (conntent.contains("//@")) {
							int mAdd = conntent.indexOf("//@");
							conntent = conntent.substring(0, mAdd);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
					text = " // @"+name+ ": "+conntent;
				}
				// Composing needs the news object, its short URL and the item's fid. Without any
				// of these the click does nothing.
				if (news == null || TextUtils.isEmpty(news.getU())||TextUtils.isEmpty(item.getFid())) {
					return;
				}
				Intent intent = new Intent(activity, SendCommntActivity.class)
					.putExtra("news", news)
					.putExtra("shortUrl", news.getU())
					.putExtra("from", 1)
					.putExtra("text", text)
					.putExtra("fid", item.getFid())
					.putExtra("fp", item.getFp());
				
				activity.startActivity(intent);
			}else if (vId == R.id.my_comment_item) {
				try {
					// In manage mode a row tap toggles selection just as a long press does,
					// instead of opening the news.
					if (isManage) {
						String key = item.getFid();
						boolean isChecked = isContain(key);
						if (!isChecked) {
							checkedSet.add(key);
						} else {
							checkedSet.remove(key);
						}
						if (mOnEditListener != null) {
							mOnEditListener.checkChanged(getCount(), checkedSet.size());
						}
						notifyDataSetChanged();
					}else{
						Intent webIntent = null;
						if (news != null) {
							String mutiImg = news.getMuti_img();
							int nt = news.getN_t();
							// Routes by priority: multi-image news opens the atlas viewer first,
							// then type 6 opens the joke page. URLs on that API host open the
							// topic page, and everything else opens the standard news web view.
							if ("1".equals(mutiImg)) {
								webIntent = new Intent(activity,AtlasActivity.class);
							} else if (nt==6) {//段子
								webIntent = new Intent(activity,Joke_Web_Activity.class);
							} else if (!TextUtils.isEmpty(news.getU())
									&& news.getU().contains("http://mtjapi.news.so.com")) {
								webIntent = new Intent(activity,SpecificTopicWebActivity.class);
							} else {
								webIntent = new Intent(activity,News_Web_Activity.class);
							}
							webIntent.putExtra("from","mycomment");
							// CLEAR_TOP brings an existing instance of the target activity to the
							// front instead of stacking another copy.
							webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							webIntent.putExtra("news",news);
							activity.startActivity(webIntent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
