/*
 * Gives no-op implementations of both remote response callbacks, so a caller can pass an instance
 * directly or override only onResult or onError.
 */
package com.qihoo360.accounts.sso.cli;

import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo360.accounts.IQihooAmResponse;

/**
 * sso 请求回调接口
 */
public class QihooAmResponse extends IQihooAmResponse.Stub {
	
	@Override
	public void onResult(Bundle result) throws RemoteException {
	    
	}
	
	@Override
	public void onError(int errorCode, int uri, String errorMsg) throws RemoteException {
	    
	}
}
