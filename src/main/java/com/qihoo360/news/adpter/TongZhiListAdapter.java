/*
 * Shows a notification news list grouped by day under pinned date headers, with an optional footer
 * row at the end. reSetData rebuilds news_list with a synthetic News tagged "time" before each new
 * day and records those header indexes in sectionPositions. getSectionPosition and
 * getNextSectionPosition search those indexes for the pinned-section list view. getItemViewType
 * maps header entries, the footer slot just past the list and ordinary items to three layouts, and
 * each builder reuses a recycled view only if its ViewHolder has the same type. Tapping an item
 * marks it read and opens a web activity chosen by its url.
 */
package com.qihoo360.news.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.activity.News_Web_Activity;
import com.qihoo360.news.activity.SpecificTopicWebActivity;
import com.qihoo360.news.model.News;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.widget.PinnedSectionPullRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TongZhiListAdapter extends BaseAdapter implements PinnedSectionPullRefreshListView.PinnedSectionListAdapter {
    /**
     * View type of header entries; regular items are type 0 and the footer is FOOTER.
     */
    private final int SECTION = 1;
    private Context context;
    private List<News> news_list;
    private boolean hasfooter = true;

    public TongZhiListAdapter(Context context, List<News> news_list) {
        this.context = context;
        this.news_list = news_list;
        // Runs even for a null or empty list and always leaves news_list as a new non-null list,
        // so later code can call size() on it.
        reSetData();
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows, so the footer never shows on its own. Otherwise the footer
        // adds one row at index news_list.size().
        int count = 0;
        if (news_list != null && news_list.size() > 0) {
            count = news_list.size();
            if (hasfooter) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return news_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final int FOOTER = 2;

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The index one past the last entry is the footer row that getCount adds.
        if (position == news_list.size()) {
            type = FOOTER;
        } else {
            if (news_list != null && news_list.size() > position) {
                News news = news_list.get(position);
                if (news != null) {
                    String tag = news.getTag();
                    if ("time".equals(tag)) {
                        type = SECTION;
                    }
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {

        // Three types: 0 for regular items, SECTION for headers and FOOTER.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rst = null;
        int type = getItemViewType(position);

        switch (type) {
            case SECTION:
                rst = getPinnedItem(position, convertView, parent, type);
                break;
            case FOOTER:
                rst = getFooterView(position, convertView);
                break;
            default:
                rst = getItemView(position, convertView, parent, type);
                break;
        }
        return rst;
    }


    /**
     * The footer view carries no tag, so getItemView and getPinnedItem would inflate fresh views
     * rather than rebind it.
     */
    private View getFooterView(int position, View convertView) {
        View page_footer;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            page_footer = inflater.inflate(R.layout.news_list_footer, null);
        } else {
            page_footer = convertView;
        }

        return page_footer;
    }


    private View getItemView(int position, View convertView, ViewGroup parent, int type) {

        View news_itemview;
        ViewHolder viewHolder;
        // The stored viewType check makes a header view get replaced by a fresh item layout
        // instead of being rebound as an item.
        if (convertView == null || convertView.getTag() == null || ((ViewHolder) convertView.getTag()).viewType != type) {
            viewHolder = new ViewHolder();


            LayoutInflater inflater = LayoutInflater.from(context);
            news_itemview = inflater.inflate(R.layout.tongzhi_list_item, null);


            viewHolder.viewType = type;
            viewHolder.title = (TextView) news_itemview.findViewById(R.id.news_title);
            viewHolder.news_source = (TextView) news_itemview.findViewById(R.id.news_source);
            viewHolder.cmt_cnt = (TextView) news_itemview.findViewById(R.id.news_cmt_cnt);
            viewHolder.time = (TextView) news_itemview.findViewById(R.id.news_time);
            news_itemview.setTag(viewHolder);
        } else {
            news_itemview = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        News news = news_list.get(position);
        String title = news.getT();
        viewHolder.title.setText(title);
        String source = news.getF();
        // A missing source or the literal "null" clears the text so a recycled row shows no stale
        // source.
        if (!TextUtils.isEmpty(source) && !"null".equals(source)) {
            viewHolder.news_source.setText(source);
        } else {
            viewHolder.news_source.setText(null);
        }
        String time = news.getP();
        viewHolder.time.setText(BaseUtil.formatTime(time));
        int read_type = news.getReadType();
        // Any nonzero readType marks the title selected; MyOnClickListener sets it to 1 on tap.
        if (read_type == 0) {
            viewHolder.title.setSelected(false);
        } else {
            viewHolder.title.setSelected(true);
        }
        String cmt_cnt = news.getCmt_cnt();
        if (!TextUtils.isEmpty(cmt_cnt) && !"null".equals(cmt_cnt)) {
            viewHolder.cmt_cnt.setVisibility(View.VISIBLE);
            viewHolder.cmt_cnt.setText(cmt_cnt);
        } else {
            // INVISIBLE keeps the count's space, so rows line up whether or not a count exists.
            viewHolder.cmt_cnt.setVisibility(View.INVISIBLE);
        }

        news_itemview.setOnClickListener(new MyOnClickListener(position));

        return news_itemview;
    }

    private View getPinnedItem(int position, View convertView, ViewGroup parent, int type) {

        View news_itemview;
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null || ((ViewHolder) convertView.getTag()).viewType != type) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            news_itemview = inflater.inflate(R.layout.tongzhi_list_pinned_item, null);

            viewHolder.viewType = type;
            viewHolder.tongzhi_item_day = (TextView) news_itemview.findViewById(R.id.tongzhi_item_day);
            viewHolder.tongzhi_item_month = (TextView) news_itemview.findViewById(R.id.tongzhi_item_month);
            news_itemview.setTag(viewHolder);
        } else {
            news_itemview = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        News news = news_list.get(position);
        String timeStr = news.getP();
        // Today's day and month are read before the calendar is moved to the header's time, and
        // the two are then compared. For example, a header dated the 5th of March, shown on the
        // 5th of March, gets the today literal and no month. Otherwise the row shows the day
        // number and BaseUtil's month text.
        long time = BaseUtil.parseTime(timeStr);

        Calendar cal = Calendar.getInstance();
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        cal.setTimeInMillis(time);
        int day_of_month1 = cal.get(Calendar.DAY_OF_MONTH);
        int month1 = cal.get(Calendar.MONTH);
        if (day_of_month == day_of_month1 && month == month1) {
            viewHolder.tongzhi_item_day.setText("今天");
            viewHolder.tongzhi_item_month.setText(null);
        } else {
            viewHolder.tongzhi_item_day.setText(""+day_of_month1);
            String formatToTongzhiMonth = BaseUtil.formatToTongzhiMonth(time);
            viewHolder.tongzhi_item_month.setText(formatToTongzhiMonth);
        }

        return news_itemview;
    }



    static class ViewHolder {
        TextView title;
        TextView news_source;
        TextView cmt_cnt;
        TextView time;
        TextView tongzhi_item_day;
        TextView tongzhi_item_month;
        int viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == SECTION;
    }

    /**
     * Keeps the position and reads the entry when clicked. Only regular items get this listener;
     * headers and the footer don't.
     */
    class MyOnClickListener implements View.OnClickListener {

        private int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            News news = news_list.get(position);

            Intent intent;
            // Urls containing one specific API host open SpecificTopicWebActivity, and all others
            // open News_Web_Activity. Both carry the item as "news" and "tongzhilist" as "from".
            if (!TextUtils.isEmpty(news.getU()) && news.getU().contains("http://mtjapi.news.so.com")) {
                intent = new Intent(context, SpecificTopicWebActivity.class);
                intent.putExtra("news", news);
                intent.putExtra("from", "tongzhilist");
            } else {
                intent = new Intent(context, News_Web_Activity.class);
                intent.putExtra("news", news);
                intent.putExtra("from", "tongzhilist");
            }

            // The item is marked read and the list refreshed before the activity starts, so the
            // title shows as selected when the user comes back.
            news.setReadType(1);
            notifyDataSetChanged();
            context.startActivity(intent);
        }
    }
    /**
     * Indexes of the header entries in news_list, in ascending order; only reSetData fills it.
     */
    private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
    // Rebuilds the list with a "time" header item inserted before each new day
    private void reSetData() {
        sectionPositions.clear();
        List<News> news = new ArrayList<News>();
        // Starts at "-1", so the first item with a non-empty day key gets a header. For example,
        // items A and B on day 1 and C on day 2 become [H, A, B, H, C] with sectionPositions [0,
        // 3]. Items whose key is empty get no header of their own.
        String timecache = "-1";
        if(news_list != null && news_list.size() > 0) {
            int position = 0;
            for (News n : news_list) {
                String tag = n.getTag();
                // Old headers are dropped, so rebuilding after addDate doesn't duplicate them.
                if ("time".equals(tag)) {
                    continue;
                }
                String time = BaseUtil.formatToFormatTimeForPinned(n.getP());
                if (!TextUtils.isEmpty(time) && !timecache.equals(time)) {
                    News n1 = new News();
                    n1.setP(n.getP());
                    n1.setTag("time");
                    news.add(n1);
                    timecache = time;
                    // position counts every entry of the new list, headers included, so the
                    // recorded indexes match list positions.
                    sectionPositions.add(position++);
                }
                news.add(n);
                ++position;
            }
        }
        news_list =  news;
    }

    @Override
    public int getSectionPosition(int firstVisiblePosition) {

        // Scans from the end for the last header at or before firstVisiblePosition. With [0, 3],
        // position 2 gives 0 and position 4 gives 3; -1 means no header comes before it.
        int section = -1;

        if (sectionPositions != null) {
            for (int i = sectionPositions.size() - 1; i >= 0; i--) {
                if (sectionPositions.get(i) <= firstVisiblePosition) {
                    section = sectionPositions.get(i);
                    break;
                }
            }
        }
        return section;
    }

    @Override
    public int getNextSectionPosition(int firstVisiblePosition) {

        // Returns the first header after firstVisiblePosition. With [0, 3], position 2 gives 3,
        // and positions 3 and later give -1.
        if (sectionPositions != null && sectionPositions.size() > 0) {

            for (int point : sectionPositions) {
                if (firstVisiblePosition < point) {
                    return point;
                }
            }
        }

        return -1;

    }
    /**
     * reSetData skips the headers already in the old list, so appending and rebuilding regroups
     * everything. A day that runs across both batches ends up under one header.
     */
    public void addDate(List<News> news_list) {
        if (news_list != null) {
            if(this.news_list == null){
                this.news_list = news_list;
            }else {
                this.news_list.addAll(news_list);
            }
            reSetData();
        }
    }
    /**
     * When the list is non-empty, the last entry is always a regular item, because each header is
     * added just before its item. Returns -1 for an empty list.
     */
    public long getLastItemTime() {
        long time=-1;
        if (news_list != null && news_list.size() > 0) {
            int size = news_list.size();
            News news = news_list.get(size - 1);
            if (news != null) {
                String p = news.getP();
                time = BaseUtil.parseTime(p);
            }
        }
        return time;
    }

    /**
     * Only adds or removes getCount's extra row; the footer position stays at news_list.size().
     */
    public void setHasFooter(boolean hasfooter) {
        this.hasfooter = hasfooter;
    }
}
