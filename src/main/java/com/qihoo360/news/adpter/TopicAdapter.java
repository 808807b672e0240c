/*
 * Binds a list of HotNews topic items to list rows, showing a title, a subtitle, an optional hot
 * badge, an optional thumbnail and an update marker. Each getView call rereads the network type
 * and the mobile no-image preference, and that result decides both whether the thumbnail loads and
 * the row's aspect ratio. Tapping a row's middle area opens a topic web page. One second later the
 * tap also marks the item read and saves the whole list as JSON under the "topic" key.
 * getNewDataCount compares a fresh list against the current one to count items that are new or
 * changed.
 */
package com.qihoo360.news.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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

import com.google.gson.Gson;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.HotNews;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.RatioLayout;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private ImageLoad imageLoad = ImageLoad.getInstence();
    private List<HotNews> hotNews;
    /**
     * Network state fields, recomputed by setNetState at the start of every getView.
     */
    private boolean isNetTypeMobile;
    private boolean isLoadImage;
    private boolean is2G3GnoImage;

    private Activity activity;

    public TopicAdapter(Activity context, List<HotNews> hotNews) {
        activity = context;
        this.hotNews = hotNews;
    }

    public TopicAdapter(Activity context, List<HotNews> hotNews,
            boolean is2G3GnoImage) {
        activity = context;
        this.hotNews = hotNews;
    }

    private void setNetState(Context ctx) {
        isNetTypeMobile = BaseUtil.isNetTypeMobile(ctx);
        is2G3GnoImage = SharePreferenceUtil.is2G3GnoImage(ctx);
        // Images are skipped only on a mobile connection with the preference on; on any other
        // connection they always load, whatever the preference says.
        isLoadImage = !(isNetTypeMobile && is2G3GnoImage);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return hotNews != null ? hotNews.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return hotNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        setNetState(activity);
        ViewHolder holder = null;
        // A fresh row is inflated and its child views are cached in a ViewHolder tag, so recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.topic_list_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.l_title = (TextView) convertView.findViewById(R.id.l_title);
            holder.update_label = convertView.findViewById(R.id.update_label);
            holder.topic_mid = convertView.findViewById(R.id.topic_mid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows with a thumbnail use ratio 3.5; text-only rows use 4.0.
        if (convertView instanceof RatioLayout) {
            if (isLoadImage) {
                ((RatioLayout) convertView).setRatio(3.5f);
            } else {
                ((RatioLayout) convertView).setRatio(4.0f);
            }
        }

        HotNews hotNew = hotNews.get(position);
        String title = hotNew.getTitle();
        holder.title.setText(title);
        holder.l_title.setText(hotNew.getLtitle());

        String show_num = hotNew.getShow();
        // A null or non-numeric show value is caught and leaves num at 0, so that item gets no hot
        // badge.
        int num = 0;
        try {
            num = Integer.valueOf(show_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The title is prefixed with "xnews ", and characters 0 to 5 are covered by the hot_label
        // drawable. setBounds gives the ImageSpan a size so it can draw.
        if (num > 85) {
            holder.title.setText("xnews " + title);
            CharSequence text = holder.title.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            Drawable d = activity.getResources().getDrawable(R.drawable.hot_label);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            style.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 5,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(style);
        }

        if (isLoadImage) {
            String imageUrl = hotNew.getImg();
            imageUrl = getMatchUrl(imageUrl);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The placeholder is set before loading, so a recycled row does not keep showing the
            // previous item's picture.
            holder.image.setImageResource(R.drawable.image_zhanwei);
            // The view is tagged with the URL it now expects before the asynchronous load starts.
            holder.image.setTag(imageUrl);
            imageLoad.loadBitmap(activity, imageUrl, new ImageCallback(holder.image), 1, true);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so a recycled row always opens its current
        // item.
        holder.topic_mid.setOnClickListener(new MyOnClickListener(hotNew));

        int updateType = hotNew.getUpdateType();
        // Update type 2 is the value onClick sets when an item is read; any other value shows the
        // update label.
        if (updateType != 2) {
            holder.update_label.setVisibility(View.VISIBLE);
            holder.update_label.setBackgroundResource(R.drawable.update_label);
        } else {
            holder.update_label.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Clamps the screen width to the range 480 to 720, takes a third of it as a square size, and
     * inserts a size segment after the first ".com/". For example, a width of 1080 becomes 720,
     * then 240, giving ".com/dmfd/240_240_70/". A null URL is returned unchanged.
     */
    private String getMatchUrl(String url) {

        int w = SharePreferenceUtil.getScreenWidth(activity);
        if (w > 720) {
            w = 720;
        }
        if (w < 480) {
            w = 480;
        }
        w = w / 3;
        int h = w;
        int q = 70;
        if (w > 0 && url != null) {
            String replacement = ".com/dmfd/" + w + "_" + h + "_" + q + "/";
            url = url.replaceFirst(".com/", replacement);
        }
        return url;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        View update_label;
        View topic_mid;
        TextView l_title;
    }

    /*
     * 获得更新条数
     */
    public int getNewDataCount(List<HotNews> newData) {
        // Starts from the size of newData and subtracts one for each pair with the same id and the
        // same non-empty uptime. For example, with current ids {1,2} and new ids {1,2,3}, where 1
        // is unchanged and 2 has a new uptime, the result is 3-1=2. If the current list is empty,
        // every new item counts.
        int newCount = 0;
        if (newData == null) {
            newCount = 0;
        } else {
            newCount = newData.size();
            if (getCount() != 0) {
                for (HotNews hotNew1 : newData) {
                    for (HotNews hotNew : hotNews) {
                        long id = hotNew.getId();
                        long id1 = hotNew1.getId();
                        if (id == id1) {
                            String p = hotNew.getUptime();
                            String p1 = hotNew1.getUptime();
                            if (!TextUtils.isEmpty(p1) && p1.equals(p)) {
                                // An unchanged item keeps its read or unread state from the
                                // current list.
                                hotNew1.setUpdateType(hotNew.getUpdateType());
                                newCount--;
                            }
                        }
                    }
                }
            }
        }
        // The count is clamped at zero, since repeated matches can subtract more than the list
        // size.
        return newCount < 0 ? 0 : newCount;
    }

    class MyOnClickListener implements View.OnClickListener {

        private HotNews hotNew;

        public MyOnClickListener(HotNews hotNew) {
            this.hotNew = hotNew;
        }

        @Override
        public void onClick(View v) {

            // 设置成已读
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hotNew.setUpdateType(2);
                    notifyDataSetChanged();
                    Gson gson = new Gson();
                    String json = gson.toJson(hotNews);
                    SharePreferenceUtil.saveChannelNewsJson(activity, json, "topic");
                }
            }, 1000);

            Intent intent = new Intent(activity, SpecificTopicWebActivity.class);
            String url = hotNew.getUrl();
            try {
                // If building the topic page URI fails, the item's own url is kept.
                url = UriUtil.getSpecficTopicPageUri(activity, String.valueOf(hotNew.getId()), hotNew.getFlag(), hotNew.getLtitle())
                        .toURL().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The News object carries the fields the web activity needs through the intent.
            News news = new News();
            news.setU(url);
            news.setT(hotNew.getTitle());
            news.setP(hotNew.getUptime());
            news.setS(hotNew.getLtitle());
            news.setN_t(hotNew.getN_t());
            intent.putExtra("ltitle", hotNew.getLtitle());
            intent.putExtra("from", "topic");
            intent.putExtra("isFromTopicList", true);
            intent.putExtra("news", news);
            activity.startActivity(intent);
        }

    }

    public void setHotNews(List<HotNews> hotNews) {
        // A null list is ignored and the old one is kept; this method does not refresh the view by
        // itself.
        if (hotNews != null) {
            this.hotNews = hotNews;
        }
    }

    public List<HotNews> getHotNews() {
        return hotNews;
    }

}
