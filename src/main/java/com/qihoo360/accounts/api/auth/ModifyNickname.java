/*
 * Changes the account nickname through an asynchronous POST that sends the Q and T tokens together
 * with the new name, and reports the result to an IRequestListener on the thread of the Looper
 * given at construction. request runs the local checks first and posts any failure straight to
 * LocalHandler. Otherwise the request callbacks turn the server reply or the transport error into
 * a success or failure message for the handler.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterModifyNickname;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

public class ModifyNickname {

	private static final String TAG = "ACCOUNT.ModifyNickname";
	
	private final static int MSG_REQUEST_SUCCESS = 0;
	private final static int MSG_REQUEST_FAIL = 1;
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final LocalHandler mHandler;
	private final IRequestListener mListener;

	public ModifyNickname(Context context, ClientAuthKey authKey, Looper looper, IRequestListener listener) {
		mContext = context;
		mAuthKey = authKey;
		mHandler = new LocalHandler(looper);
		mListener = listener;
	}

	/**
	 * Expects a non-null newNick, which is trimmed before use, so a name made only of spaces fails
	 * as empty with 10002/20015; q and t are passed on without checks. The checks run in order:
	 * network, then empty name, then the certificate time window.
	 */
	public final void request(String q, String t, String newNick) {

	    newNick = newNick.trim();

		boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
		if (!connect) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001,
                    20100).sendToTarget();
		} else if (TextUtils.isEmpty(newNick)) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20015).sendToTarget();
		} else if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "Out of cert's valid time!");
            }

            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20012).sendToTarget();
		} else {

			UserCenterModifyNickname reg = new UserCenterModifyNickname(mContext, mAuthKey, q, t, newNick);

			AsyncStringPostRequestWrapper request = new AsyncStringPostRequestWrapper(
					mContext, reg) {

				@Override
				protected void dataArrival(String data) {
				    if (BuildEnv.LOGD_ENABLED) {
				        Log.d(TAG, "modify nickname, response data=" + data);
				    }
				    
				    GeneralInfo result = new GeneralInfo();

					// Success needs both a parsable reply and errno 0; a parse failure falls
					// through with whatever errno and errmsg the unparsed GeneralInfo holds,
					// reported with arg1 10000.
					if (result.from(data) && result.errno == 0) {
						mHandler.obtainMessage(MSG_REQUEST_SUCCESS, result).sendToTarget();
					} else {
						int errno = 0;
						String errmsg = null;
						if (result != null) {
							errno = result.errno;
						} 
						if (result != null && !TextUtils.isEmpty(result.errmsg)) {
							errmsg = result.errmsg;
						}
						mHandler.obtainMessage(MSG_REQUEST_FAIL,
								10000,
								errno, errmsg).sendToTarget();
					}
				}

				@Override
				public void exceptionCaught(int exceptionCode) {
					if (BuildEnv.LOGE_ENABLED) {
						Log.e(TAG, "register fail, code=" + exceptionCode);
					}
					mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001, exceptionCode, null).sendToTarget();
				}
			};

			request.execute();
		}
	}
	
	private class LocalHandler extends Handler {
		LocalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The GeneralInfo sent with success is not passed on; the listener only learns that
			// the change went through.
			case MSG_REQUEST_SUCCESS:
				mListener.onRequestSuccess();
				break;
			case MSG_REQUEST_FAIL:
				String errMsg = null;
                // Only server failures can carry a String; network, exception and local-check
                // failures leave errMsg null.
                if (msg.obj != null && msg.obj instanceof String) {
                    errMsg = (String) msg.obj;
                }
				mListener.onRequestError(msg.arg1, msg.arg2, errMsg);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

}
