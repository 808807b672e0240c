/*
 * Shows a paged list of notification items, ten per request, with this activity as the callback
 * for GetTongZhiListTask. onNetRequest appends each page to the adapter and decides whether more
 * pages exist. When scrolling stops on the last row, onScrollStateChanged asks for the next page,
 * keyed on the time of the last loaded item.
 */
package com.qihoo360.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.TongZhiListAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.imageUtils.ImageLoad;
import com.qihoo360.news.model.News;
import com.qihoo360.news.task.GetTongZhiListTask;

import java.util.List;

/**
 * 消息通知列表
 *
 */
public class TongZhiListActivity extends BaseActivity implements UriUtil.OnNetRequestListener<List<News>>,
        AbsListView.OnScrollListener, View.OnClickListener {
    private ListView tongzhi_lv;
    private TongZhiListAdapter adapter;
    /**
     * True while another page may exist and no page request is pending.
     */
    private boolean isMoreAble = true;
    private View no_data;
    private View loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongzhi_list_activity);
        no_data = findViewById(R.id.no_data);
        findViewById(R.id.back_btn).setOnClickListener(this);
        loading_view = findViewById(R.id.loading_view);
        tongzhi_lv = (ListView) findViewById(R.id.tongzhi_lv);
        tongzhi_lv.setOnScrollListener(this);
        adapter = new TongZhiListAdapter(this, null);
        tongzhi_lv.setAdapter(adapter);
        // The first page passes -1L where later pages pass the last loaded item's time.
        new GetTongZhiListTask(getApplicationContext(), 0, 10, -1L, this, "tongzhi").exe();
    }

    @Override
    public void onNetRequest(List<News> result) {
        if(loading_view.getVisibility() == View.VISIBLE){
            loading_view.setVisibility(View.GONE);
        }
        if (result != null && result.size() > 0) {
            // A page shorter than the ten requested is taken as the last one: 7 items turns paging
            // and the footer off, while exactly 10 keeps both on.
            if (result.size() < 10) {
                isMoreAble = false;
                adapter.setHasFooter(false);
            } else {
                isMoreAble = true;
                adapter.setHasFooter(true);
            }
            adapter.addDate(result);
            adapter.notifyDataSetChanged();
        }else{
            adapter.setHasFooter(false);
            adapter.notifyDataSetChanged();
        }
        // Counted after appending, so the empty view shows only while nothing has been loaded at
        // all.
        final int count =adapter.getCount();
        if(count == 0){
            no_data.setVisibility(View.VISIBLE);
        }else{
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastPostition = view.getLastVisiblePosition();
        int count = view.getCount();
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Dragging marks image loading as scrolling and idle clears it again; a fling
                // leaves the flag as it was.
                ImageLoad.getInstence().setScrolling(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // isMoreAble is cleared before the request so further idle events at the bottom
                // send no duplicate requests until onNetRequest answers.
                if (lastPostition == count - 1 && isMoreAble) {
                    isMoreAble = false;
                    getMoreNews();
                }
                ImageLoad.getInstence().setScrolling(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                break;
        }
    }

    private void getMoreNews() {
        final long orderMaxValue = adapter.getLastItemTime();
        new GetTongZhiListTask(getApplicationContext(), 0, 10, orderMaxValue, this, "tongzhi").exe();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back_btn){
            finish();
        }
    }
}
