/*
 * Shows a crash screen holding the text passed in the "crashInfo" extra. "Send" uploads that text
 * with `SendCrashLogTask` and closes the screen, ignoring the upload result. "Cancel" and the Back
 * key both close the screen and kill the app's process.
 */
package com.qihoo360.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.task.SendCrashLogTask;

public class CrashReportActivity extends Activity implements OnClickListener {

	private String mCrashInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crash);

		mCrashInfo = getIntent().getStringExtra("crashInfo");
		findViewById(R.id.btn_send_crash).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case R.id.btn_send_crash:
			// A null or empty crash text skips the upload, but the screen still closes.
			if (!TextUtils.isEmpty(mCrashInfo)) {
				new SendCrashLogTask(this, mCrashInfo,onNetRequestListener).exe();
			}
			finish();
			break;

		}
	}
	/**
	 * The upload result is received but not acted on.
	 */
	private UriUtil.OnNetRequestListener<Result<String>> onNetRequestListener = new UriUtil.OnNetRequestListener<Result<String>>() {

		@Override
		public void onNetRequest(Result<String> res) {
			
			
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is caught on key-down and consumed by returning true, so it kills the process
		// instead of only closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
