/*
 * Fetches a captcha image asynchronously and delivers it to an ICaptchaListener on the thread of
 * the Looper passed in. getCaptcha posts a UserCenterCaptcha request through
 * AsyncBytesPostRequestWrapper and asks it to keep the "sc" response header. On success the image
 * bytes and that header go into a CaptchaData; on failure the error code is passed along. Both
 * outcomes travel as messages to LocalHandler, which calls the listener.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterCaptcha;
import com.qihoo360.accounts.api.http.p.AsyncBytesPostRequestWrapper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;

public class Captcha  {

    private static final String TAG = "ACCOUNT.Captcha";

    public Captcha(Context context, ClientAuthKey authKey, Looper looper, ICaptchaListener listener) {
    	mContext = context;
    	mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }
	
    public final void getCaptcha() {
        UserCenterCaptcha httpHelper = new UserCenterCaptcha(mContext, mAuthKey);
        ArrayList<String> keys = new ArrayList<String>();
        // Names the response header to keep; dataArrival reads it back from getResponseHeaders().
        keys.add("sc");
        AsyncBytesPostRequestWrapper request = new AsyncBytesPostRequestWrapper(mContext, null, httpHelper, keys) {
			
			@Override
			public void exceptionCaught(int e) {
				if (BuildEnv.LOGE_ENABLED) {
	                Log.e(TAG, "get captcha fail, code=" + e);
	            }
				
				// arg1 carries 10000 and arg2 carries the wrapper's error code; the handler passes
				// only arg2 to the listener.
				mHandler.obtainMessage(MSG_CAPTCHA_FAIL, 10000, e).sendToTarget();
			}
			
			@Override
			protected void dataArrival(byte[] data) {
				if (BuildEnv.LOGD_ENABLED) {
	                Log.d(TAG, "get captcha ok, bytes=" + data.length);
	            }
				
				if (BuildEnv.LOGD_ENABLED) {
	            	Log.d(TAG, "get captcha ok, headers=" + getResponseHeaders());
	            }
				CaptchaData info = new CaptchaData();
				info.bytes = data;
				// The header value is cast to String so it can be paired with the image bytes in
				// one CaptchaData.
				info.sc = (String) getResponseHeaders().get("sc");
	            mHandler.obtainMessage(MSG_CAPTCHA_SUCCESS, info).sendToTarget();
			}
		};
		request.execute();
	}
    
    private final Context mContext;
    private final ClientAuthKey mAuthKey;

    private final static int MSG_CAPTCHA_SUCCESS = 0;
	private final static int MSG_CAPTCHA_FAIL = 1;
	private final LocalHandler mHandler;
	private final ICaptchaListener mListener;
    
	/**
	 * Posting through this handler moves the listener calls onto the thread of the Looper given to
	 * the constructor.
	 */
	private class LocalHandler extends Handler {
		LocalHandler(Looper looper) {
			
			super(looper);
			
		}

		@Override
		public void handleMessage(Message msg) {
			// Other message codes are not handled here and go only to the base handleMessage.
			switch(msg.what) {
			case MSG_CAPTCHA_SUCCESS:
				mListener.onCaptchaSuccess((CaptchaData) msg.obj);
				break;
			case MSG_CAPTCHA_FAIL:
				mListener.onCaptchaError(msg.arg2);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
