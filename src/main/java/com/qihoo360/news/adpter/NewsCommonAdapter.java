/*
 * Turns a list of News items into ListView rows of four layouts: a big-image headline, a one-image
 * row, a text-only row, and a trailing footer that shows the load-more state. getItemViewType
 * picks each row's layout from the item's pipe-separated image string, its position, the channel,
 * and whether images may load on the current network. getView then hands the row to a builder for
 * that layout, and each builder reuses a tagged ViewHolder. Row and footer clicks go through
 * MyOnClickListener, which either opens a detail activity for a result or asks OnClickMoreLisener
 * to retry loading. The public mutators change the shared list without notifying the view.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.Joke_Web_Activity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsCommonAdapter extends BaseAdapter {

    private List<News> news_list ;
    private Activity activity ;
    /**
     * One shared loader instance serves every row. Each request passes a size type of 0 or 1 and
     * the current isLoadImage flag.
     */
    private ImageLoad imageLoad = ImageLoad.getInstence() ;

    private OnClickMoreLisener onClickMoreLisener ;//点击加载更多时的回调
    private String channelId ;//频道ID
    public final static int REQUESTCODE = 9 ;
    /**
     * Read by getFooterView to pick the footer text and by the footer click, which retries only
     * when the value is -1. Set through the constructor or setMore.
     */
    private int isMore = 0 ; //1 没有更多 -1加载失败 0   其他值认定为正常

    /**
     * Used by getMatchUrl for big images. For example, a 1080 px width gives a requested height of
     * 1080/1.8 = 600.
     */
    private float bigImageRatio =1.8f ;//大图显示的宽高比例=宽/高
    private float smallImageRatio =1.35f ;//小图显示的宽高比例=宽/高

    /**
     * These three flags are recomputed by setNetState on every getItemViewType call, so they
     * reflect the network at the moment a row is bound.
     */
    private boolean isLoadImage ;
    private boolean is2G3GnoImage ;
    private boolean isNetTypeMobile ;
    public NewsCommonAdapter(Activity activity , List<News> news_list ,String channelId ,int isMore , OnClickMoreLisener onClickMoreLisener) {
        this.activity = activity ;
        this.news_list = news_list ;
        this.channelId = channelId ;
        this.isMore = isMore ;
        this.onClickMoreLisener = onClickMoreLisener ;
    }

    /**
     * Images are turned off only when both conditions hold: the device is on a mobile network and
     * the 2G/3G no-image preference is set. Either one alone still allows images.
     */
    private void setNetState(Activity activityAll){
        isNetTypeMobile = BaseUtil.isNetTypeMobile(activityAll);
        is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(activityAll) ;
        isLoadImage =  !(isNetTypeMobile && is2G3GnoImage);
    }
    @Override
    public int getCount() {
        // One extra position is added for the footer. A null or empty list yields zero rows, so no
        // footer is shown either.
        return news_list!=null && news_list.size()>0?news_list.size()+1:0 ;
    }

    @Override
    public Object getItem(int position) {
        // Positions below the list size map directly onto list entries.
        return news_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * The network state is refreshed first. The position equal to the list size is the footer (3).
     * The first item in any channel other than "local" gets the big layout (0) if it has images;
     * other items with images get type 1, and the rest get type 2.
     */
    @Override
    public int getItemViewType(int position) {

        setNetState(activity);

        if(news_list !=null && news_list.size()!= 0 ){
            if(position == news_list.size()){
                return 3 ;
            }
        }else{
            return 2 ;
        }

        News news = news_list.get(position);
        int retType = 2 ;

        if(news !=null ){
            String iStr = news.getI() ;
            if(TextUtils.isEmpty(iStr)){
                retType = 2 ;
            }else{
                // The split is on a literal pipe, and trailing empty pieces are dropped. A string
                // made only of pipes, such as "|", therefore yields zero elements and stays type
                // 2.
                String[]  imgs = iStr.split("\\|") ;
                if(imgs!=null && imgs.length!=0){
                    retType = 1 ;
                    if(position ==0 && !"local".equals(channelId))
                        retType = 0 ;

                }
            }

        }

        // This override runs last, so on a no-image mobile network even position 0 becomes a
        // text-only row.
        if(!isLoadImage){
            retType = 2 ;
        }

        return retType;
    }

    @Override
    public int getViewTypeCount() {
        // The count must cover the four values 0 to 3 that getItemViewType returns, because
        // ListView keeps a separate recycling pool for each type.
        return VIEW_TYPE_SIZE;
    }
    /*
     * 0: 大图
     * 1:有图文字
     * 2:无图文字
     * 3:底部加载更多
     */
    private static final int VIEW_TYPE_SIZE = 4 ;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This computes the type again, which also refreshes the network flags before the row is
        // built.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                convertView = getBigImageItem(position,convertView,parent,viewType);
                break ;
           case 1:
        	    convertView = getOneImageItemWithChannel(position,convertView,parent,viewType);
                break ;
            case 2:
                convertView = getNoImageItemWithChannel(position, convertView, parent, viewType) ;
                break;
            case 3:
                convertView = getFooterView(position,convertView) ;
                break ;
            default:
                convertView = getNoImageItemWithChannel(position, convertView, parent, viewType) ;
                break;
        }

        return convertView ;
    }


    /**
     * The footer's holder never sets viewType. Footer views are recycled only within the type 3
     * pool, so the tag read back here is always a footer holder.
     */
    private View getFooterView(int position,View conventView){
        ViewHolder holder ;
        if(conventView == null){
            holder = new ViewHolder() ;
            LayoutInflater inflater = LayoutInflater.from(activity);
            conventView = inflater.inflate(R.layout.news_list_footer, null) ;
            holder.loading_text =(TextView) conventView.findViewById(R.id.loading_text) ;
            holder.bar = conventView.findViewById(R.id.loadingBar) ;
            conventView.setTag(holder);
        }else{
            holder = (ViewHolder) conventView.getTag();
        }
        // A value of -1 shows a retry hint and 1 shows an end-of-data message, both with the
        // spinner hidden. Any other value shows the loading text with the spinner visible.
        switch (isMore) {
            case -1:
                holder.loading_text.setText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
                holder.bar.setVisibility(View.GONE);
                break;
            case 1:
                holder.loading_text.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                holder.bar.setVisibility(View.GONE);
                break;
            default:
                holder.loading_text.setText(R.string.loading_more);
                holder.bar.setVisibility(View.VISIBLE);
                break;
        }
        // The whole footer view takes the click. MyOnClickListener recognises it by its view id
        // rather than by position.
        conventView.setOnClickListener(new MyOnClickListener(position));
        return conventView ;
    }

    private View getBigImageItem(int position,View convertView,ViewGroup parent, int viewType ){
        ViewHolder holder ;
        // The view is inflated again when it is missing, untagged, or was built for another
        // layout. This keeps a holder from one layout from being used with another layout's
        // fields.
        if(convertView == null|| convertView.getTag()==null || ((ViewHolder)convertView.getTag()).viewType!= viewType ){
            holder = new ViewHolder() ;
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.hotnews_list_item0, null) ;
            holder.viewType = viewType ;
            holder.news_list_item = convertView.findViewById(R.id.news_list_item) ;
            holder.title = (TextView) convertView.findViewById(R.id.news_title) ;
            holder.bigImage = (ImageView) convertView.findViewById(R.id.news_img0) ;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is reset to the placeholder before loading, so a recycled row does not keep
        // showing the previous item's picture while the new one loads.
        holder.bigImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.bigImage.setImageResource(R.drawable.image_zhanwei);
        News news = news_list.get(position) ;
        String iStr = news.getI() ;
        if(!TextUtils.isEmpty(iStr)){
            String[]  imgs = iStr.split("\\|") ;
            if(imgs!=null && imgs.length>0){
                String imgUrl = imgs[0] ;
                //请求指定尺寸的压缩图片
                imgUrl = getMatchUrl(imgUrl, 0) ;
                // The requested URL is stored on the ImageView before loading starts, so the view
                // records which image it currently expects.
                holder.bigImage.setTag(imgUrl);
                imageLoad.loadBitmap(activity, imgUrl, new ImageCallback(holder.bigImage),0,isLoadImage) ;
            }

        }

        String title = news.getT() ;
        holder.title.setText(title);
        // The listener goes on the inner item view and captures this row's position.
        holder.news_list_item.setOnClickListener(new MyOnClickListener(position) );
        return convertView ;
    }




    //有图片+频道
    private View getOneImageItemWithChannel(int position,View convertView,ViewGroup parent,int viewType ){
        ViewHolder holder ;
        if(convertView == null|| convertView.getTag()==null || ((ViewHolder)convertView.getTag()).viewType!= viewType ){
            holder = new ViewHolder() ;
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.hotnews_list_item1, null) ;
            holder.viewType = viewType ;
            holder.news_list_item = convertView.findViewById(R.id.news_list_item) ;
            holder.title = (TextView) convertView.findViewById(R.id.news_title) ;
            holder.smallImage = (ImageView) convertView.findViewById(R.id.news_img0) ;
            holder.news_source = (TextView) convertView.findViewById(R.id.news_source) ;
            holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt) ;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Same reset as the big image, so recycled one-image rows start from the placeholder.
        holder.smallImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.smallImage.setImageResource(R.drawable.image_zhanwei);
        News news = news_list.get(position) ;
        String iStr = news.getI() ;
        if(!TextUtils.isEmpty(iStr)){
            String[]  imgs = iStr.split("\\|") ;
            if(imgs!=null && imgs.length>0){
                String imgUrl = imgs[0] ;
                    //请求指定尺寸的压缩图片
                imgUrl = getMatchUrl(imgUrl, 1) ;
                holder.smallImage.setTag(imgUrl);
                imageLoad.loadBitmap(activity, imgUrl, new ImageCallback(holder.smallImage),1,isLoadImage) ;
            }

        }

        // The remaining fields and the click listener are shared with text-only rows through
        // setBasicData.
        setBasicData(position, convertView,parent, holder) ;
        return convertView ;
    }

    //没有图片+频道
    private View getNoImageItemWithChannel(int position,View convertView,ViewGroup parent,int viewType ){
        ViewHolder holder ;
        if(convertView == null || convertView.getTag()==null || (((ViewHolder)convertView.getTag()).viewType!= viewType)){
            holder = new ViewHolder() ;
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.hotnews_list_item2, null) ;
            holder.viewType = viewType ;
            holder.news_list_item = convertView.findViewById(R.id.news_list_item) ;
            holder.title = (TextView) convertView.findViewById(R.id.news_title) ;
            holder.news_source = (TextView) convertView.findViewById(R.id.news_source) ;
            holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt) ;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        setBasicData(position, convertView,parent, holder) ;
        return convertView ;
    }


    /**
     * Fills the title, source, comment count and read state, then attaches the click listener.
     * Source and comment count are hidden when empty, so a recycled row does not show stale
     * values.
     */
    private void setBasicData(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		News news = news_list.get(position) ;
		int mult_img_res = R.drawable.icon_images_sign ;
        //标题
		String title = news.getT() ;
		String muti_img = news.getMuti_img() ;
		if("1".equals(muti_img)){
			// The prefix "muti_img " is added so an icon can replace it. "muti_img" is 8
			// characters, so the span from 0 to 8 covers exactly that word and leaves the space
			// before the title.
			holder.title.setText("muti_img "+title);
			CharSequence str = holder.title.getText() ;
			SpannableStringBuilder style=new SpannableStringBuilder(str);
			Drawable d = activity.getResources().getDrawable(mult_img_res);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			style.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE),0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.title.setText(style);
		}else{
			holder.title.setText(title);
		}
		
        //来源
        String source = news.getF() ;
        if(!TextUtils.isEmpty(source)){
            holder.news_source.setVisibility(View.VISIBLE);
            holder.news_source.setText(source);
        }else{
            holder.news_source.setVisibility(View.GONE);
        }
        //评论数
        String cmt_cnt = news.getCmt_cnt() ;
        if(!TextUtils.isEmpty(cmt_cnt)){
            holder.cmt_cnt.setVisibility(View.VISIBLE);
            holder.cmt_cnt.setText(cmt_cnt);
        }else{
            holder.cmt_cnt.setVisibility(View.GONE);
        }
        //阅读状态
        int readType = news.getReadType() ;
        // A read type of 0 leaves the title unselected; any other value marks it selected. onClick
        // sets the value to 1 when an item is opened.
        if(readType == 0){
            holder.title.setSelected(false);
        }else{
            holder.title.setSelected(true);
        }
        holder.news_list_item.setOnClickListener(new MyOnClickListener(position) );
	}


    /**
     * The position is captured when the row is bound. The item is looked up in the list only at
     * click time.
     */
    class MyOnClickListener implements View.OnClickListener{

        private int position ;
        public MyOnClickListener(int position){
            this.position = position ;
        }
        @Override
        public void onClick(View convertView) {
            int viewId = convertView.getId() ;
            News news = null ;
            // The footer position has no list entry, so a News item is fetched only for non-footer
            // views.
            if(viewId !=R.id.footer)
                news = news_list.get(position);

            if(viewId == R.id.footer){
                TextView loading_text = (TextView) convertView.findViewById(R.id.loading_text) ;
                View bar = convertView.findViewById(R.id.loadingBar) ;
                // Retrying is allowed only after a failed load while the spinner is hidden. The
                // spinner is shown at once, so a second click before isMore changes does nothing.
                if(bar !=null && loading_text !=null && isMore == -1 && bar.getVisibility() == View.GONE){
                    if(onClickMoreLisener != null){
                        onClickMoreLisener.onClickMore();
                        loading_text.setText(R.string.loading_more);
                        bar.setVisibility(View.VISIBLE);
                    }
                }
            }else if(news!=null){
            	String muti_img = news.getMuti_img() ;
               // Multi-image items open the atlas screen. Each branch marks the item read before
               // attaching it, so the copy passed along carries read type 1. Results come back
               // under REQUESTCODE.
               if("1".equals(muti_img)){
                    Intent intent = new Intent(activity , AtlasActivity.class) ;
                    intent.putExtra("from", channelId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    news.setReadType(1);
                    intent.putExtra("news", news) ;
                    activity.startActivityForResult(intent, REQUESTCODE);
                }else{
                    Intent intent ;
                    // URLs on one specific API host open the topic screen. Otherwise the "funny"
                    // channel opens the joke screen and every other channel opens the news screen,
                    // always with the channel passed as "from".
                    if(!TextUtils.isEmpty(news.getU()) && news.getU().contains("http://mtjapi.news.so.com")){
                        intent = new Intent(activity,SpecificTopicWebActivity.class);
                        intent.putExtra("from", channelId);
                    }else{
                        intent= new Intent(activity,News_Web_Activity.class);
                        if("funny".equals(channelId)){
                            intent = new Intent(activity,Joke_Web_Activity.class);
                        }
                        intent.putExtra("from", channelId);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    news.setReadType(1);
                    intent.putExtra("news", news) ;
                    activity.startActivityForResult(intent, REQUESTCODE);
                    // Refreshing the list redraws this item's title in its read state.
                    notifyDataSetChanged();
                }
            }
        }
    }
    //新数据放在已有数据前面
    public void setData( List<News> list){
        if(list!=null){
            if(news_list ==null)
                news_list = list ;
            else{
                list.addAll(news_list) ;
                news_list = list ;
            }
        }
    }
    //新数据追加到已有数据后面
    public void addData( List<News> list){
        if(list!=null){
            if(news_list ==null)
                news_list = list ;
            else
                news_list.addAll(list);
        }
    }
    //按id替换已有的新闻
    public void updateData(News news) {
        int location = -1 ;
        if(news_list!=null && news_list.size()>0 && news!=null){
             int len = news_list.size() ;
             for (int i =0 ;i<len;i++) {
                 News n= news_list.get(i) ;
                 String id = n.getId() ;
                 if(id!=null && id.equals(news.getId())){
                     location = i ;
                 }
            }
        }
        if(location>=0){
            news_list.set(location, news);
        }
    }
    /**
     * One holder class serves all four layouts. Each builder fills only the views its layout has,
     * and viewType records which layout that was.
     */
    static class ViewHolder{
        View news_list_item ;
        int viewType ;
        TextView title ;
        ImageView bigImage ;
        ImageView smallImage ;
        TextView news_source ;
        TextView cmt_cnt ;
        View gif_sign ;
        TextView summary ;
        View cmt_cnt_view ;
        TextView ding_cnt ;
        View ding_view ;
        TextView cai_cnt ;
        View cai_view ;
        View more ;
        TextView loading_text ;
        View bar ;
        View clickview ;
    }

    public List<News> getNews_list() {
        return news_list;
    }

    public void setNews_list(List<News> news_list) {
        this.news_list = news_list;
    }


    public interface OnClickMoreLisener{
        public void onClickMore() ;
    }

    /**
     * After this, getCount returns 0. The next setData or addData adopts the list it is given.
     */
    public void clear() {
        news_list = null ;
    }


    /**
     * 按屏幕宽度生成指定尺寸和质量的图片URL
     * @param imgUrl 原始URL
     * @param type 值可选 0(大图) 或者 1(小图)
     * @return 把原始图片URL替换为指定尺寸图片的URL
     */
    private String getMatchUrl(String imgUrl, int type){
        // The width is clamped to the range 480 to 1080, and the default height is width/1.8. For
        // example, 720 gives 720x400.
        int screenWidth = SharePreferenceUtil.getScreenWidth(activity) ;

        if(screenWidth>1080)
            screenWidth = 1080 ;
        if(screenWidth<480)
            screenWidth = 480 ;
        int screenHeight = (int) (screenWidth/bigImageRatio) ;
        if(type ==0 && imgUrl !=null){
            //大图显示
              int imgUrlLen = imgUrl.length();
             // For big images whose URL carries "?size=WxH", the box is fitted to the original's
             // shape. With size=600x400 on a 1080 screen, the ratio 1.5 is below 1.8, so the box
             // becomes 600x333. With size=1000x400, the ratio 2.5 makes it 720x400.
             if (imgUrl.contains("?size=")) {
                 try {
                     int index = imgUrl.lastIndexOf("=")+1 ;
                    if(index<imgUrlLen){
                        String tempStr = imgUrl.substring(index) ;
                        // The text after the last '=' is cut from the URL once it has been read.
                        imgUrl = imgUrl.substring(0, index) ;
                        if(tempStr.contains("x")){
                            String[] ws =   tempStr.split("x") ;
                            if(ws!=null && ws.length>=2){
                                float originalWidth = Float.valueOf(ws[0]),originalHeight =Float.valueOf(ws[1]) ;
                                float originalRatio = originalWidth/originalHeight ;
                                if(originalRatio<bigImageRatio){
                                    screenWidth = (int) Math.min(originalWidth, screenWidth) ;
                                    screenHeight = (int) (screenWidth/bigImageRatio);
                                }else{
                                    screenHeight = (int) Math.min(originalHeight, screenHeight) ;
                                    screenWidth = (int) (screenHeight*bigImageRatio) ;
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // Values that are not numbers throw, and the exception is caught here. The
                    // size then stays at the clamped screen-based default.
                    e.printStackTrace();
                }
            }
        }

        int imgQuality = 70 ;

        if(type ==1 ){
            // Thumbnails use a quarter of the clamped width. For example, 720 gives 180x133 after
            // dividing by 1.35.
            screenWidth = (screenWidth/4) ;
            screenHeight = (int) (screenWidth/smallImageRatio) ;
        }

    //    ?size=265x199&ignorebg=1
        if(screenWidth>0 && imgUrl!=null)
            imgUrl = imgUrl.replaceFirst(".com/", ".com/dmfd/"+screenWidth+"_"+screenHeight+"_"+imgQuality+"/") ;
        return imgUrl ;
    }

    /**
     * Returns how many incoming items are new, counting an item as old when its URL equals that of
     * any existing item. Every matching pair is subtracted, and the result is clamped at zero. For
     * example, 5 incoming with 2 already present gives 3. An empty adapter returns the full size.
     */
    public int getUpdateCount(List<News> list) {
        int newCount = 0 ;
        if(list == null){
            newCount = 0 ;
        }else{
            newCount = list.size() ;
            int oldCount =  getCount() ;
            if(oldCount !=0){
                int tempCount = 0 ;
              for (News item : list) {
                for(News mitem:news_list){
                    String url = mitem.getU() ;
                    String iurl = item.getU() ;
                    if(!TextUtils.isEmpty(url) && url.equals(iurl)){
                        tempCount++ ;
                    }
                }
            }
            newCount = newCount - tempCount ;
            if(newCount<0)
                newCount = 0 ;
            }
        }
        return newCount ;
    }

    /**
     * This only stores the value. The footer shows it the next time it is bound.
     */
    public void setMore(int isMore) {
        this.isMore = isMore ;
    }

    /**
     * Returns null when the list is null or empty. getFirstItem below behaves the same way.
     */
    public News getLastItem() {
        News news = null ;
        if(news_list!=null && news_list.size()>0){
            int len = news_list.size() ;
            news = news_list.get(len-1) ;
        }
        return news;
    }

    public News getFirstItem() {
        News news = null ;
        if(news_list!=null && news_list.size()>0){
             news = news_list.get(0) ;
        }
        return news;
    }

    /**
     * Returns the first index whose URL equals the argument exactly, or -1 when the argument is
     * empty or nothing matches.
     */
    public int getIndexByUrl(String url) {
        if(!TextUtils.isEmpty(url) && news_list != null && news_list.size()>0){
            for (int i = 0; i < news_list.size(); i++) {
                News news = news_list.get(i) ;
                if(news!=null){
                    String newsUrl = news.getU() ;
                    if(url.equals(newsUrl)){
                        return i ;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A null item or an index out of range leaves the list unchanged.
     */
    public void replaceItem(News news, int index) {
        if(news !=null && news_list!= null && news_list.size()> index && index >=0){
            news_list.set(index, news) ;
        }
    }

    /**
     * Unlike getIndexByUrl, this removes every item whose URL merely contains the given text.
     */
    public void removePushUrl(String url) {
        if(TextUtils.isEmpty(url) || news_list == null || news_list.size()<=0)
            return ;
        int len = news_list.size() ;
        List<Integer> removePositionList = new ArrayList<Integer>();
        for (int i = 0; i < len; i++) {
            News news = news_list.get(i);
            String newsUrl = news.getU() ;
            if(newsUrl!=null && newsUrl.contains(url)){
                removePositionList.add(i) ;
            }
        }

        if(removePositionList!=null && removePositionList.size()>0){
            //从后往前删除，避免前面的删除使后面的下标错位
            for(int k = removePositionList.size()-1 ; k>=0 ; k--){
                // p is an int, so List.remove(int) removes by index rather than looking for an
                // equal Integer object.
                int p = removePositionList.get(k) ;
                news_list.remove(p) ;
            }
        }

    }

}
