/*
 * Callbacks reporting how a service connection ended: connected, disconnected, or failed with an
 * error code.
 */
package com.qihoo360.accounts.sso.cli;

public interface IQihooAmListener {

	/**
	 * 回调接口，服务连接成功时调用
	 */
	void onServiceConnected();
	
	/**
	 * 回调接口，服务断开时调用
	 */
    void onServiceDisconnected();
    
    /**
     * 回调接口，服务出错时调用
     * @param errorCode
     */
    void onServiceError(int errorCode);
}
