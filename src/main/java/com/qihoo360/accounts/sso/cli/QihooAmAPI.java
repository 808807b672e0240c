/*
 * Offers blocking one-shot account calls. Each method builds a LocalAm, which creates a
 * QihooAccountManager with itself as the listener. It then waits until a service callback arrives
 * or the wait time runs out, and runs one operation only if the connect callback came. The manager
 * is closed in finally. The shared wait time is the only static state.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;

public class QihooAmAPI {
	
	private static final String TAG = "ACCOUNT.QihooAmAPI";
	
	/**
	 * Wait limit in milliseconds for every later call in the process. Zero or a negative value
	 * makes waitReady return at once unless a callback has already arrived.
	 */
	private static int mWaitTime = 30 * 1000;
	
	public static final void setWaitTime(int time) {
		mWaitTime = time;
	}
	
	public static final QihooAccount[] getAccounts(Context context, 
			String from, String signKey, String cryptKey) {
		// Stays null when the service did not connect in time, or reported an error or a
		// disconnect first.
		QihooAccount[] accounts = null;
		
		LocalAm localAm = new LocalAm(context, from, signKey, cryptKey);
		try {
			localAm.waitReady();
			
			if( localAm.isSuccess() ) {
				accounts = localAm.getAm().getAccounts();
			}
		}
		finally {
			localAm.getAm().close();
		}
		
		return accounts;
	}
	
	public static final boolean removeAccount(Context context, 
			String from, String signKey, String cryptKey, QihooAccount account) {
		boolean rc = false;
		
		LocalAm localAm = new LocalAm(context, from, signKey, cryptKey);
		try {
			localAm.waitReady();
			
			if( localAm.isSuccess() ) {
				localAm.getAm().removeAccount(account);
				// True only means the service connected and the call returned; the outcome of the
				// removal itself is not checked.
				rc = true;
			}
		}
		finally {
			localAm.getAm().close();
		}
		
		return rc;
	}
	
	public static final boolean attachAccount(Context context, 
			String from, String signKey, String cryptKey, QihooAccount account) {
		boolean rc = false;
		
		LocalAm localAm = new LocalAm(context, from, signKey, cryptKey);
		try {
			localAm.waitReady();
			
			if( localAm.isSuccess() ) {
				localAm.getAm().attachAccount(account);
				rc = true;
			}
		}
		finally {
			localAm.getAm().close();
		}
		
		return rc;
	}
	
	public static final boolean detachAccount(Context context, 
			String from, String signKey, String cryptKey, QihooAccount account) {
		boolean rc = false;
		
		LocalAm localAm = new LocalAm(context, from, signKey, cryptKey);
		try {
			localAm.waitReady();
			
			if( localAm.isSuccess() ) {
				localAm.getAm().detachAccount(account);
				rc = true;
			}
		}
		finally {
			localAm.getAm().close();
		}
		
		return rc;
	}
	
	private static class LocalAm implements IQihooAmListener {

		private final QihooAccountManager mAm;
		private boolean mDone;
		private boolean mSuccess;
		
		LocalAm(Context context, 
				String from, String signKey, String cryptKey) {
			
			mAm = new QihooAccountManager(
				context, this, context.getMainLooper(), from, signKey, cryptKey);
		}
		
		void waitReady() {
			synchronized ( this ) {
				// The deadline is fixed once, so wakeups from notifyAll or interrupts never extend
				// the total: with 30000 ms and an interrupt after 12000 ms, the next wait is about
				// 18000 ms.
				long deadline = System.currentTimeMillis() + mWaitTime;
				while (!mDone) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					try {
						this.wait(left);
					}
					catch ( InterruptedException ex ) {
						// Interruption is logged and the wait resumes rather than ending early.
						if (BuildEnv.LOGE_ENABLED) {
							Log.e(TAG, ex.getMessage(), ex);
						}
					}
				}
			}
		}
		
		boolean isSuccess() {
			return mSuccess;
		}
		
		QihooAccountManager getAm() {
			return mAm;
		}
		
		@Override
		public void onServiceError(int errorCode) {
			if ( BuildEnv.LOGD_ENABLED ) {
				Log.d(TAG, "svc error: " + errorCode);
			}
			mDone = true;
			
			synchronized ( this ) {
				this.notifyAll();
			}
		}
		
		@Override
		public void onServiceDisconnected() {
			if ( BuildEnv.LOGD_ENABLED ) {
				Log.d(TAG, "svc disconnected");
			}
			mDone = true;
			
			synchronized ( this ) {
				this.notifyAll();
			}
		}
		
		@Override
		public void onServiceConnected() {
			if ( BuildEnv.LOGD_ENABLED ) {
				Log.d(TAG, "svc connected");
			}
			// mSuccess is set before notifyAll, so the waiting thread sees it once it leaves
			// waitReady. The error and disconnect callbacks leave it false.
			mDone = true;
			mSuccess = true;
			
			synchronized ( this ) {
				this.notifyAll();
			}
		}
	}
}
