/*
 * Registers an account by email address and password through an asynchronous POST, then reports
 * the outcome to an IRegisterListener on the thread of the Looper given at construction. register
 * and registerNeedActiveEmail both build their request through getUserCenterRegister. That method
 * runs the local checks and, when one fails, posts a failure message itself and returns null, so
 * no request is sent. The response callbacks parse the server reply and turn it into a message
 * code with arg1/arg2 error numbers for LocalHandler, which is the only place listener methods are
 * called. registerNeedActiveEmail needs a listener that also implements IEmailRegisterListener.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.CaptchaInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.auth.p.model.EmailActiveRegisterInfo;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.Map;

public class EmailRegister {

	private static final String TAG = "ACCOUNT.EmailRegister";
	
	/**
	 * Values of Message.what; each one maps to exactly one listener call in LocalHandler.
	 */
	private final static int MSG_REGISTER_SUCCESS = 0;
	private final static int MSG_REGISTER_FAIL = 1;
	private final static int MSG_REGISTER_NEED_ACTIVE_EMAIL = 2;
	private final static int MSG_REGISTER_NEED_CAPTCHA = 11;
    private final static int MSG_LOGIN_WRONG_CAPTCHA = 12;
	
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	/**
	 * Bound to the Looper passed in, so every listener callback runs on that Looper's thread,
	 * whichever thread the request finishes on.
	 */
	private final LocalHandler mHandler;
	private IRegisterListener mListener;

	public EmailRegister(Context context, ClientAuthKey authKey,
			Looper looper, IRegisterListener listener) {
		mContext = context;
		mAuthKey = authKey;
		mHandler = new LocalHandler(looper);
		mListener = listener;
	}

	/**
	 * Expects a non-null mailName, since it is trimmed before any check; the captcha is sent only
	 * when both captchaValue and captchaKey are non-empty. On success the listener gets a
	 * UserTokenInfo built from the reply and its Q and T cookies.
	 */
	public final void register(String mailName, String password, String captchaValue,
			String captchaKey) {
		final String user = mailName.trim();
		
        // A null result means a failure message has already been posted, so nothing more is done
        // here.
        UserCenterRegister reg = getUserCenterRegister(user, password, captchaValue, captchaKey, false);

        if (reg != null) {
			AsyncStringPostRequestWrapper request = new AsyncStringPostRequestWrapper(
					mContext, reg) {

				@Override
				protected void dataArrival(String data) {
					if (BuildEnv.LOGD_ENABLED) {
						Log.d(TAG, "register ok, data=" + data);
					}

					RegisterInfo regInfo = new RegisterInfo();
					// errno 0 alone is not enough: the reply must also set Q and T cookies and
					// carry a non-empty qid, or the register is reported as failure 10002/20002.
					if (regInfo.from(data) && regInfo.errno == 0) {
						Map<String, String> cookies = getCookie();
						if (BuildEnv.LOGD_ENABLED) {
							Log.d(TAG, "user center: cookie=" + (cookies == null ? "null" : cookies.toString()));
						}

						// A missing cookie map or key becomes an empty string, which the emptiness
						// check below treats the same as an absent cookie.
						String q = (cookies != null && cookies.containsKey("Q")) ? cookies
								.get("Q") : "";
						String t = (cookies != null && cookies.containsKey("T")) ? cookies
								.get("T") : "";

						if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
							mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20002)
									.sendToTarget();
						} else {
							if (regInfo.data != null
									&& !TextUtils.isEmpty(regInfo.data.qid)) {
								String qid = regInfo.data.qid;

								UserTokenInfo userTokenInfo = new UserTokenInfo();
								// u keeps the trimmed address that was typed, while mUsername and
								// mLoginEmail come from the server reply.
								userTokenInfo.u = user;
								userTokenInfo.mUsername = regInfo.data.username;
								userTokenInfo.mLoginEmail = regInfo.data.loginemail;
								userTokenInfo.qid = qid;
								userTokenInfo.q = q;
								userTokenInfo.t = t;
								userTokenInfo.mNickname = regInfo.data.nickname;
								// Any non-zero headFlag becomes true, e.g. 2 gives true and 0
								// gives false.
								userTokenInfo.mAvatorFlag = regInfo.data.headFlag != 0;
								userTokenInfo.mAvatorUrl = regInfo.data.headPic;
								userTokenInfo.orgInfo = regInfo.data.orgInfo;
								mHandler.obtainMessage(MSG_REGISTER_SUCCESS, userTokenInfo)
										.sendToTarget();
							} else {
								mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20002)
										.sendToTarget();
							}
						}
					} else {

						// Also reached when the reply cannot be parsed; then errno and errmsg are
						// whatever the unparsed RegisterInfo holds. Server errno 5010 maps to the
						// need-captcha message and 5011 to the wrong-captcha one; any other errno
						// is a failure with arg1 10000 and arg2 the server errno.
						if (user != null && regInfo.errno == 5010) {
							mHandler.obtainMessage(MSG_REGISTER_NEED_CAPTCHA)
									.sendToTarget();
						} else if (user != null && regInfo.errno == 5011) {
							mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA, 10000, regInfo.errno,
                                    regInfo.errmsg).sendToTarget();
						} else {
							int errno = 0;
							// errmsg defaults to an empty string here, unlike the null object
							// posted for network and exception failures.
							String errmsg = "";
							if (user != null) {
								errno = regInfo.errno;
							}
							if (user != null && !TextUtils.isEmpty(regInfo.errmsg)) {
								errmsg = regInfo.errmsg;
							}
							mHandler.obtainMessage(MSG_REGISTER_FAIL, 10000,
									errno, errmsg)
									.sendToTarget();
						}
					}
				}

				@Override
				public void exceptionCaught(int exceptionCode) {
					if (BuildEnv.LOGE_ENABLED) {
						Log.e(TAG, "register fail, code=" + exceptionCode);
					}
					// arg1 10001 is the same group used for the offline case in
					// getUserCenterRegister, with the wrapper's exception code in arg2.
					mHandler.obtainMessage(MSG_REGISTER_FAIL, 10001,
							exceptionCode, null).sendToTarget();
				}
			};

			request.execute();
		}
	}

    /**
     * Same flow as register, but setEmail is told to require email activation, and success carries
     * only the mail host URL from the reply to IEmailRegisterListener.onRegSuccess instead of a
     * token.
     */
    public final void registerNeedActiveEmail(String mailName, String password, String captchaValue,
                            String captchaKey) {
        final String user = mailName.trim();

        UserCenterRegister reg = getUserCenterRegister(user, password, captchaValue, captchaKey, true);

        if (reg != null) {
            AsyncStringPostRequestWrapper request = new AsyncStringPostRequestWrapper(
                    mContext, reg) {

                @Override
                protected void dataArrival(String data) {
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "register ok, data=" + data);
                    }

                    EmailActiveRegisterInfo regInfo = new EmailActiveRegisterInfo();
                    // No cookie or qid check here: a zero errno is success even if mailHostUrl is
                    // null, which the handler then passes on as null.
                    if (regInfo.from(data) && regInfo.errno == 0) {
                        String emailHost = regInfo.mailHostUrl;
                        mHandler.obtainMessage(MSG_REGISTER_NEED_ACTIVE_EMAIL, emailHost)
                                    .sendToTarget();
                    } else {

                        if (user != null && regInfo.errno == 5010) {
                            mHandler.obtainMessage(MSG_REGISTER_NEED_CAPTCHA)
                                    .sendToTarget();
                        } else if (user != null && regInfo.errno == 5011) {
                            mHandler.obtainMessage(MSG_LOGIN_WRONG_CAPTCHA, 10000, regInfo.errno,
                                    regInfo.errmsg).sendToTarget();
                        } else {
                            int errno = 0;
                            String errmsg = "";
                            if (user != null) {
                                errno = regInfo.errno;
                            }
                            if (user != null && !TextUtils.isEmpty(regInfo.errmsg)) {
                                errmsg = regInfo.errmsg;
                            }
                            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10000,
                                    errno, errmsg)
                                    .sendToTarget();
                        }
                    }
                }

                @Override
                public void exceptionCaught(int exceptionCode) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, "register fail, code=" + exceptionCode);
                    }
                    mHandler.obtainMessage(MSG_REGISTER_FAIL, 10001,
                            exceptionCode, null).sendToTarget();
                }
            };

            request.execute();
        }
    }

    /**
     * Runs the local checks in order, network first, then empty mail name or password, then the
     * certificate time window, and posts only the first failure found; e.g. with no network and an
     * empty password the code is 10001/20100, not 10002/20015. Returns null whenever a failure was
     * posted and a configured UserCenterRegister otherwise.
     */
    private final UserCenterRegister getUserCenterRegister(String mailName, String password, String captchaValue,
                                                           String captchaKey, boolean needActiveEmail) {
        UserCenterRegister reg = null;

        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10001, 20100)
                    .sendToTarget();
        } else if (TextUtils.isEmpty(mailName) || TextUtils.isEmpty(password)) {
            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20015).sendToTarget();
        } else if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[register]Out of cert's valid time!");
            }

            mHandler.obtainMessage(MSG_REGISTER_FAIL, 10002, 20012).sendToTarget();
        } else {
            final String user = mailName.trim();

            CaptchaInfo captcha = null;
            if (!TextUtils.isEmpty(captchaValue) && !TextUtils.isEmpty(captchaKey)) {
                captcha = new CaptchaInfo(captchaKey, captchaValue);
            }

            reg = new UserCenterRegister(mContext, mAuthKey, captcha);
            // needActiveEmail is the only thing that differs between the two public register
            // paths; the last argument is always an empty string here.
            reg.setEmail(user, password, needActiveEmail, "");
        }

        return reg;
    }

	/**
	 * Callback handler for AsyncStringPostRequestWrapper
	 */
	private class LocalHandler extends Handler {
		LocalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper's thread; a what value that matches no case is ignored.
			switch (msg.what) {
			case MSG_REGISTER_SUCCESS: // register successfully
				mListener.onRegSuccess((UserTokenInfo)msg.obj);
				break;
            // Casts mListener to IEmailRegisterListener, so this case requires the constructor to
            // have received such a listener.
            case MSG_REGISTER_NEED_ACTIVE_EMAIL:
                String emailHostUrl = null;
                if (msg.obj != null && msg.obj instanceof String) {
                    emailHostUrl = (String)msg.obj;
                }
                ((IEmailRegisterListener)mListener).onRegSuccess(emailHostUrl);
                break;
			case MSG_REGISTER_FAIL: // register failed
				String errMsg = null;
                // obj is a String only for server failures; network, exception and local-check
                // failures post null, so errMsg stays null.
                if (msg.obj != null && msg.obj instanceof String) {
                    errMsg = (String) msg.obj;
                }
				mListener.onRegError(msg.arg1, msg.arg2, errMsg);
				break;
			case MSG_REGISTER_NEED_CAPTCHA: // need captcha
				mListener.onRegNeedCaptcha();
				break;
            case MSG_LOGIN_WRONG_CAPTCHA: // wrong captcha
                String errorMsg = null;
                if (msg.obj != null && msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                }
                mListener.onRegWrongCaptcha(msg.arg1, msg.arg2, errorMsg);

                break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

}
