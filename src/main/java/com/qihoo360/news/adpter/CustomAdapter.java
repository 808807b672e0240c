/*
 * Backs a news list with one row per News item plus a trailing footer row, in four layouts: a
 * big-image first row, small-image rows, text-only rows and the load-more footer. getView asks
 * getItemViewType for the layout, which also refreshes the network and no-image preference state.
 * The chosen builder reuses or inflates the row, requests a sized image url from getMatchUrl, and
 * binds text through setBasicData. Clicks go through MyOnClickListener, which opens a detail
 * activity or asks the OnClickMoreLisener to retry loading. isMore, set by the caller, decides the
 * footer text, and the list can be appended, replaced or searched by url.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.qihoo360.news.activity.Joke_Web_Activity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    private List<News> news_list;
    private Activity activity;
    private String channelId;
    private static final int REQUESTCODE = 9;
    /**
     * Footer state: -1 means loading failed (click to retry), 1 means no more data, and any other
     * value shows the loading message and progress bar.
     */
    private int isMore = 0;
    private ImageLoad imageLoad;
    /**
     * Recomputed by setNetState on every getItemViewType call, so it reflects the network at the
     * moment each row is bound.
     */
    private boolean isLoadImage;
    private boolean isNetTypeMobile;
    private boolean is2G3GnoImage;
    /**
     * 列表条目的类型数量
     */
    private static final int VIEW_TYPE_SIZE = 4;
    private NewsCommonAdapter.OnClickMoreLisener onClickMoreLisener;

    /**
     * 大图的宽高比
     */
    private float bigImageRatio = 1.8f;
    /**
     * 小图的宽高比
     */
    private float smallImageRatio = 1.35f;

    /**
     * linkUrl is kept as channelId, which is later compared with "local" and "funny" and sent as
     * the "from" extra when a row is clicked.
     */
    public CustomAdapter(Activity activity, List<News> news_list, String linkUrl, int isMore, NewsCommonAdapter.OnClickMoreLisener onClickMoreLisener) {
        super();
        imageLoad = ImageLoad.getInstence();
        this.activity = activity;
        this.news_list = news_list;
        this.channelId = linkUrl;
        this.isMore = isMore;
        this.onClickMoreLisener = onClickMoreLisener;
    }

    /**
     * The extra position after the data is the footer, so 10 items give a count of 11, while a
     * null or empty list gives 0 and hides the footer as well.
     */
    @Override
    public int getCount() {
        if (news_list != null && news_list.size() > 0) {
            return news_list.size() + 1;
        }
        return 0;
    }

    /**
     * Valid only for data positions below the list size; the footer position has no backing item.
     */
    @Override
    public Object getItem(int position) {
        return news_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: with images allowed, row 0 of a non-"local" channel whose image field is
     * "a.jpg|b.jpg" gets type 0, the same row further down gets type 1, an empty image field gets
     * 2, and position == size gets 3.
     */
    @Override
    public int getItemViewType(int position) {
        setNetState(activity);
        if (news_list == null || news_list.size() == 0) {
            return 2;
        }
        // The footer check runs before the image switch, so the footer keeps type 3 even when
        // images are turned off.
        if (position == news_list.size()) {
            return 3;
        }
        int type = 2;
        News news = news_list.get(position);
        if (news != null) {
            String imageUrls = news.getI();
            if (TextUtils.isEmpty(imageUrls)) {
                type = 2;
            } else {
                // split never returns null, but a field made only of separators such as "||"
                // yields an empty array, because trailing empty strings are dropped, and falls
                // back to type 2.
                String[] urlsArray = imageUrls.split("\\|");
                if (urlsArray == null || urlsArray.length == 0) {
                    type = 2;
                } else {
                    if (position == 0 && !"local".equals(channelId)) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                }
            }
        }
        // When images are blocked, every data row becomes the text-only layout, so no image is
        // requested at all.
        if (!isLoadImage) {
            type = 2;
        }
        return type;
    }

    /**
     * Images are suppressed only when the connection is mobile and the 2G/3G no-image preference
     * is on; either condition alone leaves isLoadImage true.
     */
    private void setNetState(Activity activity) {
        isNetTypeMobile = BaseUtil.isNetTypeMobile(activity);
        is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(activity);
        isLoadImage = (!(isNetTypeMobile && is2G3GnoImage));
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_SIZE;
    }

    /**
     * getItemViewType runs first, so isLoadImage is fresh before any builder passes it to the
     * image loader.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = null;
        switch (viewType) {
            case 0:
                view = getBigImageItem(position, convertView, parent, viewType);
                break;
            case 1:
                view = getOneImageItemWithChannel(position, convertView, parent, viewType);
                break;
            case 2:
                view = getNoImageItemWithChannel(position, convertView, parent, viewType);
                break;
            case 3:
                view = getFooterView(position, convertView);
                break;
            default:
                view = getNoImageItemWithChannel(position, convertView, parent, viewType);
                break;
        }
        return view;
    }

    private View getNoImageItemWithChannel(int position, View convertView, ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // A recycled view is reused only if its holder was built for the same viewType; otherwise
        // the row layout is inflated again so the holder's views match the layout.
        if (convertView == null || convertView.getTag() == null
                || ((ViewHolder) convertView.getTag()).viewType != viewType) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.hotnews_list_item2, null);
            holder.viewType = viewType;
            //整个条目的点击区域
            holder.news_list_item = convertView.findViewById(R.id.news_list_item);
            //标题
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            //条目来源
            holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
            //条目评论
            holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The text-only layout has no image view, so this builder only binds title, source,
        // comment count and click.
        setBasicData(position, convertView, parent, holder);
        return convertView;
    }

    private View getOneImageItemWithChannel(int position, View convertView, ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null
                || ((ViewHolder) convertView.getTag()).viewType != viewType) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.hotnews_list_item1, null);
            holder.viewType = viewType;
            //整个条目的点击区域
            holder.news_list_item = convertView.findViewById(R.id.news_list_item);
            //标题
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            //小图
            holder.smallImage = (ImageView) convertView.findViewById(R.id.news_img0);
            //条目来源
            holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
            //条目评论
            holder.cmt_cnt = (TextView) convertView.findViewById(R.id.news_cmt_cnt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder is set before loading so a recycled row does not keep showing the
        // previous item's picture while the new one is requested.
        holder.smallImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.smallImage.setImageResource(R.drawable.image_zhanwei);
        News news = news_list.get(position);
        String imageUrls = news.getI();
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] urlsArray = imageUrls.split("\\|");
            if (urlsArray != null && urlsArray.length > 0) {
                String url = urlsArray[0];
                // Type 1 asks getMatchUrl for quarter-width small-image dimensions.
                url = getMatchUrl(url, 1);
                holder.smallImage.setTag(url);
                // The view is tagged with the sized url and wrapped in an ImageCallback; the
                // trailing 1 and isLoadImage give the loader the image kind and whether loading is
                // allowed.
                imageLoad.loadBitmap(activity, url, new ImageCallback(holder.smallImage), 1, isLoadImage);
            }
        }
        setBasicData(position, convertView, parent, holder);
        return convertView;
    }

    /**
     * Shared by the small-image and text-only layouts, whose holders have title, source and
     * comment count views; the big-image layout binds its own fields instead.
     */
    private void setBasicData(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        News news = news_list.get(position);
        int mult_img_res = R.drawable.icon_images_sign;
        //设置标题
        String title = news.getT();
        String muti_img = news.getMuti_img();
        // The literal prefix "muti_img " is written into the title, then an ImageSpan covering its
        // first eight characters draws the multi-image icon in place of that text, leaving the
        // space as a gap before the title.
        if ("1".equals(muti_img)) {
            holder.title.setText("muti_img " + title);
            CharSequence text = holder.title.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            Drawable drawable = activity.getResources().getDrawable(mult_img_res);
            // Bounds must be set to the intrinsic size, or the span would draw the drawable with
            // empty bounds.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // replace image for ImageSpan(image info)
            style.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                    0, "muti_img".length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(style);
        } else {
            holder.title.setText(title);
        }
        //设置来源
        String source = news.getF();
        // Empty source or comment count hides the view with GONE, so the space collapses rather
        // than showing a blank label.
        if (!TextUtils.isEmpty(source)) {
            holder.news_source.setVisibility(View.VISIBLE);
            holder.news_source.setText(source);
        } else {
            holder.news_source.setVisibility(View.GONE);
        }
        //设置评论数
        String cmt_cnt = news.getCmt_cnt();
        if (!TextUtils.isEmpty(cmt_cnt)) {
            holder.cmt_cnt.setVisibility(View.VISIBLE);
            holder.cmt_cnt.setText(cmt_cnt);
        } else {
            holder.cmt_cnt.setVisibility(View.GONE);
        }
        // Any nonzero readType marks the title as selected, which is how a read item is shown; the
        // click handler sets readType to 1.
        int readType = news.getReadType();
        if (readType == 0) {
            holder.title.setSelected(false);
        } else {
            holder.title.setSelected(true);
        }
        //item条目监听
        holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
    }

    /**
     * The big-image layout only binds title, image and click; it has no source or comment count
     * views and does not call setBasicData.
     */
    private View getBigImageItem(int position, View convertView, ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null
                || ((ViewHolder) convertView.getTag()).viewType != viewType) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.hotnews_list_item0, null);
            holder.viewType = viewType;
            //整个条目的点击区域
            holder.news_list_item = convertView.findViewById(R.id.news_list_item);
            //标题
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            //大图
            holder.bigImage = (ImageView) convertView.findViewById(R.id.news_img0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bigImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.bigImage.setImageResource(R.drawable.image_zhanwei);
        News news = news_list.get(position);
        String imageUrls = news.getI();
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] urlsArray = imageUrls.split("\\|");
            if (urlsArray != null && urlsArray.length > 0) {
                String url = urlsArray[0];
                // Type 0 lets getMatchUrl fit the dimensions to the original size carried in the
                // url.
                url = getMatchUrl(url, 0);
                holder.bigImage.setTag(url);
                imageLoad.loadBitmap(activity, url, new ImageCallback(holder.bigImage), 0, isLoadImage);
            }
        }
        //设置标题
        String title = news.getT();
        holder.title.setText(title);
        //item条目监听
        holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
        return convertView;
    }

    /**
     * Any non-null convertView is reused without a type check, since ListView hands back only
     * views of the same type 3 from its recycle pool.
     */
    private View getFooterView(int position, View convertView) {
        ViewHolder holder = null;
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
        switch (isMore) {
            case -1://加载失败，状态isMore=-1
                holder.loading_text.setText("加载失败，点击重试");
                holder.bar.setVisibility(View.GONE);
                break;
            case 1://没有更多数据了
                holder.loading_text.setText("没有更多数据了");
                holder.bar.setVisibility(View.GONE);
                break;
            default://正在加载
                holder.loading_text.setText(R.string.loading_more);
                holder.bar.setVisibility(View.VISIBLE);
                break;
        }
        // The listener is set on the footer root; MyOnClickListener recognizes the footer only
        // when that view's id is R.id.footer.
        convertView.setOnClickListener(new MyOnClickListener(position));
        return convertView;
    }

    /**
     * @param url
     * @param type 0、大图，1、小图
     * @return 加入尺寸与质量参数后的图片地址
     */

    private String getMatchUrl(String url, int type) {
        //屏幕宽度，限制在480到1080之间
        int width = SharePreferenceUtil.getScreenWidth(activity);
        if (width > 1080) {
            width = 1080;
        }
        if (width < 480) {
            width = 480;
        }
        //大图的高度
        int height = (int) (width / bigImageRatio);
        //大图时按地址中的原图尺寸调整宽高
        if (type == 0 && url != null) {
            int length = url.length();
            // Example with width 1080: "?size=800x600" has ratio 1.33 < 1.8, so width becomes
            // min(800, 1080) = 800 and height 800 / 1.8 = 444; "?size=1200x400" has ratio 3, so
            // height becomes min(400, 600) = 400 and width 400 * 1.8 = 720.
            if (url.contains("?size=")) {
                try {
                    // Everything after the last "=" is taken as the size text, and the url keeps
                    // the part up to and including that "=".
                    int index = url.lastIndexOf("=") + 1;
                    if (index < length) {
                        String sizeStr = url.substring(index);
                        url = url.substring(0, index);
                        if (sizeStr.contains("x")) {
                            String[] sizeArray = sizeStr.split("x");
                            if (sizeArray != null && sizeArray.length >= 2) {
                                float originalWidth = Float.valueOf(sizeArray[0]);
                                float originalHeight = Float.valueOf(sizeArray[1]);
                                float originalRatio = originalWidth / originalHeight;
                                // A size such as "500x0" gives an infinite ratio, so this takes
                                // the else branch, making height min(0, 600) = 0 and width 0, and
                                // the width check below then leaves the url unchanged.
                                if (originalRatio < bigImageRatio) {
                                    width = (int) Math.min(originalWidth, width);
                                    height = (int) (width / bigImageRatio);
                                } else {
                                    height = (int) Math.min(originalHeight, height);
                                    width = (int) (height * bigImageRatio);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        int quallity = 70;
        //小图的时候
        if (type == 1) {
            // Small images use a quarter of the clamped width: 1080 gives 270 x 200 (270 / 1.35),
            // and 480 gives 120 x 88.
            width = width / 4;
            height = (int) (width / smallImageRatio);
        }
        // Only the first ".com/" is rewritten, e.g. a 270 x 200 small image becomes
        // ".com/dmfd/270_200_70/"; a url with no match comes back unchanged.
        if (width > 0 && url != null) {
            //在.com/后插入宽、高和质量参数
            String str = ".com/dmfd/" + width + "_" + height
                    + "_" + quallity + "/";
            url = url.replaceFirst(".com/", str);
        }
        return url;
    }

    /**
     * One holder type serves all four layouts; each builder fills only the views its layout has,
     * and viewType tells the builders whether a recycled row can be reused.
     */
    static class ViewHolder {
        /**
         * 条目的点击区域
         */
        View news_list_item;
        /**
         * 条目的标题
         */
        TextView title;
        /**
         * 条目的大图
         */
        ImageView bigImage;
        /**
         * 条目的gif标志
         */
        View gif_sign;
        /**
         * 条目的点击区域
         */
        View clickview;
        /**
         * 条目的小图
         */
        ImageView smallImage;
        /**
         * 摘要
         */
        TextView summary;
        /**
         * 评论数
         */
        TextView cmt_cnt;
        /**
         * 当前条目的显示类型
         */
        int viewType;
        /**
         * 评论数的扩展区域
         */
        View cmt_cnt_view;
        /**
         * 加载更多
         */
        View more;
        /**
         * 底部加载更多文字
         */
        TextView loading_text;
        /**
         * 底部加载进度条
         */
        View bar;
        /**
         * 顶
         */
        TextView ding_cnt;
        /**
         * 顶扩展区域
         */
        View ding_view;
        /**
         * 踩扩展区域
         */
        View cai_view;
        /**
         * 踩
         */
        TextView cai_cnt;

        /**
         * 来源
         */
        TextView news_source;
    }

    /**
     * The position is fixed when the row is bound; a new listener replaces it on every rebind.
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
            // The footer has no item, so the list is read only for other views.
            if (id != R.id.footer) {
                news = (News) news_list.get(position);
            }
            //有关点击加载更多的所有操作逻辑
            if (id == R.id.footer) {
                TextView text_view = (TextView) v.findViewById(R.id.loading_text);
                View bar = v.findViewById(R.id.loadingBar);
                // Retry happens only in the failed state (-1) while the bar is hidden and a
                // listener exists; the footer then switches to the loading text and bar at once,
                // without changing isMore.
                if (bar != null && text_view != null && isMore == -1) {
                    if (bar.getVisibility() == View.GONE && onClickMoreLisener != null) {
                        onClickMoreLisener.onClickMore();
                        text_view.setText(R.string.loading_more);
                        bar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (news != null) {
                String muti_img = news.getMuti_img();
                // Multi-image items open AtlasActivity; others open SpecificTopicWebActivity when
                // the url contains the mtjapi host, and News_Web_Activity otherwise, or
                // Joke_Web_Activity for the "funny" channel.
                if ("1".equals(muti_img)) {
                    Intent intent = new Intent(activity, AtlasActivity.class);
                    intent.putExtra("from", channelId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // readType is set before the news is put into the intent, so the opened screen
                    // receives it already marked as read.
                    news.setReadType(1);
                    intent.putExtra("news", news);
                    // Results come back to the hosting activity's onActivityResult with request
                    // code 9.
                    activity.startActivityForResult(intent, REQUESTCODE);
                } else {
                    Intent intent = null;
                    if (TextUtils.isEmpty(news.getU()) || !news.getU().contains("http://mtjapi.news.so.com")) {
                        intent = new Intent(activity, News_Web_Activity.class);
                        if ("funny".equals(channelId)) {//JOKE WEB
                            intent = new Intent(activity, Joke_Web_Activity.class);
                        }
                        intent.putExtra("from", channelId);
                    } else {
                        intent = new Intent(activity, SpecificTopicWebActivity.class);
                        intent.putExtra("from", channelId);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    news.setReadType(1);
                    intent.putExtra("news", news);
                    activity.startActivityForResult(intent, REQUESTCODE);
                    // Rebinding makes the title show as read right away; the multi-image branch
                    // does not call this.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only stores the state; the footer text changes the next time getFooterView binds, after the
     * caller refreshes the list.
     */
    public void setMore(int isMore) {
        this.isMore = isMore;
    }

    /**
     * A null list is ignored; when the adapter has no list it adopts the passed list object
     * itself, otherwise items are appended. No refresh is triggered here.
     */
    public void addData(List<News> list) {
        if (list != null) {
            if (news_list == null) {
                news_list = list;
            } else {
                news_list.addAll(list);
            }
        }
    }

    /**
     * A null list is accepted and makes getCount return 0.
     */
    public void setNews_list(List<News> news_list) {
        this.news_list = news_list;
    }

    public List<News> getNews_list() {
        return news_list;
    }

    /**
     * Counts incoming items whose url is not already present: 5 incoming with 2 matching urls
     * gives 3. An existing url appearing twice counts twice, which is why the result is floored at
     * 0.
     */
    public int getUpdateCount(List<News> list) {
        if (list == null) {
            return 0;
        }
        int length = list.size();
        // getCount is 0 for a null or empty list, so every incoming item counts as new, and
        // news_list is non-null in the loop below.
        if (getCount() == 0) {
            return length;
        }
        int count = 0;
        for (News news2 : list) {
            for (News news1 : news_list) {
                String url1 = news1.getU();
                String url2 = news2.getU();
                // Existing entries with an empty url never count as matches.
                if (!TextUtils.isEmpty(url1)) {
                    if (url1.equals(url2)) {
                        count = count + 1;
                    }
                }
            }
        }
        int result = length - count;
        return (result < 0) ? 0 : result;
    }

    /**
     * A null item or an index outside 0 to size-1 is ignored.
     */
    public void replaceItem(News news, int index) {
        if (news != null) {
            if (news_list != null && news_list.size() > index && index >= 0) {
                news_list.set(index, news);
            }
        }
    }

    /**
     * Returns the first data index whose url equals the given one, or -1 when the url is empty,
     * the list is empty or nothing matches.
     */
    public int getIndexByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (news_list != null && news_list.size() > 0) {
            for (int i = 0; i < news_list.size(); i++) {
                News news = news_list.get(i);
                if (news != null) {
                    String infoUrl = news.getU();
                    if (url.equals(infoUrl)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 获取适配器里面数据集合的最后一个条目数据
     */
    public News getLastItem() {
        // The footer is not part of news_list, so this is the last real item, or null when there
        // is none.
        if (news_list != null && news_list.size() > 0) {
            int length = news_list.size();
            News news = news_list.get(length - 1);
            return news;
        }
        return null;
    }
}
