/*
 * Binds a ranked news list to a list view, picking a text-only, one-image or three-image row
 * layout per item and drawing a counter badge in front of each title. Three news lists are held at
 * once, one per ranking type; the type field chooses which list every method reads and which
 * counter the badge shows. getView asks getItemViewType for the layout, the matching builder
 * inflates or reuses a row, and setBasicData fills in the shared text, badge and click handling. A
 * click marks the item read and opens a web activity with it.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.imageUtils.CanvasDrawable;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.List;

public class RankAdapter extends BaseAdapter {

    /**
     * One slot per ranking type: news_list3 holds type 0, news_list2 holds type 2, and news_list1
     * holds type 1 and any other value; only the slot matching type is read.
     */
    private List<News> news_list1;
    private List<News> news_list2;
    private List<News> news_list3;

    private Activity context;

    private ImageLoad imageLoad = ImageLoad.getInstence();
    /**
     * Chooses both the active list (through getCurrentList) and the badge counter in setBasicData:
     * 0 shows comment count, 1 digg count, 2 bury count.
     */
    private int type = 1;

    public RankAdapter(Activity context, List<News> news_list,int type) {
        this.context = context;
        setCurrentList(news_list, type);
    }

    /**
     * Stores the list in its type's slot and makes that type active; lists already stored for
     * other types stay, so setType can switch back to them without new data.
     */
    private void setCurrentList(List<News> news_list, int type) {
        this.type = type;
        switch (type) {
            case 0:
                this.news_list3 = news_list;
                break;
            case 2:
                this.news_list2 = news_list;
                break;
            default:
                this.news_list1 = news_list;
                break;
        }
    }
    @Override
    public int getCount() {
        List<News> news_list = getCurrentList();
        // A missing list counts as empty, so the view shows no rows before data arrives.
        return news_list != null ? news_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        List<News> news_list = getCurrentList();
        return news_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        List<News> news_list = getCurrentList();
        int viewType = 0;//0代表无图，1代表一张图，2代表多张图
        News news = (News) news_list.get(position);
        if (news != null) {
            String imageUrls = news.getI();
            if (TextUtils.isEmpty(imageUrls)) {
                viewType = 0;
            } else {
                // Image URLs come joined by '|': "a" or "a|b" splits into 1 or 2 parts and gives
                // type 1, while "a|b|c" gives 3 parts and type 2.
                String[] urls = imageUrls.split("\\|");
                if (urls == null || urls.length == 0) {
                    viewType = 0;
                } else {
                    int len = urls.length;
                    if (len >= 1 && len <= 2) {
                        viewType = 1;
                    } else if (len >= 3) {
                        viewType = 2;
                    }
                }
            }
        }

        //无图
        boolean isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
        boolean is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(context);
        // On a mobile network with the 2G/3G no-image preference on, every row uses the text-only
        // layout whatever its URL count, so no image requests are made.
        boolean isMobileMode = isNetTypeMobile && is2G3GnoImage;
        if(isMobileMode){
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns (0, 1, 2), so the list view keeps a
        // separate recycling pool for each row layout.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any value outside 0 to 2 falls back to the text-only row.
        int itemViewType = this.getItemViewType(position);
        switch (itemViewType) {
            case 0:
                convertView = getNoImageView(position, convertView, parent, itemViewType);
                break;
            case 1:
                convertView = getOneImageView(position, convertView, parent, itemViewType);
                break;
            case 2:
                convertView = getThreeImageView(position, convertView, parent, itemViewType);
                break;
            default:
                convertView = getNoImageView(position, convertView, parent, itemViewType);
                break;
        }
        return convertView;
    }

    private View getThreeImageView(int position, View convertView, ViewGroup parent, int viewType) {

        ViewHolder holder = null;
        // 利用ViewHolder缓存已经得到的View和数据游标，就不用每次都重复读取
        if ((null != convertView) && (convertView.getTag() != null) && ((ViewHolder) convertView.getTag()).viewType == viewType) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.viewType = viewType;
            LayoutInflater inflater = LayoutInflater.from(context);
            // 得到加载图层的布局
            convertView = inflater.inflate(R.layout.rank_item2, null);
            holder.rank_news_title = (TextView) convertView.findViewById(R.id.rank_news_title);
            holder.rank_img0 = (ImageView) convertView.findViewById(R.id.rank_img0);
            holder.rank_img1 = (ImageView) convertView.findViewById(R.id.rank_img1);
            holder.rank_img2 = (ImageView) convertView.findViewById(R.id.rank_img2);
            holder.rank_news_source = (TextView) convertView.findViewById(R.id.rank_news_source);
            holder.rank_news_cmt = (TextView) convertView.findViewById(R.id.rank_news_cmt);
            convertView.setTag(holder);
        }
        // Each image is reset to the placeholder before loading so a recycled row never shows the
        // previous item's pictures while the new ones arrive.
        holder.rank_img0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.rank_img0.setImageResource(R.drawable.image_zhanwei);
        holder.rank_img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.rank_img1.setImageResource(R.drawable.image_zhanwei);
        holder.rank_img2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.rank_img2.setImageResource(R.drawable.image_zhanwei);
        List<News> news_list = getCurrentList();
        News news = (News) news_list.get(position);
        String imageUrls = news.getI();
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] urls = imageUrls.split("\\|");
            // Only the first three URLs are used; any further ones are ignored.
            if (urls != null && urls.length >= 3) {
                String url0 = urls[0];
                String url1 = urls[1];
                String url2 = urls[2];

                url0 = getMatchUrl(url0);
                url1 = getMatchUrl(url1);
                url2 = getMatchUrl(url2);

              // Each load gets its own callback bound to one ImageView, so each picture lands in
              // its own slot.
              imageLoad.loadBitmap(context, url0, new ImageCallback(holder.rank_img0), 1,true);
              imageLoad.loadBitmap(context, url1, new ImageCallback(holder.rank_img1), 1,true);
              imageLoad.loadBitmap(context, url2, new ImageCallback(holder.rank_img2), 1,true);

            }
        }
        setBasicData(position, convertView, parent, holder);
        return convertView;
    }

    private View getNoImageView(int position, View convertView, ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // 利用ViewHolder缓存已经得到的View和数据游标，就不用每次都重复读取
        if ((null != convertView) && (convertView.getTag() != null) && ((ViewHolder) convertView.getTag()).viewType == viewType) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.viewType = viewType;
            LayoutInflater inflater = LayoutInflater.from(context);
            // 得到加载图层的布局
            convertView = inflater.inflate(R.layout.rank_item0, null);
            holder.rank_news_title = (TextView) convertView.findViewById(R.id.rank_news_title);
            holder.rank_news_source = (TextView) convertView.findViewById(R.id.rank_news_source);
            holder.rank_news_cmt = (TextView) convertView.findViewById(R.id.rank_news_cmt);
            convertView.setTag(holder);
        }
        setBasicData(position, convertView, parent, holder);
        return convertView;
    }

    private View getOneImageView(int position, View convertView, ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // 利用ViewHolder缓存已经得到的View和数据游标，就不用每次都重复读取
        if ((null != convertView) && (convertView.getTag() != null) && ((ViewHolder) convertView.getTag()).viewType == viewType) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            holder.viewType = viewType;
            LayoutInflater inflater = LayoutInflater.from(context);
            // 得到加载图层的布局
            convertView = inflater.inflate(R.layout.rank_item1, null);
            holder.rank_news_title = (TextView) convertView.findViewById(R.id.rank_news_title);
            holder.rank_img0 = (ImageView) convertView.findViewById(R.id.rank_img0);
            holder.rank_news_source = (TextView) convertView.findViewById(R.id.rank_news_source);
            holder.rank_news_cmt = (TextView) convertView.findViewById(R.id.rank_news_cmt);
            convertView.setTag(holder);
        }
        // Same placeholder reset as the three-image row, for the single image slot.
        holder.rank_img0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.rank_img0.setImageResource(R.drawable.image_zhanwei);
        //获取新闻数据
        List<News> news_list = getCurrentList();
        News news = (News) news_list.get(position);
        String imageUrls = news.getI();

        //获取图片
        if (!TextUtils.isEmpty(imageUrls)) {
            String[] urls = imageUrls.split("\\|");
            // Only the first URL is shown, even when the item carries two.
            if (urls != null && urls.length > 0) {
                String url = urls[0];
                url = getMatchUrl(url);

                imageLoad.loadBitmap(context, url, new ImageCallback(holder.rank_img0), 1, true);
            }

        }

        setBasicData(position, convertView, parent, holder);
        return convertView;
    }

    private void setBasicData(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        List<News> news_list = getCurrentList();
        News news = (News) news_list.get(position);
        //设置默认值
        int img_res = R.drawable.icon_rank_cmt;

        //获取新闻数据
        String title = news.getT();
        String cmt_cnt = news.getCmt_cnt();
        //获得相应的评论推状态
        String dtext = "0";
        // The top three positions (0, 1, 2) get the coloured icon and every later row the gray
        // one; a type outside 0 to 2 keeps the default comment icon and the text "0".
        switch (type) {
            case 0:
                dtext = cmt_cnt;
                img_res = R.drawable.icon_rank_cmt;
                if (position > 2) {
                    img_res = R.drawable.icon_rank_cmt_gray;
                }
                break;

            case 1:
                dtext = news.getDigg();
                img_res = R.drawable.icon_rank_ding;
                if (position > 2) {
                    img_res = R.drawable.icon_rank_ding_gray;
                }
                break;
            case 2:
                dtext = news.getBury();
                img_res = R.drawable.icon_rank_cai;
                if (position > 2) {
                    img_res = R.drawable.icon_rank_cai_gray;
                }
                break;
            default:
                break;
        }
        try {
            // Large counts are shortened with integer division: 25000 becomes 2 then "2W+", 1500
            // becomes 1 then "1K+", and exactly 10000 falls to the second branch as "10K+"; 1000
            // or less stays as is.
            int num = Integer.valueOf(dtext);
            if(num>10000){
                num = num/10000;
                dtext = num+"W+";
            }else if(num>1000){
                num = num/1000;
                dtext = num+"K+";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        //将新闻数据显示到界面
        holder.rank_news_title.setText("muti_img " + title);
        CharSequence text = holder.rank_news_title.getText();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), img_res);
        // The badge drawable combines the icon bitmap with the counter text; using its intrinsic
        // size as bounds lets the ImageSpan reserve enough room in the line for both.
        CanvasDrawable canvasDrawable = new CanvasDrawable(context.getResources(), b, dtext);
        canvasDrawable.setBounds(0,
                0,
                // How big the text bounds and line spacing need to be
                // for it to accomodate the above icon and the text
                canvasDrawable.getIntrinsicWidth(),
                canvasDrawable.getIntrinsicHeight());
        // 用图标替换标题前的 "muti_img" 占位文字
        style.setSpan(new ImageSpan(canvasDrawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 8,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.rank_news_title.setText(style);

        String source = news.getF();
        if (!TextUtils.isEmpty(source)) {
            holder.rank_news_source.setVisibility(View.VISIBLE);
            holder.rank_news_source.setText(source);
        } else {
            holder.rank_news_source.setVisibility(View.GONE);
        }
        // The comment count shows in its own view for every ranking type and is hidden when empty.
        if (!TextUtils.isEmpty(cmt_cnt)) {
            holder.rank_news_cmt.setVisibility(View.VISIBLE);
            holder.rank_news_cmt.setText(cmt_cnt);
        } else {
            holder.rank_news_cmt.setVisibility(View.GONE);
        }
        // A readType of 0 means unread; any other value selects the title so the layout can style
        // read items differently.
        if (news.getReadType() == 0) {
            holder.rank_news_title.setSelected(false);
        } else {
            holder.rank_news_title.setSelected(true);
        }
        // A new listener is set on each bind so it carries the position of the item now shown in
        // this recycled row.
        convertView.setOnClickListener(new MyOnClickListener(position));
    }

    /**
     * Returns the list for the current type; it can be null when no data was stored for that type.
     */
    public List<News> getCurrentList() {
        List<News> news_list;
        switch (type) {
            case 0:
                news_list = news_list3;
                break;
            case 2:
                news_list = news_list2;
                break;
            default:
                news_list = news_list1;
                break;
        }
        return news_list;
    }

    public int getType() {
        return type;
    }

    /**
     * Only switches which stored list is shown and redraws; it does not supply data, so a type
     * with no stored list shows no rows.
     */
    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Image fields stay null for layouts without them; viewType records which layout the tagged
     * row was inflated from, for the reuse checks.
     */
    static class ViewHolder {
        ImageView rank_img0;
        ImageView rank_img1;
        ImageView rank_img2;
        TextView rank_news_title;
        TextView rank_news_source;
        TextView rank_news_cmt;
        int viewType;

    }

    /**
     * Opens the clicked item in a web activity and marks it read.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            List<News> news_list = getCurrentList();
            News news = (News) news_list.get(position);
            Intent intent;
            // Items whose link contains the topic API address open in the topic activity, and all
            // others open in the regular news page.
            if (!TextUtils.isEmpty(news.getU()) && news.getU().contains("http://mtjapi.news.so.com")) {
                intent = new Intent(context, SpecificTopicWebActivity.class);
            } else {
                intent = new Intent(context, News_Web_Activity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The item is marked read before it is put into the intent, so the extra carries
            // readType 1, and the redraw afterwards shows the title as selected.
            news.setReadType(1);
            intent.putExtra("news", news);
            intent.putExtra("from", "rank");
            ((Activity) context).startActivityForResult(intent, 9);
            notifyDataSetChanged();//标记为已读
        }
    }

    /**
     * True only when the current type has a non-null, non-empty list.
     */
    public boolean hasData() {
        List<News> news_list = getCurrentList();
        if (news_list != null && news_list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Unlike setType, this stores the list without calling notifyDataSetChanged.
     */
    public void setNews_list(List<News> news_list, int type) {
        setCurrentList(news_list, type);
    }

    /**
     * Inserts a size segment after the first ".com/" match: a 1080-pixel screen gives w = 270, h =
     * 270 / 1.35 = 200, so "dmfd/270_200_70/" is inserted; a zero width or null URL returns the
     * URL unchanged.
     */
    private String getMatchUrl(String url) {
        int w = SharePreferenceUtil.getScreenWidth(context);
        w = w / 4;
        int h = (int) (w / 1.35);
        int q = 70;
        if (w > 0 && url != null) {
            String replacement = ".com/dmfd/" + w + "_" + h + "_" + q + "/";

            url = url.replaceFirst(".com/", replacement);
        }

        return url;
    }

    /**
     * Linear search of the current list for an item whose link equals url; returns the first
     * match, or -1 when url is empty, the list is missing, or nothing matches.
     */
    public int getIndexByUrl(String url) {

        List<News> news_list = getCurrentList();

        if (!TextUtils.isEmpty(url) && news_list != null && news_list.size() > 0) {
            for (int i = 0; i < news_list.size(); i++) {
                News news = news_list.get(i);
                if (news != null) {
                    String u = news.getU();
                    if (url.equals(u)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Replaces the item in place in the current list; a null item, missing list or out-of-range
     * index is ignored silently.
     */
    public void replaceItem(News news, int index) {
        List<News> news_list = getCurrentList();
        if (news != null && news_list != null && news_list.size() > index && index >= 0) {
            news_list.set(index, news);
        }
    }
}
