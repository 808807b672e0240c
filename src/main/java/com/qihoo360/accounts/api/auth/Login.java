/*
 * Logs a user in by sending credentials to the user center on a new background thread, and reports
 * the outcome through an ILoginListener on the thread of the Looper given at construction. login
 * runs the local checks on the caller's thread and posts failures straight to LocalHandler; only
 * when all of them pass does it start a thread that calls doLogin. doLogin makes a blocking POST,
 * parses the reply into a LoginInfo, takes the Q and T tokens from cookies or from the reply body,
 * and hands a complete result to handleLoginResult. Every outcome, including exceptions thrown by
 * the request, ends as one message to LocalHandler.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.CaptchaInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterLogin;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.auth.p.model.LoginInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.SyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class Login {

    private static final String TAG = "ACCOUNT.Login";

    private static final int MSG_LOGIN_SUCCESS = 0;
    private static final int MSG_LOGIN_FAIL = 1;
    private static final int MSG_LOGIN_EMAIL_NOT_ACTIVED = 13;
    private static final int MSG_LOGIN_NEED_CAPTCHA = 11;
    private static final int MSG_LOGIN_WRONG_CAPTCHA = 12;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final ILoginListener mListener;

    public Login(Context context, ClientAuthKey authKey, Looper looper, ILoginListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
        // Checked after the assignments, so a null listener fails construction with
        // NullPointerException instead of failing later inside the handler.
        if (mListener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * Shorthand for login with ignoreCaptcha false and headType "s".
     */
    public final void login(final String u, final String p, final String sc, final String uc) {
        login(u, p, sc, uc, false, "s");
    }

    /**
     * Expects a non-null u, which is trimmed before any check. The checks run in this order and
     * only the first failure is posted: no network gives 10001/20100, an empty user, p or headType
     * gives 10002/20015, uc without sc gives 20016/0, and a time outside the certificate window
     * gives 10002/20012.
     */
    public final void login(final String u, final String p, final String sc, final String uc, final boolean ignoreCaptcha, final String headType) {
        final String user = u.trim();

        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10001, 20100).sendToTarget();
        } else if (TextUtils.isEmpty(user) || TextUtils.isEmpty(p) || TextUtils.isEmpty(headType)) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20015).sendToTarget();
        } else if ((sc == null || "".equals(sc)) && !(uc == null || uc.equals(""))) {
            mHandler.obtainMessage(MSG_LOGIN_FAIL, 20016, 0).sendToTarget();
        } else if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[login]Out of cert's valid time!");
            }

            if (mListener != null) {
                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10002, 20012).sendToTarget();
            }
        } else {
            // The blocking request runs on a fresh thread for each call, so login returns at once
            // and results arrive only through mHandler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        doLogin(user, p, sc, uc, ignoreCaptcha, headType);
                    } catch (Throwable e) {
                        if (BuildEnv.LOGE_ENABLED) {
                            Log.e(TAG, "exception", e);
                        }

                        if (e instanceof HttpRequestException) {
                            HttpRequestException hre = (HttpRequestException) e;
                            int errno = hre.getErrorCode();
                            Throwable cause = hre.getCause();
                            if (cause instanceof SSLException) {
                                mHandler.obtainMessage(MSG_LOGIN_FAIL, 10001,
                                        20017, cause.getMessage())
                                        .sendToTarget();
                            } else {
                                mHandler.obtainMessage(MSG_LOGIN_FAIL,
                                        10001, errno,
                                        cause != null ? cause.getMessage() : null)
                                        .sendToTarget();
                            }
                        } else {
                            // catch some unexpected errors
                            mHandler.obtainMessage(MSG_LOGIN_FAIL,
                                    10001,
                                    20106, e.getMessage()).sendToTarget();
                        }
                    }
                }
            }).start();
        }
    }

    // sync request
    private void doLogin(final String username, final String secret,
                         final String sc, final String uc, final boolean ignoreCaptcha, final String headType)
            throws IOException, HttpRequestException {
        // The captcha goes into the request only when sc and uc are both non-empty; login has
        // already rejected uc without sc.
        CaptchaInfo captcha = null;
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            captcha = new CaptchaInfo(sc, uc);
        }

        IHttpPostHelper helper = new UserCenterLogin(mContext, mAuthKey, captcha, username,
                secret, ignoreCaptcha, headType);

        SyncStringPostRequestWrapper wrapper = new SyncStringPostRequestWrapper(
                mContext, helper);

        // Blocks the worker thread until the reply arrives; I/O and HTTP errors propagate to the
        // catch in login.
        String centerData = wrapper.requestString();

        // Check that the response is not empty
        if (TextUtils.isEmpty(centerData)) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "No user center data");
            }
            mHandler.obtainMessage(MSG_LOGIN_FAIL,
                    10002,
                    20001, null)
                    .sendToTarget();
        } else {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "user center: data=" + centerData);
            }

            LoginInfo user = new LoginInfo();

            // An unparsable reply ends the same way as an empty one, with 10002/20001.
            if (!user.from(centerData)) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "can't parse user");
                }
                mHandler.obtainMessage(MSG_LOGIN_FAIL,
                        10002,
                        20001, null)
                        .sendToTarget();
            } else if (user.errno == 5010) {
                // Server errno 5010 and 5011 lead to the need-captcha and wrong-captcha callbacks,
                // which carry no error details.
                mHandler.obtainMessage(MSG_LOGIN_NEED_CAPTCHA)
                        .sendToTarget();
            } else if (user.errno == 5011) {
                mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA)
                        .sendToTarget();
            } else if (user.errno == 20000
                    || user.errno == 20005) {
                // errno 20000 or 20005 maps to MSG_LOGIN_EMAIL_NOT_ACTIVED; errDetail becomes the
                // message object, and LocalHandler casts it to JSONObject to read loginEmail and
                // mailHostUrl.
                mHandler.obtainMessage(MSG_LOGIN_EMAIL_NOT_ACTIVED, user.errDetail)
                        .sendToTarget();
            } else {
                if (user.errno != 0) {
                    // The whole LoginInfo goes along as the message object, so the handler can
                    // pass on its errmsg and errDetail when it is a GeneralInfo.
                    mHandler.obtainMessage(MSG_LOGIN_FAIL,
                            10000,
                            user.errno, user).sendToTarget();
                } else {
                    if (user.user == null) {
                        if (BuildEnv.LOGE_ENABLED) {
                            Log.e(TAG, "no user field");
                        }
                        mHandler.obtainMessage(
                                MSG_LOGIN_FAIL,
                                10002,
                                20001,
                                null).sendToTarget();
                    } else {
                        if (BuildEnv.LOGD_ENABLED) {
                            Log.d(TAG, "user center: qid=" + user.user.qid);
                        }

                        // Stored in the cookies field, which only doLogin writes, on the worker
                        // thread.
                        cookies = wrapper.getCookie();
                        if (cookies == null) {
                            if (BuildEnv.LOGE_ENABLED) {
                                Log.e(TAG, "cookies is empty");
                            }
                            mHandler.obtainMessage(
                                    MSG_LOGIN_FAIL,
                                    10002,
                                    20002,
                                    null).sendToTarget();
                        } else {

                            if (BuildEnv.LOGD_ENABLED) {
                                Log.d(TAG,
                                        "user center: cookie="
                                                + cookies.toString());
                            }

                            // cookies is known to be non-null here, so a missing Q or T key simply
                            // becomes an empty string.
                            String q = (cookies != null && cookies
                                    .containsKey("Q")) ? cookies.get("Q") : "";
                            String t = (cookies != null && cookies
                                    .containsKey("T")) ? cookies.get("T") : "";

                            if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                                if (BuildEnv.LOGE_ENABLED) {
                                    Log.e(TAG, "cookies: no Q or T: q=" + q
                                            + ", t=" + t);
                                }

                                // Both tokens are replaced from the reply body together, even when
                                // only one cookie was missing; e.g. a Q cookie with no T cookie
                                // leaves q and t both taken from user.user.
                                q = user.user.q;
                                t = user.user.t;
                                if (TextUtils.isEmpty(q)
                                        || TextUtils.isEmpty(t)) {
                                    if (BuildEnv.LOGE_ENABLED) {
                                        Log.e(TAG, "user object no Q or T: q="
                                                + q + ", t=" + t);
                                    }
                                    mHandler.obtainMessage(
                                            MSG_LOGIN_FAIL,
                                            10002,
                                            20002,
                                            null).sendToTarget();
                                    // Returning here skips handleLoginResult, so no success
                                    // message follows this failure.
                                    return;
                                }
                            }

                            // Writing the chosen tokens back into user.user lets handleLoginResult
                            // read every field from one object.
                            user.user.q = q;
                            user.user.t = t;
                            handleLoginResult(username, user);
                        }
                    }
                }
            }
        }
    }

    private Map<String, String> cookies;

    /**
     * Copies the parsed user fields into a UserTokenInfo and posts it as success. Expects
     * user.user and its secmobile to be non-null, since their fields are read without checks. Any
     * non-zero headFlag sets mAvatorFlag, e.g. 1 gives true.
     */
    private final void handleLoginResult(final String username, final LoginInfo user) {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "LOGIN OK: user=" + username);
        }

        UserTokenInfo userTokenInfo = new UserTokenInfo();

        userTokenInfo.u = username;
        userTokenInfo.qid = user.user.qid;
        userTokenInfo.mUsername = user.user.username;
        userTokenInfo.mLoginEmail = user.user.loginemail;
        userTokenInfo.q = user.user.q;
        userTokenInfo.t = user.user.t;
        userTokenInfo.mNickname = user.user.nickname;
        userTokenInfo.mAvatorFlag = user.user.headFlag != 0;
        userTokenInfo.mAvatorUrl = user.user.headPic;

        userTokenInfo.mSecPhoneZone = user.user.secmobile.zone;
        userTokenInfo.mSecPhoneNumber = user.user.secmobile.number;
        userTokenInfo.mSecEmail = user.user.secemail;
        userTokenInfo.orgInfo = user.user.orgInfo;

        mHandler.obtainMessage(MSG_LOGIN_SUCCESS, userTokenInfo).sendToTarget();
    }

    /**
     * Callback handler for {@code login()}
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS: // login successfully
                    mListener.onLoginSuccess((UserTokenInfo) msg.obj);
                    break;
                case MSG_LOGIN_FAIL: // login failed
                    // A LoginInfo from a server failure takes the first branch when it is a
                    // GeneralInfo; local and network failures post a String or null, which reaches
                    // the listener with a null detail.
                    if (msg.obj instanceof GeneralInfo) {
                        GeneralInfo generalInfo = (GeneralInfo) msg.obj;
                        mListener.onLoginError(msg.arg1, msg.arg2, generalInfo.errmsg, generalInfo.errDetail);
                    } else {
                        mListener.onLoginError(msg.arg1, msg.arg2, (String) msg.obj, null);
                    }
                    break;
                case MSG_LOGIN_EMAIL_NOT_ACTIVED: // email not actived
                    // A null errDetail is replaced by an empty JSONObject, so both values come out
                    // as the empty-string default of optString.
                    JSONObject jo = msg.obj != null ? (JSONObject) msg.obj : new JSONObject();
                    mListener.onLoginNeedEmailActive(jo.optString("loginEmail"), jo.optString("mailHostUrl"));
                    break;
                case MSG_LOGIN_NEED_CAPTCHA:
                    // ILoginListener's captcha callbacks carry the register-style names and are
                    // called without arguments.
                    mListener.onRegNeedCaptcha();
                    break;
                case MSG_LOGIN_WRONG_CAPTCHA:
                    mListener.onRegWrongCaptcha();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
