/*
 * Loads a ranking list for the given type, converts its RankNews items to News, and reports the
 * result to a listener, falling back to a locally cached copy. On a status 0 response with a
 * non-empty list, each item takes the read state of the matching item in currentList. The
 * converted Result is then cached under "rank" plus the type, along with a refresh time. Otherwise
 * the cached JSON for that key is parsed and returned. Any exception returns null.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.RankNews;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class GetRankTask extends BaseTask<Void, Void, Result<List<News>>> {

    private Context context;
    private int type;
    private List<News> currentList;
    private OnNetRequestListener<Result<List<News>>> onNetRequestListener;

    public GetRankTask(Context context, int type, List<News> currentList,
            OnNetRequestListener<Result<List<News>>> onNetRequestListener) {
        this.context = context;
        this.type = type;
        this.currentList = currentList;
        this.onNetRequestListener = onNetRequestListener;
    }

    @Override
    protected Result<List<News>> doInBackground(Void... params) {
        Result<List<News>> data = null;
        try {

            Gson gson = new Gson();
            // The cache key joins the prefix and the number; for example, type 2 gives "rank2".
            // That key names both the JSON entry and its refresh time.
            String rank_tag = "rank" + this.type;

            URI uri = UriUtil.getRankUri(context, this.type);
            String result = HttpUtil.doGetRequest(uri);

            // This local named type shadows the field, which is why the field is read as this.type
            // above.
            Type type = new TypeToken<Result<List<RankNews>>>() {
            }.getType();
            Result<List<RankNews>> r = gson.fromJson(result, type);

            if (r != null && r.getStatus() == 0) {
                List<RankNews> list = r.getData();

                if (list != null && list.size() > 0) {
                    data = new Result<List<News>>();
                    data.setStatus(r.getStatus());
                    data.setMsg(r.getMsg());
                    ArrayList<News> nList = new ArrayList<News>();
                    data.setData(nList);

                    for (RankNews rn : list) {
                        News news = rn.toNews();

                        copeyNewsState(news);

                        nList.add(news);
                    }

                    // 保存到rank本地缓存
                    SharePreferenceUtil.saveJson(context, rank_tag,
                            gson.toJson(data));
                    // 保存该tag数据刷新时间
                    long currTime = System.currentTimeMillis();
                    SharePreferenceUtil.saveRefreshTime(context, currTime,
                            rank_tag);

                    return data;
                }
            }

            // 走到此说明网络访问失败或者结果为空 应该取缓存
            String json = SharePreferenceUtil.getJson(context, rank_tag);
            // This fallback is reached when the response is null, has a non-zero status or holds
            // an empty list. An exception thrown earlier skips the fallback and ends in null.
            Type type4 = new TypeToken<Result<List<News>>>() {
            }.getType();
            data = gson.fromJson(json, type4);

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    protected void onPostExecute(Result<List<News>> result) {
        super.onPostExecute(result);
        if (this.onNetRequestListener != null) {
            this.onNetRequestListener.onNetRequest(result);
        }
    }

    private void copeyNewsState(News r) {
        // Items are matched by u. Every match overwrites readType, so with duplicate u values in
        // currentList the last one wins, and an item with a null u keeps its own state.
        if (r != null && currentList != null && currentList.size() > 0) {
            for (News c : currentList) {
                String u = r.getU();
                String cu = c.getU();
                // 把新闻状态从当前集合中复制给最新数据
                if (u != null && u.equals(cu)) {
                    r.setReadType(c.getReadType());
                }
            }
        }
    }
}
