/*
 * Fetches the server's channel list and merges it into the two locally cached lists, the checked
 * channels and the unchecked ones. Server entries with op "del" are removed from both lists. Then
 * entries with op "add" are inserted into the checked list, unless either list already holds a
 * net-added channel with that id. Both lists are written back under dChannels and uChannels. A
 * null or empty server list, or any exception, leaves the cache as it was.
 */
package com.qihoo360.news.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.httpUtils.HttpUtil;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取服务端频道列表
 */
public class CheckChannelTask extends BaseTask<Void,Void,List<Channel>> {
		private Context context;

		public CheckChannelTask(Context context){
			this.context=context;
		}

		@Override
		protected List<Channel> doInBackground(Void... params) {

			try{
				URI uri= UriUtil.getChannelListUri(context);
				String response= HttpUtil.doGetRequest(uri);
				Gson gson=new Gson();
				Type type=new TypeToken<List<Channel>>(){}.getType();
				// A response that does not parse throws here and is caught below, so nothing is
				// saved.
				List<Channel> netChannels=(List<Channel>)gson.fromJson(response,type);

				//栏目比较联网后更新本地缓存
				if(netChannels!=null&& netChannels.size()!=0){
					List<Channel> checkChannels=BaseUtil.getCheckedChannels(context);
					ArrayList<Channel> uChannels=BaseUtil.getUnCheckedChannels(context);
					// Deletions run on both lists before checkAdd, so its presence checks see the
					// pruned lists.
					checkDel(netChannels, checkChannels); //联网检查
					checkDel(netChannels,uChannels); //联网检查
					checkAdd(netChannels,checkChannels,uChannels); //联网检查
					String cJson;
					// Each list is saved only if it was loaded non-null; a list that was null
					// stays unsaved.
					if(checkChannels!=null){
						cJson=gson.toJson(checkChannels);
						SharePreferenceUtil.saveJson(context,"dChannels",cJson);
					}
					if(uChannels!=null){
						String unJson=gson.toJson(uChannels);
					    SharePreferenceUtil.saveJson(context,"uChannels",unJson);
					}

				}

			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}



		/**
		 * 检查server删除的cId
		 */
		private void checkDel(List<Channel> netChannels,List<Channel> checkChannels){
			// A local channel matches when its non-null id equals a server id whose op is del;
			// null ids never match. Matches are collected first and removed after the loops,
			// because removing from checkChannels while iterating it would throw
			// ConcurrentModificationException.
			if(checkChannels!=null){
				List<Channel> delChannels=new ArrayList<Channel>();
				for(Channel channel:checkChannels){
					for(Channel c:netChannels){
						String cId=channel.getId();
						String scId=c.getId();
						if(cId!=null&&cId.equals(scId)){
							String op=c.getOp();
							if("del".equals(op)){
								delChannels.add(channel);
							}
						}
					}
				}
				for(Channel channel:delChannels){
					checkChannels.remove(channel);
				}
			}
		}

		/**
		 * 检查server添加的cId
		 */
		private void checkAdd(List<Channel> netChannels,List<Channel> checkChannels,List<Channel> unChannels){
			// Only local channels already marked netOp count as present. A local channel with the
			// same id but netOp false does not block the insert.
			for(Channel c:netChannels){
				String op=c.getOp();
				if("add".equals(op)){
					boolean netOp=false;
					if(checkChannels!=null){
						for(Channel channel:checkChannels){
							if(channel.isNetOp()){
								String cId=c.getId();
								String scId=channel.getId();
								if(cId!=null&&cId.equals(scId)){
									netOp=true;
								}
							}
						}
					}
					if(unChannels!=null){
						for(Channel channel:unChannels){
							if(channel.isNetOp()){
								String cId=c.getId();
								String scId=channel.getId();
								if(cId!=null&&cId.equals(scId)){
									netOp=true;
								}
							}
						}
					}
					// When checkChannels is null, nothing is added even if no match was found.
					if(!netOp&&checkChannels!=null){
						// The server position is used as an index when it fits. With 5 checked
						// channels, position 2 inserts at index 2, while position 5 or more
						// appends. Setting netOp true makes a later run treat the channel as
						// already added.
						int position=c.getPosition();
						c.setNetOp(true);
						if(checkChannels.size()>position){
							checkChannels.add(position,c);
						}else{
							checkChannels.add(c);
						}
					}
				}
			}
		}



		@Override
		protected void onPostExecute(List<Channel> host) {
			super.onPostExecute(host);
		}
	}
