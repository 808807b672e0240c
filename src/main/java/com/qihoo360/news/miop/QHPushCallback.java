package com.qihoo360.news.miop;

import com.qihoo360.news.message.MessageData;

import java.util.List;

/** 推送回调接口*/
public interface QHPushCallback {
	/** 连接中断回调*/
	public void connectionLost(Throwable cause);
	/** 消息到达回调*/
	public void messageArrived(String userId, List<MessageData> messageDatas);
}
