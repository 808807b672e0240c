/*
 * Does process-wide setup. It keeps a static reference to itself for getInstance, initializes the
 * SSO controller and the crash handler, registers a receiver for screen-on broadcasts, and turns
 * off the Weibo SDK's logging.
 */
package com.qihoo360.news.activity;

import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.news.utils.CrashHandler;
import com.sina.weibo.sdk.utils.LogUtil;

public class Application extends android.app.Application {

	private static Application minstance = null;

	public CrashHandler crashHandler = null;

	private ScreenBroadcastReceiver screenReceiver;

	public Application() {
		super();
		// Set in the constructor, so getInstance returns this object as soon as the framework
		// creates it, even before onCreate runs.
		minstance = this;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		initSSO();
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		IntentFilter bootCompletedFilter = new IntentFilter();
        bootCompletedFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenReceiver = new ScreenBroadcastReceiver();
		registerReceiver(screenReceiver, bootCompletedFilter);

		// 关闭新浪微博SDK日志
		LogUtil.disableLog();
	}

	@Override
	public void onTerminate() {
		// Unregisters only when onCreate got far enough to create the receiver.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		super.onTerminate();
	}

	public static synchronized Application getInstance() {
		return minstance;

	}

	private void initSSO() {
		QihooServiceController.initSSO("SSO_CLIENT_ID", "SSO_SIGN_KEY", "SSO_CRYPT_KEY");
	}

}
