/*
 * Listens for two account broadcasts from the moment of construction and forwards them to an
 * IQihooAmMonitorListener. The receiver is registered on the given Context in the constructor and
 * stays registered until close is called, so every instance needs a matching close.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

/**
 * The monitor interface used to watch the {@link QihooAccountManager} operations and
 * accounts updating.
 * 
 * @see QihooAccountManager
 * @see IQihooAmMonitorListener
 *
 */
public class QihooAmMonitor {
	
	private static final String TAG = "ACCOUNT.QihooAmMonitor";
	
	private final Context mContext;
	private final IQihooAmMonitorListener mListener;
	private final LocalReceiver mReceiver;
	
	public QihooAmMonitor(Context context, IQihooAmMonitorListener listener) {
		mContext = context;
		mListener = listener;
		mReceiver = new LocalReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        intentFilter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
        mContext.registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * 停止监听
	 */
	public final void close() {
		// A second close, or a close on a Context that no longer holds the receiver, makes
		// unregisterReceiver throw; the exception is only logged.
		try {
			mContext.unregisterReceiver(mReceiver);
		}
		catch (Exception ex) {
			if ( BuildEnv.LOGE_ENABLED ) {
				Log.e(TAG, "[close]unregisterReceiver exception:" + ex.toString());
			}
		}
	}
	
	private class LocalReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( BuildEnv.LOGD_ENABLED ) {
                Log.d(TAG, "onReceive: intent=" + intent);
            }
            
            if ( "com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action) ) {
                // Missing extras read as 0, so a broadcast without them reaches the listener with
                // reason 0 and account 0.
                int reason = intent.getIntExtra("reason", 0);
                int account = intent.getIntExtra("key_accounts_changed_account", 0);
                // A null listener is allowed; broadcasts are then received and logged but dropped.
                if ( mListener != null ) {
                    mListener.onAccountsChanged(reason, account);
                }
            }
            else if ( "com.qihoo360.accounts.action.OPERATION_CANCELED".equals(action) ) {
                // The request serial number gets the same default: an absent extra is passed on as
                // 0L.
                long requestSN = intent.getLongExtra("request_sn", 0L);
                if ( mListener != null ) {
                    mListener.onOperationCanceled(requestSN);
                }
            }
        }
    }
}
