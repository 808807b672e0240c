/*
 * Backs a list of picture-set news items plus one trailing footer row. getView asks
 * getItemViewType for each position. That call first refreshes the network state and the no-image
 * preference, so a news row gets the image layout (type 1) or the text layout with source and
 * badge (type 0) according to the current connection. The footer (type 2) shows isMore as loading,
 * failed or finished. Each bound row gets a MyOnClickListener that either opens AtlasActivity for
 * the item or, on a failed footer, asks the OnClickMoreLisener for more, and the public methods
 * edit or query the shared news_list all of this reads.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *组图适配器
 *
 */
public class NewsImagesAdapter extends BaseAdapter{
	private ImageLoad imageLoad;

	/**
	 * Request code passed when opening AtlasActivity, so the host activity can recognise the
	 * result in its onActivityResult.
	 */
	public static final int REQUESTCODE=9;
	/**
	 * Target width-to-height ratio for the large image; getMatchUrl sizes requests to it, e.g. a
	 * width of 720 gives a height of 400.
	 */
	private  float bigImageRatio=1.8f;
	/**
	 * 0 正常
	 * 1 没有更多数据了
	 * -1 加载出错
	 */
	private int isMore=0;
	private  Activity activity;
	private  NewsCommonAdapter.OnClickMoreLisener onClickMoreLisener;
	/**
	 * Whether images are fetched; recomputed by setNetState on every getItemViewType call and
	 * false until the first such call.
	 */
	private boolean isLoadImage;
	private  List<News> news_list;
	private String channelId;
	
	private boolean isNetTypeMobile;// 是否是移动网络
	private boolean is2G3GnoImage; // 2G/3G下无图

	/**
	 * Must cover the type values 0, 1 and 2 that getItemViewType returns, so recycled views are
	 * only handed back for a matching type.
	 */
	private static final int VIEW_TYPE_SIZE = 3;

	/**
	 * @param isMore 0 正常 1没有更多 -1出错
	 */
	public NewsImagesAdapter(Activity activity, List<News> news_list, String channelId, int isMore,NewsCommonAdapter.OnClickMoreLisener onClickMoreLisener) {
		super();
		imageLoad = ImageLoad.getInstence();
		this.activity = activity;
		this.news_list = news_list;
		this.channelId = channelId;
		this.isMore=isMore;
		this.onClickMoreLisener=onClickMoreLisener;
	}



	/**
	 * 更新网络状态： 
	 * 1.是否2G/3G网络
	 * 2.是否开启2G/3G无图显示
	 * 3.最终加载是否加载图片
	 */
	private void setNetState(Activity activity) {
		isNetTypeMobile = BaseUtil.isNetTypeMobile(activity);
		is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(activity);
		// Images load unless the connection is mobile and the no-images-on-2G/3G setting is on at
		// the same time; e.g. Wi-Fi loads images whatever the setting.
		isLoadImage = !isNetTypeMobile || !is2G3GnoImage;
	}
	
	
	
	
	@Override
	public int getCount() {
		// A null or empty list gives 0, so no footer is shown either; otherwise one extra row at
		// index size holds the footer.
		int ret = 0;
		if(news_list!=null&&news_list.size()>0){
			ret=news_list.size();
			//底部是一个footer
			ret+=1;
		}
		
		return ret;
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
    public int getItemViewType (int position) {  
        int type = 0;  
		// Refreshing here makes every bind follow network changes, and getView relies on it having
		// run before getImagesView passes isLoadImage to the loader.
		setNetState(activity);
		type = 1;
		// The position equal to the list size is the footer row added by getCount; e.g. with 10
		// items, position 10 is type 2.
		if(position==news_list.size()){
			type=2;
		}
        // Without images, news rows fall back to the text layout, while the footer keeps its own
        // type.
        if(!isLoadImage&&type!=2){
        	type=0;
        }
        return type;  
    }

	 @Override    
	public int getViewTypeCount() {    
		return VIEW_TYPE_SIZE;      
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemViewType(position);	//获取当前子项布局的类型
		
		//是布局类型0，则获取无图模式有频道样式
		if(type==0){
			view = getNoImageItemWithChannel( position, convertView, parent,type);
		}
		//是布局类型1，则获取组图布局
		else if(type==1){
			view = getImagesView( position,  convertView, type);
		}
		//是布局类型2，则获取“加载更多"布局
		else if(type==2){
			view = getFooterView( position, convertView);
		}else {
			//否则是不合法的布局类型，复用为无图模式布局
			view = getNoImageItemWithChannel( position,  convertView,  parent, type);
			
		}
		return view;
	}

	/**
	 * 底部加载更多
	 * -1 是加载出错 0是正常的 1 是没数据了
	 */
	private View getFooterView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.news_list_footer, null);
			holder.loading_text = (TextView) convertView.findViewById(R.id.loading_text);
			holder.bar = convertView.findViewById(R.id.loadingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Footer text and spinner follow isMore; any value other than -1 and 1 is shown as still
		// loading.
		switch (isMore) {
			case -1:
				holder.loading_text.setText("加载失败，点击重试");
				holder.bar.setVisibility(View.GONE);
				break;
			case 1:
				holder.loading_text.setText("没有更多数据了");
				holder.bar.setVisibility(View.GONE);
				break;
			default:
				holder.loading_text.setText(R.string.loading_more);
				holder.bar.setVisibility(View.VISIBLE);
				break;
		}
		// The listener's footer branch only acts when the clicked view's id is R.id.footer.
		convertView.setOnClickListener(new MyOnClickListener(position));
		return convertView;
	}

	/**
	 * 获取组图布局
	 */
	private View getImagesView(int position,  View convertView,int type) {
		ViewHolder holder;
		// The recycled view is reused only if its holder carries the same viewType; otherwise a
		// new hotnews_list_item3 row is inflated.
		if (convertView == null||convertView.getTag()==null||((ViewHolder)convertView.getTag()).viewType!=type) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.hotnews_list_item3, null);
			holder.news_list_item=convertView.findViewById(R.id.news_list_item);
			holder.clickview = convertView.findViewById(R.id.clickview);
			holder.bigImage= (ImageView) convertView.findViewById(R.id.news_img0);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Resetting to the placeholder first keeps a recycled row from showing the previous item's
		// image while the new one loads.
		holder.bigImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.bigImage.setImageResource(R.drawable.image_zhanwei);
		News news = news_list.get(position);
		
		String imageUrls=news.getI();
		if(!TextUtils.isEmpty(imageUrls)){
			// The image field holds pipe-separated URLs, and only the first is shown.
			String urls[]=imageUrls.split("\\|");
			if(urls!=null&&urls.length>0){
				String url=urls[0];
				url = getMatchUrl(url,0);
				// The requested URL is kept as the ImageView's tag, set before loadBitmap gets a
				// callback bound to this same view.
				holder.bigImage.setTag(url);
				imageLoad.loadBitmap(activity, url, new ImageCallback(holder.bigImage), 0, isLoadImage);
			}
		}
		
		String title=news.getT();
		holder.title.setText(title);
		String cmt_cnt=news.getCmt_cnt();
		if(!TextUtils.isEmpty(cmt_cnt)){
			holder.cmt_cnt.setVisibility(View.VISIBLE);
			holder.cmt_cnt.setText(cmt_cnt);
		}else{
			holder.cmt_cnt.setVisibility(View.GONE);
		}
	
		
		// In this layout only the clickview area opens the item, not the whole row.
		holder.clickview.setOnClickListener(new MyOnClickListener(position));
		
		return convertView;
	}

	/**
	 * 无图并且有频道样式
	 */
	private View getNoImageItemWithChannel(int position, View convertView, ViewGroup parent, int viewtype) {
		ViewHolder holder;
		if (convertView == null||convertView.getTag()==null||((ViewHolder)convertView.getTag()).viewType!=viewtype) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.hotnews_list_item2, null);
			// Recording the type lets later type-0 binds reuse this row.
			holder.viewType=viewtype;
			holder.news_list_item = convertView.findViewById(R.id.news_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
			holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setBasicData(position, convertView, parent, holder);

		return convertView;
	}

	

	/**
	 * 设置基础数据
	 */
	private void setBasicData(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		News news = news_list.get(position);
		//组图新闻在标题第一个位置加入组图标识
		int mult_img_res = R.drawable.icon_images_sign;
		String title = news.getT();
		String muti_img=news.getMuti_img();
		// For a multi-image item the title is prefixed with the placeholder "muti_img ". Its first
		// 8 characters are then covered by an ImageSpan of the picture-set icon, leaving the icon,
		// a space, then the title.
		if("1".equals(muti_img)){
			holder.title.setText("muti_img "+title);
			CharSequence text=holder.title.getText();
			SpannableStringBuilder style=new SpannableStringBuilder(text);
 			Drawable d=activity.getResources().getDrawable(mult_img_res);
 			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
 			style.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, "muti_img".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
 			holder.title.setText(style);
		}else{
			holder.title.setText(title);
		}
	
		String source = news.getF();
		if (!TextUtils.isEmpty(source)) {
			holder.news_source.setVisibility(View.VISIBLE);
			holder.news_source.setText(source);
		} else {
			holder.news_source.setVisibility(View.GONE);
		}
		String cmt_cnt=news.getCmt_cnt();
		if(!TextUtils.isEmpty(cmt_cnt)){
			holder.cmt_cnt.setVisibility(View.VISIBLE);
			holder.cmt_cnt.setText(cmt_cnt);
		}else{
			holder.cmt_cnt.setVisibility(View.GONE);
		}
		// Any non-zero readType marks the title as selected; clicking an item sets readType to 1
		// before opening it.
		int readType =  news.getReadType(); 
		if(readType==0){
			holder.title.setSelected(false);
		}else{
			holder.title.setSelected(true);
		}
		holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
	}
	

	static class ViewHolder {
		int viewType;
		View news_list_item;
		View gif_sign;
		ImageView smallImage;
		View clickview;
		View ding_view;
		TextView ding_cnt;
		View cai_view;
		TextView cai_cnt;
		View more;
		TextView title;
		TextView summary;
		ImageView bigImage;
		View bar;
		TextView loading_text;
		TextView news_source;
		View cmt_cnt_view;
		TextView cmt_cnt;
	}
	
	/**
	 * Puts the incoming items in front of the current ones: with current [A, B] and new [C], the
	 * adapter ends up holding [C, A, B] in the passed list object. A null argument is ignored.
	 */
	public void setData(List<News> news_list){
		if(news_list!=null){
			if(this.news_list==null){
				this.news_list = news_list;
			}else{
				news_list.addAll(this.news_list);
				this.news_list = news_list;
			}
		}
	}
	
	/**
	 * Appends to the end of the current list; if there is none, the passed list itself becomes the
	 * data.
	 */
	public void addData(List<News> news_list){
		if(news_list!=null){
			if(this.news_list==null){
				this.news_list = news_list;
			}else{
				this.news_list.addAll(news_list);
			}
		}
	}
	
	/**
	 * 按id替换列表中对应的news
	 * @param news
	 */
	public void updateData(News news){
		// Scans the whole list, so if several items share the id, the last one is replaced. Items
		// with a null id never match, and no match leaves the list unchanged.
		if(news_list!=null&&news_list.size()>0&&news!=null){
			int size=news_list.size();
			int location=-1;
			for(int i=0;i<size;i++){
				News n=news_list.get(i);
				String nId=n.getId();
				if(nId!=null&&nId.equals(news.getId())){
					location=i;
				}
			}
			if(location>=0){
				news_list.set(location, news);
			}
		}
	}
	
	
	public void clear() {
		// Only drops the reference; getCount then returns 0, and the former list object is left as
		// it was.
		news_list = null;
	}
	class MyOnClickListener implements View.OnClickListener
	{
		private int position;

		public MyOnClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Footer and news rows share this listener class; the footer is recognised by its view
			// id, and only non-footer clicks read the news at position.
			int id = v.getId();
			News news=null;
			if(id!=R.id.footer){
				news=news_list.get(position);
			}
					
			if (id == R.id.footer)
			{
				TextView loading_text = (TextView) v.findViewById(R.id.loading_text);
				View bar = v.findViewById(R.id.loadingBar);
				if(bar!=null&&loading_text!=null){
					// Retries only after a failure and while the spinner is hidden, so further
					// taps fire no more loads until the footer is rebound. The footer switches to
					// loading at once, while isMore stays -1 until setMore changes it.
					if (isMore == -1 && bar.getVisibility() == View.GONE)
					{
						if (onClickMoreLisener != null)
						{
							onClickMoreLisener.onClickMore();
							loading_text.setText(R.string.loading_more);
							bar.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			else if (news != null){
				Intent intent = new Intent(activity,AtlasActivity.class );
				intent.putExtra("from", channelId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Marked as read before being passed on, so the title shows as selected when the
				// row is bound again.
				news.setReadType(1);
				intent.putExtra("news", news);
				activity.startActivityForResult(intent, REQUESTCODE);
			}
		}
	}

	/**
	 * 根据屏幕宽度和原图尺寸，计算出最优图片size
	 */
	private String getMatchUrl(String old , int type ){
		if (TextUtils.isEmpty(old)) return null;
 
		String result = old;
		
		// Clamps the screen width to 480..1080 as the target width; with 720 the defaults are 720
		// by 400.
		int max = SharePreferenceUtil.getScreenWidth(activity);
		if (max > 1080) max = 1080;
		if (max < 480) max = 480;
		int w = max;
		int h = (int) (max / bigImageRatio);
		
		int isd = old.length();
		if(old.contains("?size=")){
			try{
				// Everything after the last = is the original size, such as 1000x500, and old is
				// cut to end at the =, dropping that size.
				int size = old.lastIndexOf("=") + 1;
				if (size < isd){
					String t = old.substring(size); // 原图尺寸
					old = old.substring(0,size);
					if (t.contains("x")){
						String xs[] = t.split("x");
						if (xs != null && xs.length >= 2){
							float oW = Float.valueOf(xs[0]);
							float oH = Float.valueOf(xs[1]);
							// Fits the 1.8 ratio inside the original. For 1000x500 (ratio 2.0), h
							// = min(500, 400) = 400 and w = 720; for 600x600 (ratio 1.0), w =
							// min(600, 720) = 600 and h = 333.
							if(oW / oH < bigImageRatio){
								w = (int) Math.min(oW, w);
								h = (int) (w / bigImageRatio);
							}else{
								h = (int) Math.min(oH, h);
								w = (int) (h * bigImageRatio);
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		int q = 70;

		result = old;
		// Width, height and quality 70 go in as a dmfd/w_h_q/ segment after the first .com/. An
		// original width of 0 gives w = 0, and the URL is then returned without that segment.
		if(w > 0 && old != null){
			result = old.replaceFirst(".com/", ".com/dmfd/" + w + "_" + h  + "_" + q + "/"); // 替换小图
		}
		
		return result;
	}

	/**
	 * 获取更新了条数
	 * @param news_list 更新之后结果数量
	 */
	public int getUpdateCount(List<News> news_list ){
		// Counts the incoming items that are new: the incoming size minus every (incoming,
		// current) pair sharing a non-empty U, floored at 0. E.g. 5 incoming with 2 already listed
		// gives 3; when the adapter is empty, all incoming items count.
		int ret = 0;
		if(news_list==null)
		return ret;
		
		ret=news_list.size();
		
		if(getCount()!=0){
			int count = 0;
			for(News news2:news_list){
				for(News news1:this.news_list){
					String u1=news1.getU();
					String u2=news2.getU();
					if(!TextUtils.isEmpty(u1)&&u1.equals(u2)){
						count=count+1;
					}
				}
			}
			
			ret = ret - count;
			if( ret<0 )
				ret=0;
		}
		
		
		return ret;
	}
	
	
	/**
	 * 获取当前news数据
	 */
	public List<News> getNews_list() {
		return news_list;
	}
	/**
	 * 更新news数据
	 * @param news_list news数据
	 */
	public void setNews_list(List<News> news_list) {
		this.news_list = news_list;
	}
	/**
	 * 更新底部状态 -1 是加载出错 0是正常的 1 是没数据了
	 */
	public void setMore(int isMore) {
		this.isMore = isMore;
	}
	/**
	 * 更新后最后一条news
	 * @return news
	 */
	public News getLastItem() {
		News news=null;
		if(news_list != null && news_list.size()>0){
			int size=news_list.size();
			news=news_list.get(size-1);
		}	
		return news;
	}
	/**
	 * 更新后第一条news
	 * @return news
	 */
	public News getFirstItem() {
		News news=null;
		if(news_list!=null&&news_list.size()>0){
			news=news_list.get(0);
		}
		return news;
	}
	/**
	 * 取位置 由url
	 * @return news position
	 */
	public int getIndexByUrl(String url) {
		// Exact match on U; returns the first matching index, or -1 for an empty url, no data or
		// no match.
		int position=-1;
		if(TextUtils.isEmpty(url)||news_list==null||news_list.size()<=0) 
			return position; 
		for(int i=0;i<news_list.size();i++){
			News news=news_list.get(i);
			if(news!=null){
				String u=news.getU();
				if(url.equals(u)){
					return i;
				}
			}
		}
		return position;
	}

	/**
	 * 替换指定位置上的news
	 * @param news news
	 * @param index 指定位置
	 */
	public void replaceItem(News news, int index) {
		// Out-of-range or null input is ignored rather than thrown.
		if(news==null||news_list==null||news_list.size()<=index||index<0) 
			return; 
		news_list.set(index, news);
	}

	/**
	 * 移除url中包含指定url的元素
	 * @param url 要匹配的url
	 */
	public void removePushUrl(String url) {
		if(TextUtils.isEmpty(url)||news_list==null||news_list.size()<=0) return; 
		int size=news_list.size();
		List<Integer> list=new ArrayList<Integer>();
		for(int i=0;i<size;i++){
			News news=news_list.get(i);
			String u = news.getU();
			if (u == null) continue;
			// Substring match, so any item whose U contains url is removed.
			if (u.contains(url)) {
				list.add(i);
			}
		}
		if(list!=null&&list.size()>0){
			// 从后往前删除，避免下标偏移
			for(int k=list.size()-1;k>=0;k--){
				int p=list.get(k);
				// p is an int, so this removes by index, not by object.
				news_list.remove(p);
			}
		}
	}
}
