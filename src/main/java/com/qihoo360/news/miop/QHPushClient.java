/*
 * Drives a push session over a MiopClient: connect() opens it, and asynStartLoop then receives
 * messages on a new thread. Heartbeats, which carry no data, are only acked; real data goes to the
 * caller's callback and is then acked. mRunTimes acts as a generation counter: stopPushService and
 * disconnnect bump it, so a running loop stops at its next check. An exception in the loop clears
 * mIsWorking and reports through connectionLost.
 */
package com.qihoo360.news.miop;

import com.qihoo360.news.message.Message;
import com.qihoo360.news.message.MessageData;

import java.util.List;

/** 推送接口类*/
public class QHPushClient implements QHPushCallback{
	private static final boolean DEBUG = false;
	private static final String TAG = QHPushClient.class.getSimpleName();
	//用户标示
	private String mUserId;
	//心跳包发送间隔
	private int mKeepaliveTimeout;

	private MiopClient mMiopClient;
	private Thread mMessageLoopThread;
	private Boolean mIsWorking;
	private int mRunTimes;
	
	/** 构造函数*/
	public QHPushClient(String userId, int keepaliveTimeout) {
		mUserId = userId;
		mIsWorking = false;
		mRunTimes = 0;
		mKeepaliveTimeout = keepaliveTimeout;
		mMiopClient = new MiopClient(mUserId, mKeepaliveTimeout);
	}
	
	/** 连接到服务器
	 * @throws Exception */
	public void connect() throws Exception {
		mIsWorking = true;
		try {
			mMiopClient.connect();
		} catch(Exception e) {
			// Resets the flag so that isWorking reports false after a failed connect, then
			// rethrows to the caller.
			mIsWorking = false;
			throw e;
		}
	}
	
	/** 启动消息循环*/
	public void asynStartLoop(final QHPushCallback mPushCallback){
		mMessageLoopThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Captures the generation at start. A later stop increments mRunTimes, so the
				// while test fails on its next check.
				int currentRunTime=mRunTimes;
				try{
					while(currentRunTime==mRunTimes){
						//收取消息
						Message message = mMiopClient.receiveMessage();
						
						List<MessageData> messageDataList=message.getMessageDatas();
						//仅有消息头没有消息内容则为心跳
						if(messageDataList.isEmpty()){
							mMiopClient.sendAckMessage();
							continue;
						}
						mPushCallback.messageArrived(mUserId, messageDataList);
						//回应服务器收信成功
						mMiopClient.sendAckMessage();
					}
				} catch (Exception e) {
					// Any exception from receiving, acking or the callback ends this loop for good
					// and is passed on to connectionLost.
					mIsWorking=false;
					mPushCallback.connectionLost(e);
				}
			}
		});
		mMessageLoopThread.start();
	}
	/** 停止消息循环*/
	public void stopPushService(){
		mRunTimes++;
		mMiopClient.close();
		mIsWorking = false;
	}
	/** 推送是否正在工作*/
	public Boolean isWorking(){
		return mIsWorking;
	}
	/** 消息到达回调*/
	@Override
	public void messageArrived(String userId, List<MessageData> messageDatasList) {
		for(MessageData md:messageDatasList){
		}
	}
	/** 连接中断回调*/
	@Override
	public void connectionLost(Throwable cause) {
	}
	/** 断开连接*/
	public void disconnnect() {
		mRunTimes++;
		mMiopClient.close();
		mIsWorking = false;
	}
}
