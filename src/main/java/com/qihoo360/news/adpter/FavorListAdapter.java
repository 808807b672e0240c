/*
 * Binds a list of saved News items to rows showing the title with optional leading icons, source,
 * formatted time, a region tag, a hot or special label and up to three thumbnails, and turns row
 * taps into either opening the item or toggling its selection. Selection lives in checkedSet as
 * the getU() keys of checked items, shared by the checkbox listener, both row listeners,
 * switchEdit, selectAll and clearCheckedSet, and each change reports the total and checked counts
 * through OnEditListener. Neither setManage nor setStartAnim refreshes the list; getView reads
 * both flags on every bind to show, hide and animate the checkboxes, so a change only appears once
 * rows are bound again. Thumbnail URLs are rewritten by getMatchUrl or getTwoMatchUrl to carry a
 * size derived from the stored screen width before loading.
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
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.AtlasActivity;
import com.qihoo360.news.activity.FavorActivity;
import com.qihoo360.news.activity.Joke_Web_Activity;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.imageUtils.ImageCallback;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 收藏界面的新闻列表适配器
 */
public class FavorListAdapter extends BaseAdapter {

    private ArrayList<News> news_list; // 新闻列表数据
    /**
     * Holds the getU() key of every checked item; setData and addData leave it untouched, and
     * items sharing a key count only once.
     */
    private HashSet<String> checkedSet = new HashSet<String>();
    private Activity activity;
    private ImageLoad imageLoad = ImageLoad.getInstence();
    private boolean isManage; // 是否是管理模式
    private OnEditListener mOnEditListener;
    private boolean isStartAnim; // checkbox出现和消失时是否播放动画

    /**
     * The list is kept by reference, not copied, so addData appends into the caller's list and
     * getFavorList hands back that same list.
     */
    public FavorListAdapter(Activity activity, ArrayList<News> news_list) {
        super();
        this.activity = activity;
        this.news_list = news_list;
    }

    public boolean isManage() {
        return isManage;
    }

    /**
     * Only stores the flag; rows switch between normal and manage layout when getView next runs.
     */
    public void setManage(boolean isManage) {
        this.isManage = isManage;
    }

    /**
     * While this stays true, every row bound again replays the checkbox in or out animation, not
     * just the first redraw.
     */
    public void setStartAnim(boolean isStartAnim) {
        this.isStartAnim = isStartAnim;
    }

    public ArrayList<News> getFavorList() {
        return news_list;
    }

    /**
     * 编辑的时候取反选状态，如果有未选中的，则是全选；如果全部选中，则是全部取消
     */
    public void switchEdit() {
        // Example: with 5 rows and 2 checked, 2 < 5 selects all; with all 5 checked, the set is
        // cleared instead.
        int cSize = checkedSet.size();
        if (cSize < getCount()) {
            selectAll();
        } else {
            clearCheckedSet();
        }
    }

    private void selectAll() {
        // With a null list nothing is added and the listener is not told, whereas clearCheckedSet
        // always notifies.
        if (news_list != null) {
            for (News news : news_list) {
                checkedSet.add(news.getU());
            }
            if (mOnEditListener != null) {
                mOnEditListener.checkChanged(getCount(), checkedSet.size());
            }
        }
    }

    public void clearCheckedSet() {
        // 清除全部选中
        checkedSet.clear();
        if (mOnEditListener != null) {
            mOnEditListener.checkChanged(getCount(), checkedSet.size());
        }
    }

    public boolean isContain(String key) {
        return checkedSet.contains(key);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so listeners receive 0 as the total.
        return news_list != null ? news_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return news_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData or addData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // findViewById.
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.favor_list_item, null);
            holder.news_list_item = convertView.findViewById(R.id.news_list_item);
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.news_source = (TextView) convertView.findViewById(R.id.news_source);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            holder.local = (TextView) convertView.findViewById(R.id.news_local); // 加入本地新闻的显示

            // 四张图片
            holder.image0 = (ImageView) convertView.findViewById(R.id.news_img0);
            holder.image1 = (ImageView) convertView.findViewById(R.id.news_img1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.news_img2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.news_img3);

            holder.label = (ImageView) convertView.findViewById(R.id.label);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_favor);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the checkbox listener below refers to this row's item even after the view is
        // recycled.
        final News news = news_list.get(position);

        int topic_res = R.drawable.icon_zhuanti;
        int ori_res = R.drawable.icon_yuanchuang;
        int mult_img_res = R.drawable.icon_images_sign;
        // 设置本地的新闻信息
        String local = news.getLocal();
        // A literal "null" string is handled like an empty value and hides the region tag.
        if (TextUtils.isEmpty(local) || "null".equals(local)) {
            holder.local.setText(null);
            holder.local.setVisibility(View.GONE);
        } else {
            holder.local.setText(local);
            holder.local.setVisibility(View.VISIBLE);
        }
        /**
         * 添加新闻标签g 代表热点 l代表尖货
         */
        String hot = news.getA();
        if ("g".equals(hot)) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setBackgroundResource(R.drawable.image_hot);
        } else {
            if ("l".equals(hot)) {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setBackgroundResource(R.drawable.image_jian);
            } else {
                holder.label.setVisibility(View.GONE);
            }
        }
        // Each flag block below rebuilds from the plain title, so if several flags are "1" only
        // the last one's icon shows: multi-image wins over ori, which wins over topic.
        String title = news.getT();
        holder.title.setText(title);

        // 标题前缀的占位文字替换为对应图标
        String topic = news.getTopic();
        if ("1".equals(topic)) {
            holder.title.setText("topic " + title);
            CharSequence text = holder.title.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            Drawable d = activity.getResources().getDrawable(topic_res);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The span covers characters 0 to 5, the word "topic", which the ImageSpan draws as
            // the icon, leaving the space as a gap before the title.
            style.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(style);
        }
        String ori = news.getOri();
        if ("1".equals(ori)) {
            holder.title.setText("ori " + title);
            CharSequence text = holder.title.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            Drawable d = activity.getResources().getDrawable(ori_res);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Same technique: characters 0 to 3 cover the word "ori" and are drawn as the icon.
            style.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(style);
        }

        String muti_img = news.getMuti_img();
        if ("1".equals(muti_img)) {
            holder.title.setText("muti_img " + title);
            CharSequence text = holder.title.getText();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            Drawable d = activity.getResources().getDrawable(mult_img_res);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Characters 0 to 8 cover the word "muti_img" so only the icon and a gap precede the
            // title.
            style.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.title.setText(style);
        }
        String source = news.getF();
        holder.news_source.setText(source);
        String time = news.getP();
        holder.time.setText(BaseUtil.formatTime(time));

        // //////////////////////////////设置图片/////////////////////////////////
        holder.image0.setVisibility(View.GONE);
        holder.image1.setVisibility(View.GONE);
        holder.image2.setVisibility(View.GONE);
        holder.image3.setVisibility(View.GONE);
        holder.image0.setTag(null);
        holder.image1.setTag(null);
        holder.image2.setTag(null);
        holder.image3.setTag(null);

        holder.image0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image0.setImageResource(R.drawable.image_zhanwei);
        holder.image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image1.setImageResource(R.drawable.image_zhanwei);
        holder.image2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image2.setImageResource(R.drawable.image_zhanwei);
        holder.image3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image3.setImageResource(R.drawable.image_zhanwei);

        // Images are skipped only when the network is mobile and the 2G/3G no-image preference is
        // on.
        boolean isLoadImage = true;
        // 如果是2G、3G网络，且是只在WiFi才加载图像
        if (BaseUtil.isNetTypeMobile(activity)) {
            if (SharePreferenceUtil.is2G3GnoImage(activity)) {
                isLoadImage = false;
            }
        }

        String imageUrls = news.getI();
        if (!isLoadImage) {
            // Nulling the URLs makes the emptiness check fail, so all image views stay hidden; as
            // a result isLoadImage passed below is always true.
            imageUrls = null;
        }
        if (!TextUtils.isEmpty(imageUrls)) {
            // Without a separator the single image goes to image0, resized for a quarter of the
            // clamped width.
            if (!imageUrls.contains("|")) {
                imageUrls = getMatchUrl(imageUrls);
                holder.image0.setTag(imageUrls);
                holder.image0.setVisibility(View.VISIBLE);
                imageLoad.loadBitmap(activity, imageUrls, new ImageCallback(holder.image0), 1, isLoadImage);
            } else {
                // The separator is escaped because split takes a regex; trailing empty pieces are
                // dropped, so "a|" yields one element and takes the case 1 path.
                String[] urls = imageUrls.split("\\|");
                if (urls != null && urls.length > 0)
                {
                    int len = urls.length;
                    switch (len)
                    {
                        case 1:
                            // Unlike the unsplit single-URL path, this URL is loaded without a
                            // size rewrite.
                            String url = urls[0];
                            holder.image0.setTag(url);
                            holder.image0.setVisibility(View.VISIBLE);
                            imageLoad.loadBitmap(activity, url, new ImageCallback(holder.image0), 1, isLoadImage);
                            break;
                        case 2:
                            // Two images fill image1 and image2 at a third of the clamped width,
                            // e.g. a 720 width gives 240 by 177.
                            String url21 = urls[1];
                            url21 = getTwoMatchUrl(url21);
                            String url20 = urls[0];
                            url20 = getTwoMatchUrl(url20);
                            holder.image1.setTag(url20);
                            holder.image2.setTag(url21);
                            holder.image1.setVisibility(View.VISIBLE);
                            holder.image2.setVisibility(View.VISIBLE);
                            imageLoad.loadBitmap(activity, url21, new ImageCallback(holder.image2), 1, isLoadImage);
                            imageLoad.loadBitmap(activity, url20, new ImageCallback(holder.image1), 1, isLoadImage);
                            break;
                        case 3:
                            // Three images fill image1 to image3 at a quarter width; four or more
                            // pieces fall to default and leave every image hidden.
                            String url2 = urls[2];
                            url2 = getMatchUrl(url2);
                            holder.image3.setTag(url2);
                            holder.image3.setVisibility(View.VISIBLE);
                            imageLoad.loadBitmap(activity, url2, new ImageCallback(holder.image3), 1, isLoadImage);

                            String url1 = urls[1];
                            url1 = getMatchUrl(url1);
                            String url0 = urls[0];
                            url0 = getMatchUrl(url0);
                            holder.image1.setTag(url0);
                            holder.image2.setTag(url1);
                            holder.image1.setVisibility(View.VISIBLE);
                            holder.image2.setVisibility(View.VISIBLE);
                            imageLoad.loadBitmap(activity, url1, new ImageCallback(holder.image2), 1, isLoadImage);
                            imageLoad.loadBitmap(activity, url0, new ImageCallback(holder.image1), 1, isLoadImage);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // //////////////////////////////已经读过的新闻不一样/////////////////////////////////
        int readType = news.getReadType();
        // Read state 0 leaves the title unselected; any other value marks it selected.
        if (readType == 0)
            holder.title.setSelected(false);
        else
            holder.title.setSelected(true);

        // New listeners are attached on every bind so the stored position always matches the item
        // currently shown in this view.
        holder.news_list_item.setOnClickListener(new MyOnClickListener(position));
        holder.news_list_item.setOnLongClickListener(new MyLongClickListener(position));

        // ///////////////////////////////////////////////////////////
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedSet.add(news.getU());
                } else {
                    checkedSet.remove(news.getU());
                }
                if (mOnEditListener != null) {
                    mOnEditListener.checkChanged(getCount(), checkedSet.size());
                }
            }
        });

        if (isManage) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (isStartAnim) {
                holder.checkBox.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_in_right));
            }
            // Syncs the box with checkedSet; any listener call this triggers adds or removes the
            // same key, leaving the set unchanged.
            if (isContain(news.getU())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            // Outside manage mode the box's checked state is left as it was and only hidden.
            holder.checkBox.setVisibility(View.GONE);
            if (isStartAnim) {
                holder.checkBox.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_out_right));
            }
        }

        // 设置列表的间距
        int left = convertView.getPaddingLeft();
        int right = convertView.getPaddingRight();
        int bottom = convertView.getPaddingBottom();
        // Example: with bottom padding 10 the first row gets top 30 and others get 10; resetting
        // top from bottom also undoes the larger gap on a recycled first row.
        if (position == 0)
            convertView.setPadding(left, bottom * 3, right, bottom);
        else
            convertView.setPadding(left, bottom, right, bottom);
        return convertView;
    }

    /**
     * Swaps the list reference only: no notifyDataSetChanged and checkedSet keeps its old keys.
     */
    public void setData(ArrayList<News> news_list) {
        this.news_list = news_list;
    }

    public void addData(ArrayList<News> news_list) {
        // With no current list the given one is adopted as is; otherwise its items are appended to
        // the existing list.
        if (this.news_list == null) {
            this.news_list = news_list;
        } else {
            this.news_list.addAll(news_list);
        }
    }

    static class ViewHolder {
        View news_list_item; // 整条新闻选项
        TextView title; // 新闻标题
        TextView news_source;
        TextView time; // 发布时间
        ImageView image0;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        TextView local;
        ImageView label;
        CheckBox checkBox;
    }

    /**
     * Width is clamped to 480..720 and quartered, height is width / 1.35 truncated; e.g. 1080
     * becomes 720, giving 180 by 133, so the first ".com/" becomes ".com/dmfd/180_133_70/"; 320
     * becomes 480, giving 120 by 88.
     */
    private String getMatchUrl(String url) {
        int w;
        int h;
        // 获得屏幕宽度
        w = (int) (SharePreferenceUtil.getScreenWidth(activity));
        if (w > 720) {
            w = 720;
        }
        if (w < 480) {
            w = 480;
        }
        w = w / 4;
        h = (int) (w / 1.35);
        if (w > 0 && url != null) {
            // 根据宽和高设置图像的匹配的url
            String replaceUrl = ".com/dmfd/" + w + "_" + h + "_" + 70 + "/";
            url = url.replaceFirst(".com/", replaceUrl);
            return url;
        }
        return url;
    }

    /**
     * Same rewrite for two-image rows but with a third of the clamped width: 720 gives 240 by 177,
     * 480 gives 160 by 118.
     */
    private String getTwoMatchUrl(String url) {
        int w;
        int h;
        w = (int) (SharePreferenceUtil.getScreenWidth(activity));
        if (w > 720) {
            w = 720;
        }
        if (w < 480) {
            w = 480;
        }
        w = w / 3;
        h = (int) (w / 1.35);
        if (w > 0 && url != null) {
            String replaceUrl = ".com/dmfd/" + w + "_" + h + "_" + 70 + "/";
            url = url.replaceFirst(".com/", replaceUrl);
            return url;
        }
        return url;

    }

    /**
     * Called with getCount() and checkedSet's size after every selection change from any path in
     * this adapter.
     */
    public interface OnEditListener {
        public void checkChanged(int all, int checked);
    }

    public void setOnEditListener(OnEditListener mOnEditListener) {
        this.mOnEditListener = mOnEditListener;
    }

    // 监听每个条目的点击事件
    class MyOnClickListener implements View.OnClickListener {

        private int position;

        /**
         * The position is fixed when the row is bound; setData or addData without a redraw can
         * make it point elsewhere.
         */
        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.news_list_item) {
                    News news = (News) news_list.get(position);
                    // In manage mode a tap toggles the row's key and redraws so the checkbox is
                    // set from checkedSet again.
                    if (isManage) {
                        String key = news.getU();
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
                    } else {
                        Intent intent = null;
                        String muti_img = news.getMuti_img();
                        int nt = news.getN_t();
                        // 跳入图集界面，显示图集
                        if ("1".equals(muti_img)) {
                            intent = new Intent(activity, AtlasActivity.class);
                        } else if (nt == 6) {
                            // 如果是趣味TV则跳到趣味tv专用的web页面
                            intent = new Intent(activity, Joke_Web_Activity.class);
                        } else if (!TextUtils.isEmpty(news.getU()) && news.getU().contains("http://mtjapi.news.so.com")) {
                            intent = new Intent(activity, SpecificTopicWebActivity.class); // 专题页面
                        } else {
                            // 跳入新闻的其它界面显示新闻
                            intent = new Intent(activity, News_Web_Activity.class);
                        }
                        // Every target gets the same extras: the "from" marker and the whole News
                        // object.
                        intent.putExtra("from", "shoucang");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("news", news);
                        activity.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MyLongClickListener implements View.OnLongClickListener {

        private int position;

        public MyLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // The adapter must be created with a FavorActivity for this cast to work, and it sits
            // outside the try; this listener never sets isManage itself.
            if (!isManage && activity != null) {
                ((FavorActivity) activity).startInAnim();
            }
            // Toggles the pressed row exactly like a tap in manage mode, so a long press also
            // checks that row.
            try {
                News news = (News) news_list.get(position);
                String key = news.getU();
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
            // Returning true consumes the long press so no click is delivered afterwards.
            return true;
        }
    }

}
