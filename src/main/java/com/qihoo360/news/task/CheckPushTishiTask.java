/*
 * Checks in the background whether the newest stored tongzhi item, the first row ordered by
 * timeOder, is still unread, and passes the answer to the listener. The answer is true only when
 * that row exists and its readType is 0. Every other case gives false.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.qihoo360.news.db.NewsDao;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.News;

import java.util.List;

public class CheckPushTishiTask extends BaseTask<Void,Void,Boolean> {
	private UriUtil.OnNetRequestListener<Boolean> onNetRequestListener;
	private Context context;

	public CheckPushTishiTask(Context context, UriUtil.OnNetRequestListener<Boolean> onNetRequestListener){
		this.context=context;
		this.onNetRequestListener=onNetRequestListener;
	}
	@Override
	protected Boolean doInBackground(Void... params) {

			NewsDao<News> newsNewsDao=new NewsDao<News>(context);
			List<News> newsList=newsNewsDao.query(News.class,"tongzhi",0,1,"timeOder");
			if(newsList!=null&&newsList.size()>0){
				News news=newsList.get(0);
				if(news!=null){
					int readType=news.getReadType();
					if(readType==0){
						return true;
					}
				}
			}
		return false;
		}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if(onNetRequestListener!=null){
			onNetRequestListener.onNetRequest(aBoolean);
		}
	}

}
