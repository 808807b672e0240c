/*
 * List adapter for subscriptions. Each row shows the subscription's name, the title and formatted
 * time of its first news item, and a logo loaded at a size derived from the screen width. Tapping
 * a row opens SpecificSubActivity with a Subscribe copied from the row's Subscribed. Rows are
 * recycled through a ViewHolder kept in the view's tag, and night mode switches the background and
 * the name's color. setData and addData replace or extend the list without calling
 * notifyDataSetChanged.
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
import com.qihoo360.news.activity.SpecificSubActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class MySubscribeAdapter extends BaseAdapter {
    private List<Subscribed> subscribeds;
    private Activity activity;
    private ImageLoad imageLoad = ImageLoad.getInstence();
    private boolean isNightMode;

    public MySubscribeAdapter(Activity context, List<Subscribed> subscribeds) {
        this.activity = context;
        this.subscribeds = subscribeds;
        isNightMode = false;
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    /**
     * Refreshes the list only when the mode actually changes.
     */
    public void setNightMode(boolean isNightMode) {
        if (isNightMode != this.isNightMode) {
            this.isNightMode = isNightMode;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return subscribeds != null ? subscribeds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return subscribeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View content, ViewGroup parent) {

        ViewHolder holder;
        // A new row looks up its views once and keeps them in a holder in its tag, and a recycled
        // row reads the holder back.
        if (content == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            content = inflater.inflate(R.layout.subscribed_item, null);
            holder.subscribedListItem = content.findViewById(R.id.subscribed_list_item);
            holder.subscribedName = (TextView) content
                    .findViewById(R.id.subscribedName);
            holder.subscribedDesc = (TextView) content
                    .findViewById(R.id.subscribedDesc);
            holder.subcribedTime = (TextView) content
                    .findViewById(R.id.subscribedTime);
            holder.ivLogo = (ImageView) content.findViewById(R.id.iv_sub_logo);
            content.setTag(holder);
        } else {
            holder = (ViewHolder) content.getTag();
        }
        Subscribed _subscribed = subscribeds.get(position);
        if (_subscribed != null) {
            // A new listener is set on each bind because a recycled row may now show a different
            // subscription.
            holder.subscribedListItem.setOnClickListener(new MyOnClickListener(_subscribed));
            String subname = _subscribed.getName();
            // The texts are cleared first so that a recycled row shows no stale values when this
            // item's fields are empty.
            holder.subscribedName.setText("");
            holder.subscribedDesc.setText("");
            holder.subcribedTime.setText("");
            if (!TextUtils.isEmpty(subname)) {
                holder.subscribedName.setText(subname);
            }
            if ((_subscribed.getNews() != null && _subscribed.getNews().size() > 0)) {
                // Only the first news item supplies the description and the time.
                String subTitle = ((News) _subscribed.getNews().get(0)).getT();
                if (!TextUtils.isEmpty(subTitle)) {
                    holder.subscribedDesc.setText(subTitle);
                }

                String subTimer = ((News) _subscribed.getNews().get(0)).getP();
                if (!TextUtils.isEmpty(subTimer)) {
                    holder.subcribedTime.setText(BaseUtil.formatTime(subTimer));
                }
            }

            holder.ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.ivLogo.setImageResource(R.drawable.subscribe_logo);
            // isNoImage ends false only on a mobile network with the 2G/3G no-image setting on. In
            // that case the URL is blanked below, so the default logo stays.
            boolean isNoImage = true;
            if (BaseUtil.isNetTypeMobile(activity)) {
                if (SharePreferenceUtil.is2G3GnoImage(activity)) {
                    isNoImage = false;
                } else {
                    isNoImage = true;
                }
            }
            String image_urls = _subscribed.getLogo();
            if (!isNoImage) {
                image_urls = null;
            }
            if (!TextUtils.isEmpty(image_urls)) {
                // The logo may hold several URLs separated by '|'; only the first is resized and
                // loaded.
                String[] split = image_urls.split("\\|");
                if (split != null && split.length > 0) {
                    split[0] = getMatchUrl(split[0]);
                    String url = split[0];
                    holder.ivLogo.setTag(url);
                    // isNoImage is always true by this point, because a false value has already
                    // emptied the URL.
                    imageLoad.loadBitmap(activity, url, new ImageCallback(
                            holder.ivLogo), 1, isNoImage);
                }
            }
        }

        // 夜间模式处理
        if (isNightMode) {
            // The theme is applied even when the item is null.
            content.setBackgroundResource(R.drawable.selector_news_list_item_night_bg);
            holder.subscribedName
                    .setTextColor(activity.getResources().getColor(
                            R.color.default_txt_night));
        } else {
            content.setBackgroundResource(R.drawable.selector_news_list_item_bg);
            holder.subscribedName
                    .setTextColor(activity.getResources().getColor(
                            R.color.sub_text_title));
        }
        return content;
    }

    /**
     * Sizes a square logo at an eighth of the screen width clamped to 480 to 720. For example,
     * 1080 becomes 720, then 90, which gives ".com/dmfd/90_90_70/". Since the width is at least
     * 60, only a null url skips the rewrite.
     */
    private String getMatchUrl(String url) {
        int screenWidth = SharePreferenceUtil.getScreenWidth(activity);
        if (screenWidth > 720) {
            screenWidth = 720;
        }
        if (screenWidth < 480) {
            screenWidth = 480;
        }
        int width = screenWidth / 8;
        int height = width;
        if (width > 0 && url != null) {
            String rep = ".com/dmfd/" + width + "_" + height + "_70/";
            url = url.replaceFirst(".com/", rep);
        }
        return url;
    }

    static class ViewHolder {
        View subscribedListItem;
        TextView subscribedName;
        TextView subscribedDesc;
        TextView subcribedTime;
        ImageView ivLogo;

    }
    
    /**
     * Builds the Subscribe extra from the tapped subscription and starts SpecificSubActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. A null subscription sends a null extra.
     */
    class MyOnClickListener implements View.OnClickListener {
        private Subscribed sub;
        
        public MyOnClickListener(Subscribed sub) {
            this.sub = sub;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity,
                    SpecificSubActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Subscribe subscribe = null;
            if(sub!=null) {
                subscribe = new Subscribe();
                subscribe.setId(sub.getId());
                subscribe.setLogo(sub.getLogo());
                subscribe.setType(sub.getType());
                subscribe.setSummary(sub.getSummary());
                subscribe.setSubnum(sub.getSubnum());
                subscribe.setName(sub.getName());
                subscribe.setDomain(sub.getDomain());
                subscribe.setImg(sub.getImg());
                subscribe.setIsSub(sub.getDomain());
            }
            intent.putExtra("sub", subscribe);
            activity.startActivity(intent);
        }
    }



    public List<Subscribed> getData() {
        return subscribeds;
    }

    public void setData(List<Subscribed> subscribeds) {
        this.subscribeds = subscribeds;
    }

    /**
     * Appends into the current list in place, which is the same list object the caller supplied.
     * When there is no list yet, the given list is adopted, and the caller must call
     * notifyDataSetChanged.
     */
    public void addData(ArrayList<Subscribed> list) {
        if (subscribeds == null) {
            subscribeds = list;
        } else {
            subscribeds.addAll(list);
        }

    }
}
