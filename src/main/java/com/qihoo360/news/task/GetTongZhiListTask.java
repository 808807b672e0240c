/*
 * Reads a page of stored News rows for one channel from the local database, then asks the server
 * for current counters in one request listing their u values joined by commas. Replies are matched
 * to rows by position and accepted only when the reply url equals the row's u. Matching rows get
 * nid, digg, bury, dingType and comment count updated both in memory and in the database. The list
 * read from the database is returned in every case, so the listener still gets the stored rows
 * when the server gives nothing usable.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsInfo;
import com.qihoo360.news.model.Result;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

public class GetTongZhiListTask extends BaseTask<Void, Void, List<News>> {
    
    /**
     * Channel identifier values kept as constants next to the task that reads channels.
     */
    public static final String CHANNEL_ID_SHARE = "share";
    
    public static final String CHANNEL_ID_TONGZHI = "tongzhi";
    
    private int start;
    
    private int len;
    
    private long orderMaxValue = 0;
    
    private String channelID;
    
    private OnNetRequestListener<List<News>> onNetRequestListener;
    
    private Context context;
    
    /**
     * Loads stored news of a channel and refreshes their counters from the server.
     *
     * @param start first row to read
     * @param len number of rows to read
     * @param orderMaxValue upper bound of the time order
     * @param onNetRequestListener
     * @param channelID channel to read
     */
    public GetTongZhiListTask(Context context,int start, int len, 
            long orderMaxValue, OnNetRequestListener<List<News>> onNetRequestListener, String channelID) {
        super();
        this.context = context;
        this.start = start;
        this.len = len;
        this.orderMaxValue = orderMaxValue;
        this.onNetRequestListener = onNetRequestListener;
        this.channelID = channelID;
    }
    
    @Override
    protected List<News> doInBackground(Void... params) {
        List<News> list = null;
        NewsDao<News> dao = new NewsDao<News>(context);
        // The query uses the channel, the start/len window and orderMaxValue on the "timeOder"
        // column; when it returns null, the server call is skipped and null is returned.
        list = dao.query(News.class, channelID, start, len, "timeOder", orderMaxValue, -1L); 
        int size;
        StringBuilder us = new StringBuilder();
        if (list != null) {
            size = list.size();
            String u;
            for (int i = 0; i < size; i++) {
                u = list.get(i).getU();
                us.append(u);
                // Commas go only between items: u values a, b and c produce "a,b,c".
                if (i < size - 1)
                    us.append(",");
            }
            // An empty list still reaches this call, with an empty id string.
            URI uri = UriUtil.getNewListInfo(context, us.toString(), false, true);
            String result = HttpUtil.doGetRequest(uri);
            Gson gson = new Gson();
            Type type = new TypeToken<Result<List<NewsInfo>>>() {
            }.getType();
            Result<List<NewsInfo>> result_news = null;
            // Malformed JSON is treated like no answer, leaving the rows exactly as read from the
            // database.
            try {
                result_news = gson.fromJson(result, type);
            } catch (JsonParseException e) {
                result_news = null;
            }
            if (result_news != null && result_news.getStatus() == 0) {
                List<NewsInfo> list_info = result_news.getData();
                if (list_info != null && list_info.size() > 0) {
                    News news;
                    size = list_info.size();
                    NewsInfo info;
                    // the server answers in request order; only matching urls are updated
                    for (int i = 0; i < size && i < list.size(); i++) {
                        info = list_info.get(i);
                        news = list.get(i);
                        u = info.getUrl();
                        if (u != null && u.equals(news.getU())) {
                            news.setNid(info.getNid());
                            news.setDigg(info.getDigg());
                            news.setBury(info.getBury());
                            news.setDingType(info.getDingType());
                            news.setCmt_cnt(info.getCmt_cnt());
                            // The update is given the u and channelID column names with this row's
                            // values, so the stored row is located by url together with its
                            // channel.
                            String[] columeNames = new String[] {"u",
                                    "channelID"};
                            String[] columeValues = new String[] {u, news.getChannelID()};
                            dao = new NewsDao<News>(context);
                            dao.update(news, columeNames, columeValues);
                        }
                    }
                }
            }
        }
        
        return list;
    }
    
    @Override
    protected void onPostExecute(List<News> result) {
        super.onPostExecute(result);
        if (onNetRequestListener != null) {
            onNetRequestListener.onNetRequest(result);
        }
    }
    
}
