/*
 * Renders one string of "|"-separated segments as list rows. The constructor splits the string
 * once into content_list, and getCount and getView index into that array. The first character of
 * each segment picks the row kind: a normal paragraph, a bold paragraph or an image. For an image
 * row, getRatio reads a width-to-height ratio from the URL. That ratio sizes the SquareImageView,
 * and getMatchUrl uses it to put a pixel size into the URL before the URL goes to the shared
 * ImageLoad. clear() drops the array, so getCount then reports zero.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.SquareImageView;

public class GroupDeepNewsListAdapter extends BaseAdapter{
	private Activity activity;
	private String contents;
	private String [] content_list;
	/**
	 * Put in front of the text of every normal and bold row.
	 */
	private static final String space="　　";
	private ImageLoad imageLoad;
	
	public GroupDeepNewsListAdapter(Activity activity,String contents){
		this.activity=activity;
		this.contents=contents;
		imageLoad=ImageLoad.getInstence();
		if(TextUtils.isEmpty(this.contents)==false){
			// The "|" is escaped because split takes a regular expression. If contents is null or
			// empty, content_list stays null, which getCount turns into zero rows.
			content_list=this.contents.split("\\|");
		}
	}
	@Override
	public int getCount() {
		return content_list!=null?content_list.length:0;
	}

	@Override
	public Object getItem(int position) {
		return content_list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		View news_list_item;
		TextView text;
		SquareImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.groupnews_deepread_item,null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.image=(SquareImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content=content_list[position];
		if(TextUtils.isEmpty(content)==false){
			TextPaint tp=holder.text.getPaint();
			// First character marks the kind: "t" text, "b" bold text, "i" image url
			String text=content.substring(1);
			if(content.startsWith("t")){
				holder.text.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
				holder.text.setText(space+text);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				tp.setFakeBoldText(false);
			}else if(content.startsWith("b")){
				holder.text.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
				holder.text.setText(space+text);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
				tp.setFakeBoldText(true);
			}else if(content.startsWith("i")){
				// Spaces are stripped from the URL before getRatio and getMatchUrl read it.
				text=text.replaceAll(" ", "");
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.image.setImageResource(R.drawable.image_zhanwei);
				// The ratio is read before any bitmap arrives, so the square view can take its
				// shape at once. A URL without a parsable size gives 1.0.
				float ratio=getRatio(text);
				holder.image.setRatio(ratio);
				holder.text.setVisibility(View.GONE);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				tp.setFakeBoldText(false);
				// Images load unless BaseUtil.isNetTypeMobile and
				// SharePreferenceUtil.is2G3GnoImage both return true. In that case the URL is set
				// to null and loadBitmap gets false.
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
				if(isLoadImage==false){
					text=null;
				}
				// A null URL passes through getMatchUrl unchanged, so the view tag and the load
				// request both get null.
				text=getMatchUrl(text,ratio);
				holder.image.setTag(text);
				imageLoad.loadBitmap(activity,text,
						new ImageCallback(holder.image),0,isLoadImage);
			}
		}
		return convertView;
	}

	public void clear() {
		content_list=null;
	}

	/**
	 * Clamps the stored screen width to 480..720 and computes height as width divided by ratio. It
	 * then replaces the first ".com/" match with ".com/dmfd/{width}_{height}_70/". Example: a
	 * screen width of 1080 and a ratio of 2.0 give 720 and 360, so the inserted text is
	 * ".com/dmfd/720_360_70/".
	 */
	private String getMatchUrl(String url,float ratio) {
		int width = SharePreferenceUtil.getScreenWidth(activity);
		if (width > 720) {
			width = 720;
		}
		if (width < 480) {
			width = 480;
		}
		int height = (int) (width / ratio);
		if (width > 0 && url != null) {
			String w_h = ".com/dmfd/" + width + "_" + height + "_70/";
			url = url.replaceFirst(".com/", w_h);
		}
		return url;
	}
	
	/**
	 * Reads the "WxH" text after "?size=". For example, "...?size=800x400" gives 800/400 = 2.0. A
	 * zero height, or any exception while parsing, leaves the default of 1.0.
	 */
	private float getRatio(String url){
		float ratio=1.0f;
		if(TextUtils.isEmpty(url)==false){
			try{
			int index=url.indexOf("?size=");
			url=url.substring(index+6);
			String [] tmp=url.split("x");
			int w=Integer.valueOf(tmp[0].trim());
			int h=Integer.valueOf(tmp[1].trim().trim());
			if(h!=0){
				ratio=(float)w/(float)h;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ratio;
	}
}
