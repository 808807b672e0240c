/*
 * Runs on its own thread, going through the given channels in order. For each channel it fetches a
 * news list, gives each item a made-up, falling timestamp and downloads its detail, then stores
 * the list. Four channel ids store the list as preferences JSON; all other channels go through
 * NewsDao. Progress goes back through a Handler made with no Looper argument, so it is bound to
 * the thread that built this object. run() posts codes 0 to 3, and the handler updates the
 * counters and calls the OffLineListener. Stopping is cooperative: interrupt(true) sets a flag
 * that run() checks, and the run then ends with code 3 instead of 2.
 */
package com.qihoo360.news.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsDetail;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.LogUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

/**
 * @Description 手动离线数据管理类
 */
public class ManualOffLineManager extends Thread {
    /**
     * Set through interrupt(boolean) from outside. run() reads it before each channel, before and
     * after each item, and after a list is parsed.
     */
    private boolean isInterrupt;
    private OffLineListener offLineListener;
    private ArrayList<Channel> dChannels;
    private Context context;
    /**
     * Set only in handler case 0, as channel count × 20. It is passed unchanged to onFinish and
     * onInterrupt.
     */
    private int maxSum;
    /**
     * Total count of details saved successfully across all channels. It only grows, in handler
     * case 1.
     */
    private int progressSum;
    /**
     * The worker thread writes these three fields in run(). The handler reads them to build the
     * "loaded/total" text for the channel now being loaded.
     */
    private String currentId;
    private int currentProgress;
    private int currentMax = 20;
    private long startTime;

    public ManualOffLineManager(Context context, ArrayList<Channel> dChannels, OffLineListener listener) {
        this.context = context;
        this.dChannels = dChannels;
        this.offLineListener = listener;
        // Starts at the first channel, so the text for message 0 names it. An empty list gives "",
        // and run() then posts 0 and then 2 at once.
        this.currentId = dChannels.size() > 0 ? dChannels.get(0).getId() : "";
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (offLineListener != null) {
                int what = msg.what;
                // The name is looked up when the message is handled, so it follows whatever
                // currentId run() has set by then.
                String text = BaseUtil.getChannelNameFromID(dChannels, context, currentId);
                switch (what) {
                    case 0:// 准备状态
                        String str = "正在加载" + text + currentProgress + "/" + currentMax;
                        if (dChannels != null) {
                            // This assumes 20 items per channel. For example, 3 channels give 60,
                            // even if a channel later returns fewer items. currentMax changes only
                            // the text, not this total.
                            maxSum = dChannels.size() * 20;
                        }
                        offLineListener.setMaxProgress(str, maxSum);
                        break;
                    case 1:// 下载中
                        // Each code 1 stands for one detail saved, so both the overall count and
                        // the per-channel count go up by one.
                        progressSum++;
                        currentProgress++;
                        String str1 = "正在加载" + text + currentProgress + "/" + currentMax;
                        offLineListener.onProgressListener(str1, progressSum);
                        break;
                    case 2:// 下载结束
                        if (offLineListener != null) {
                            offLineListener.onFinish(maxSum, progressSum);
                        }
                        break;
                    case 3:// 中断停止
                        if (offLineListener != null) {
                            offLineListener.onInterrupt(maxSum, progressSum);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void run() {
        super.run();
        // Code 0 is posted before any download, so the listener gets the maximum before any
        // progress.
        handler.sendEmptyMessage(0);
        for (Channel channel : dChannels) {
            if (isInterrupt) {
                handler.sendEmptyMessage(3);
                return;
            }
            int channelType = channel.getType();
            String channelId = channel.getId();
            currentId = channelId;
            URI uri;
            try {
                // These are reset for every channel. currentMax is replaced by the real item count
                // once the list is parsed.
                currentProgress = 0;
                currentMax = 20;
                uri = UriUtil.getYoulikeUri(context, channelId, currentMax, null, 0, 0, true);
                if ("img".equals(channelId) || "local".equals(channelId) || "funny".equals(channelId) || "lishi".equals(channelId)) {
                    uri = UriUtil.getYoulikeUri(context, channelId, currentMax, null, false);
                }
                if (channelType == 2) {
                    uri = UriUtil.getYoulikeUri(context, channelId, 20, null, "" + channelType, false);
                }
                startTime = System.currentTimeMillis();
                String result = HttpUtil.doGetRequest(uri);
                LogUtil.debugLog("ManualOffLineManager", uri.toURL().toString(), startTime, System.currentTimeMillis());
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<News>>() {
                }.getType();
                // The response is read as a JSON array of News. A null or empty result skips the
                // channel: nothing is stored, no progress is posted and its refresh time stays as
                // it was.
                ArrayList<News> news_list1 = gson.fromJson(result, type);
                if (news_list1 != null && news_list1.size() > 0) {
                    if (!isInterrupt) {
                        currentMax = news_list1.size();
                        long finalTime = SharePreferenceUtil.getRefreshTime(context, channelId);
                        long currentTime = System.currentTimeMillis();
                        // The time since this channel's last refresh, capped at one hour
                        // (3,600,000 ms). It sets how far apart the fake timestamps may spread.
                        long deltaTime = currentTime - finalTime;
                        if (deltaTime > 1000 * 60 * 60) {
                            deltaTime = 1000 * 60 * 60;
                        }
                        long p = currentTime;

                        ArrayList<News> news_list = new ArrayList<News>();
                        for (News news : news_list1) {
                            if (isInterrupt) {
                                handler.sendEmptyMessage(3);
                                return;
                            }
                            if (news != null) {
                                // Each item gets the previous time minus a random share of
                                // deltaTime/10 minus 1000 ms, so the times strictly fall. With the
                                // one-hour cap, each step subtracts between 1,000 and 361,000 ms.
                                double random = Math.random();
                                random = deltaTime * random / 10;
                                p = (long) (p - random - 1000);
                                String time = BaseUtil.formatToFormatTime(p);
                                news.setTimeOder(p);
                                news.setP(time);
                                news.setChannelID(channelId);
                                String tag = news.getTag();
                                // Items tagged "vedio" are left out of the stored list. Their
                                // detail is still downloaded and still counts toward progress.
                                if (!"vedio".equals(tag)) {//不保存视频新闻
                                    news_list.add(news);
                                }
                                news.setChannelID(channelId);
                                // Progress moves on only when the detail is cached or saved. Items
                                // that fail are not counted, so progressSum can end below maxSum.
                                boolean isSuc = downNewsDetail(news);
                                if (isSuc) {
                                    handler.sendEmptyMessage(1);
                                }
                                if (isInterrupt) {
                                    handler.sendEmptyMessage(3);
                                    return;
                                }
                            }
                        }
                        // The storage choice must use the same four ids as the URI choice above.
                        if ("img".equals(channelId) || "local".equals(channelId) || "funny".equals(channelId) || "lishi".equals(channelId)) {
                            String json = gson.toJson(news_list);
                            SharePreferenceUtil.saveChannelNewsJson(context, json, channelId);
                        } else {
                            NewsDao<News> dao = new NewsDao<News>(context);
                            dao.insertList(news_list);
                        }
                        // Saves the time taken before the items were processed. The next run works
                        // out its deltaTime from this value.
                        SharePreferenceUtil.saveRefreshTime(context, currentTime, channelId);
                    } else {
                        handler.sendEmptyMessage(3);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when every channel was handled without the flag being seen.
        handler.sendEmptyMessage(2);
    }

    /**
     * Returns true if the detail is already cached or if it is fetched with errno 0 and saved. It
     * returns false if no URI can be built, errno is non-zero, or anything throws; a null parse
     * result also ends in the catch block.
     */
    private boolean downNewsDetail(News news) {
        boolean flag = false;
        try {
            String newsStringResult = BaseUtil.getNewsStringResult(context, news.getU());
            if (!TextUtils.isEmpty(newsStringResult)) {
                flag = true;
            } else {
                boolean isAtlas = false;
                // A muti_img value of "1" asks for the atlas form of the detail URI.
                if ("1".equals(news.getMuti_img())) {
                    isAtlas = true;
                }
                URI uri = UriUtil.getNewsDetailUri(context, news.getM(), news.getU(), isAtlas);
                if (uri == null) {
                    return flag;
                }
                String result = HttpUtil.doGetRequest(uri);
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseBean<NewsDetail>>() {
                }.getType();
                ResponseBean<NewsDetail> bean = gson.fromJson(result, type);
                if (bean.getErrno() == 0) {
                    flag = BaseUtil.saveNewsResult(context, news.getU(), result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * This is a separate method from Thread.interrupt(): it only sets the flag. A request already
     * in progress finishes before run() sees the flag and posts code 3.
     */
    public void interrupt(boolean b) {
        this.isInterrupt = b;
    }

    /**
     * The callbacks run on the handler's thread. onFinish and onInterrupt each get the planned
     * total and the count actually saved.
     */
    public interface OffLineListener {
        void onInterrupt(int maxSum, int progressSum);

        void onFinish(int maxSum, int progressSum);

        void onProgressListener(String text, int progress);

        void setMaxProgress(String text, int maxProgress);
    }
}
