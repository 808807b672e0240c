/*
 * Runs on its own thread and caches the detail of each news item that is not cached yet, one item
 * after another. Items with a real wurl are skipped, and a failure on one item is printed before
 * moving to the next. Nothing is reported back to the caller.
 */
package com.qihoo360.news.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.net.URI;
import java.util.List;

/**
 * @Description 手动缓存新闻详情\图集详情\热点图集详情 离线数据管理类
 */
public class NewsDetailOffLineDownloadTask extends Thread {
    private Context context;
    private List<News> news_list;
    private long startTime;

    public NewsDetailOffLineDownloadTask(Context context, List<News> news_list) {
        this.context = context;
        this.news_list = news_list;
    }

    @Override
    public void run() {

        super.run();
        if (news_list!=null) {
            for (News news : news_list) {
                if(news!=null) {
                    try {
                        // Items already cached are skipped, so running this again over the same
                        // list fetches only what is missing.
                        if (!BaseUtil.isNewsExist(context, news.getU())) {
                            String wUrl = news.getWurl();
                            boolean isStrangerNews = false;
                            // A wurl that is empty or the literal string "null" counts as absent.
                            // Any other value leaves result null, so nothing is saved for that
                            // item.
                            if (!TextUtils.isEmpty(wUrl) && !"null".equals(wUrl)) {
                                isStrangerNews = true;
                            }
                            String result = null;
                            if (!isStrangerNews) {
                                boolean isAtlas = false;
                                if ("1".equals(news.getMuti_img())) {
                                    isAtlas = true;
                                }
                                URI uri = UriUtil.getNewsDetailUri(context, news.getM(), news.getU(), isAtlas);
                                // With no URI for this item, the loop moves on to the next one.
                                if (uri == null) {
                                    continue;
                                }
                                startTime = System.currentTimeMillis();
                                result = HttpUtil.doGetRequest(uri);
                                LogUtil.debugLog("NewsDetailOffLineDownloadTask", uri.toURL().toString(), startTime, System.currentTimeMillis());
                            }
                            // Any non-empty response is saved. There is no errno check here,
                            // unlike downNewsDetail in ManualOffLineManager.
                            if (!TextUtils.isEmpty(result)) {
                                BaseUtil.saveNewsResult(context, news.getU(), result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
