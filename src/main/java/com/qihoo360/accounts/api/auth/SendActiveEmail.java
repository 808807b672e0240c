/*
 * Sends a request for an account activation email and reports the result to a listener on a chosen
 * Looper. request() first checks, in order, that the network is available, that the trimmed
 * account name is non-empty and that the device clock is within the certificate's valid time. The
 * first check that fails posts one failure message and nothing is sent. When all checks pass, it
 * posts the request asynchronously. The response or exception is turned into a message for
 * LocalHandler, which calls the listener on that looper's thread.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterSendActiveEmail;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Map;

/**
 * 发送激活邮件
 */
public class SendActiveEmail {
    private static final String TAG = "ACCOUNT.SendActiveEmail";

    private final Context mContext;

    private final ClientAuthKey mAuthKey;

    private final LocalHandler mHandler;

    private final ISendActiveEmailListener mListener;

    private static final int MSG_REQUEST_SUCCESS = 0;

    private static final int MSG_REQUEST_FAIL = 1;

    /**
     * Bound to the looper given to the constructor, so listener callbacks run on that looper's
     * thread whichever thread produced the message.
     */
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_SUCCESS: {
                    mListener.onSendActiveEmail();
                }
                    break;
                case MSG_REQUEST_FAIL: {
                    String errmsg = null;
                    // Only a String obj is used as the error message; failures posted without an
                    // obj reach the listener with a null message, while arg1 and arg2 pass through
                    // unchanged.
                    if (msg.obj != null && msg.obj instanceof String) {
                        errmsg = (String) msg.obj;
                    }
                    mListener.onSendActiveEmailError(msg.arg1, msg.arg2, errmsg);
                }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public SendActiveEmail(Context context, ClientAuthKey authkey, Looper loop,
            ISendActiveEmailListener listener) {
        mContext = context;
        mAuthKey = authkey;
        mHandler = new LocalHandler(loop);
        mListener = listener;
    }

    public final void request(String u, String jumpUrl) {
        // u must be non-null because it is trimmed before any check, and the trimmed value is both
        // the one checked for emptiness and the one sent.
        u = u.trim();

        /*
         * 检测网络
         */
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10001,
                    20100).sendToTarget();
        }
        /*
         * 判断用户名是否为空
         */
        else if (TextUtils.isEmpty(u)) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20015).sendToTarget();
        }
        /*
         * 检测证书有效期
         */
        else if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "Out of cert's valid time!");
            }
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20012).sendToTarget();
        } else {
            UserCenterSendActiveEmail mHttpHelper = new UserCenterSendActiveEmail(mContext,
                    mAuthKey, u, "", jumpUrl);
            AsyncStringPostRequestWrapper sendEmailWrapper = new AsyncStringPostRequestWrapper(
                    mContext, mHttpHelper) {
                @Override
                protected void dataArrival(String data) {
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "send active email, response data=" + data);
                    }
                    GeneralInfo rspInfo = new GeneralInfo();
                    // Success needs both a parsable response and errno 0; the response cookies
                    // travel as the message obj.
                    if (rspInfo.from(data) && rspInfo.errno == 0) {
                        Map<String, String> cookisMap = getCookie();
                        mHandler.obtainMessage(MSG_REQUEST_SUCCESS, cookisMap).sendToTarget();
                    } else {
                        // A response that fails to parse also lands here, so the errno passed on
                        // is whatever the parse left in rspInfo, and an empty server errmsg
                        // becomes null.
                        int errno = 0;
                        if (rspInfo != null) {
                            errno = rspInfo.errno;
                        }
                        String errmsg = null;
                        if (rspInfo != null && !TextUtils.isEmpty(rspInfo.errmsg)) {
                            errmsg = rspInfo.errmsg;
                        }
                        mHandler.obtainMessage(MSG_REQUEST_FAIL,
                                10000, errno, errmsg)
                                .sendToTarget();
                    }
                }

                @Override
                public void exceptionCaught(int ex) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "send active email fail, code=" + ex);
                    }
                    // The request's exception code becomes arg2, and obj is null, so the listener
                    // receives a null message.
                    mHandler.obtainMessage(MSG_REQUEST_FAIL,
                            10001, ex, null).sendToTarget();

                }
            };
            // 发送请求
            sendEmailWrapper.execute();
        }
    }

}
