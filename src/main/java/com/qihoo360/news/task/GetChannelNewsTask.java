/*
 * Loads a page of news for one channel, records the refresh time and carries each item's read
 * state over from the list already shown. The URI is built from the channel id, length, position
 * id and the optional c_t value, and the JSON array is parsed into News objects. After a normal
 * run, if auto-offline on Wi-Fi is on and the network is not mobile, a copy of the list goes to an
 * offline download task before the listener is called. currentList is only read, to match items by
 * URL.
 */
package com.qihoo360.news.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取某个频道数据
 * 
 */
public class GetChannelNewsTask extends BaseTask<Void, Void, List<News>> {
    private Context context;
    private int len;
    private String posID;
    private String channelId;
    /**
     * Stays null when the first constructor is used and is then passed to the URI builder as null.
     */
    private String c_t;
    private List<News> currentList;
    private UriUtil.OnNetRequestListener<List<News>> onNetRequestListener;
    
    public GetChannelNewsTask(Context context,int len,String channelId,String posID,List<News> currentList,
            UriUtil.OnNetRequestListener<List<News>> onNetRequestListener) {
        this.context = context;
        this.len = len;
        this.posID = posID;
        this.channelId = channelId;
        this.currentList = currentList;
        this.onNetRequestListener = onNetRequestListener;
    }
    public GetChannelNewsTask(Context context,int len,String channelId,String posID,String c_t,List<News> currentList,
            UriUtil.OnNetRequestListener<List<News>> onNetRequestListener) {
        this.context = context;
        this.len = len;
        this.posID = posID;
        this.channelId = channelId;
        this.currentList = currentList;
        this.c_t= c_t;
        this.onNetRequestListener = onNetRequestListener;
    }
    @Override
    protected List<News> doInBackground(Void... params) {
       
        try {
            URI uri = UriUtil.getYoulikeUri(context, channelId, len, posID,c_t,false);
            String result = HttpUtil.doGetRequest(uri);
            Gson gson = new Gson();
            Type type = new TypeToken<List<News>>() {

            }.getType();
            long currentTimeMillis =System.currentTimeMillis();
            // The refresh time is saved as soon as the request returns and before parsing, so it
            // is updated even when the reply cannot be parsed.
            SharePreferenceUtil.saveRefreshTime(context, currentTimeMillis,channelId);
            List<News> result2 =   gson.fromJson(result, type);
            //拷贝阅读状态
            if(result2!= null){
                // With n new items and m current ones this makes n×m URL comparisons.
                for(News news : result2){
                    copeyNewsState(news);
                }
            }
            return result2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<News> result) {
        super.onPostExecute(result);
      boolean isAutoOfflineWithWify = SharePreferenceUtil.isAutoOfflineWithWify(context);
      boolean isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
      //不是移动网络则自动下载离线数据
      //自动离线
      if(result!= null&&isAutoOfflineWithWify&&!isNetTypeMobile){
          // The offline task gets its own list object, so later changes to result's list by the
          // listener do not alter what it downloads.
          ArrayList<News> newses = new ArrayList<News>();
          newses.addAll(result);
        NewsDetailOffLineDownloadTask newsDetailOffLineDownloadTask = new NewsDetailOffLineDownloadTask(context,newses);
        newsDetailOffLineDownloadTask.start();
      }
        // The listener is called after the offline task has started, for null and non-null results
        // alike.
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(null);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(List<News> result) {
        super.onCancelled(result);
        if (this.onNetRequestListener != null) {
            // This cancel hook passes the result on, while the no-argument hook passes null.
            this.onNetRequestListener.onNetRequest(result);
        }

    }
    
    
    //复制阅读状态
    private void copeyNewsState(News news){
        if(news!= null&&currentList!= null&&currentList.size()>0){
            for(News cNews:currentList){
                String u = news.getU();
                String u2 = cNews.getU();
                if(u!= null&&u.equals(u2)){
                    news.setReadType(cNews.getReadType());
                }
            }
        }
    }
 
}
