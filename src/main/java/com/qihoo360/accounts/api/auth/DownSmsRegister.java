/*
 * Registers a new phone account with a verification code that the server sends by SMS. The
 * three-argument register (reached directly, through requestRegisterSms, or through the
 * two-argument register) checks the network, the input and the certificate time, stores the phone
 * and password in inherited fields, and posts an SMS request through RequestSmsWrapper. When that
 * request succeeds, the wrapper notifies the listener and, unless only the SMS was requested,
 * registers SMSBroadcastReceiver and posts a timeout on the inherited handler. A six-digit code
 * from the expected sender, or a code passed to register(String), leads to RegisterWrapper, which
 * builds a UserTokenInfo from the reply and its cookies. destroy removes any receiver and pending
 * timeout.
 */
package com.qihoo360.accounts.api.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IDownSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterDownSms;
import com.qihoo360.accounts.api.auth.p.UserCenterRegister;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RegisterInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.QihooTextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用下发短信注册新账号
 *
 */
public class DownSmsRegister extends BaseSmsRegister {
	private static final String TAG = "ACCOUNT.DownSmsRegister";
	
	private static final boolean CONFIG_ABORT_BROADCASE = false;

    /**
     * 监听短信的超时时间(ms)
     */
	private static final int LISTENING_TIME_OUT = 30 * 1000;
	
	/**
	 * 下发短信的发送号码
	 */
	private static final String SMS_SENDER = "1069013360";
	
	/**
     * 短信下发的业务类型，注册并绑定是2
     */
	private static final int CONDITION_TYPE_REG_AND_BIND = 2;

    /**
     * 广播接收器-用来接收短信
     */
	private SMSBroadcastReceiver mSMSBroadcastReceiver = null;
	
    /**
     * Receives every outcome. Each callback site checks it for null, so with no listener the
     * results are dropped.
     */
    private IDownSmsRegListener mListener;
    /**
     * 是否只是请求下发短信而不进行监听
     */
    private boolean mRequestSmsOnly = false;
	
	public DownSmsRegister(Context context, ClientAuthKey authkey, IDownSmsRegListener listener) {
		super(context, authkey);
		
		mListener = listener;
	}
	
	/**
	 * The wrappers and the receiver read this field when they fire, so requests already in flight
	 * report to the new listener.
	 */
	public void setRegisterListener(IDownSmsRegListener listener) {
		mListener = listener;
	}
	
	/**
	 * 请求注册短信只进行下发短信的请求
	 */
	public void requestRegisterSms(String phoneNumber, String password) {
		if (DEBUG) {
			Log.d(TAG, "[getRegisterSms]phoneNumber:" + phoneNumber);
		}
		
		register(phoneNumber, password, true);
	}
	
	/**
	 * 直接进行注册的时候调用这个方法注册
	 */
	public void register(String phoneNumber, String password) {
		if (DEBUG) {
			Log.d(TAG, "[register]phoneNumber:" + phoneNumber);
		}
		
		register(phoneNumber, password, false);
	}
	
	/**
	 * 1.初始化时候传递参数
	 * 2.请求下发短信(获取验证码)
     * 2.1.开启广播拦截短信
     * 3.收到短信验证码, 请求网络注册账号
	 */
	public void register(String phoneNumber, String password, boolean requestSmsOnly) {
		if (DEBUG) {
			Log.d(TAG, "[register]phoneNumber:" + phoneNumber);
		}
		
        // 0.网络是否可用
		boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
		if (!connect) {
			if (mListener != null) {
				mListener.onRegError(10002, 20100, null);
			}
			return;
		}
		
        // 1.参数校验
		if (QihooTextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
			if (mListener != null) {
				mListener.onRegError(10002, 20015, null);
			}
			return;
		}
		
        // 2.时间校验
        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (DEBUG) {
                Log.d(TAG, "[register]Out of cert's valid time!");
            }
            if (mListener != null) {
				mListener.onRegError(10002, 20012, null);
			}
            return;
        }
		
        // 3.开启wrapper, 获取验证码
		mPhoneNumber = phoneNumber.trim();
		mPassword = password;
		mRequestSmsOnly = requestSmsOnly;
		// The server's reply continues the flow in RequestSmsWrapper.dataArrival or in
		// exceptionCaught.
		UserCenterDownSms httpHelper = new UserCenterDownSms(mContext, mAuthKey,
		        mPhoneNumber, CONDITION_TYPE_REG_AND_BIND);
        RequestSmsWrapper wrapper = new RequestSmsWrapper(mContext, httpHelper);
        wrapper.execute();
	}
	
	/**
	 * 用验证码进行注册请求
	 */
	public void register(String captcha) {
		if (DEBUG) {
			Log.d(TAG, "[register]captcha:" + captcha);
		}
		
		// Guards against calls made before any three-argument register has stored the credentials.
		// Unlike the other checks, this one throws instead of notifying the listener.
		if (mPhoneNumber == null || mPassword == null) {
            throw new ParameterNotSetException();
        }
		
		boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
		if (!connect) {
			if (mListener != null) {
				mListener.onRegError(10002, 20100, null);
			}
			return;
		}
		
		if (QihooTextUtils.isEmpty(captcha)) {
			if (mListener != null) {
				mListener.onRegError(10002, 20015, null);
			}
			return;
		}

		// Phone, password and code are sent together, and RegisterWrapper handles the server's
		// answer.
		UserCenterRegister uc = new UserCenterRegister(mContext, mAuthKey, null);
		uc.setMobile(mPhoneNumber, mPassword, captcha, null);
		RegisterWrapper wrapper = new RegisterWrapper(mContext, uc);
		wrapper.execute();
	}
	
	/**
	 * A repeated call does nothing more, because the field is nulled after unregistering. Removing
	 * the callback keeps onRegWaitSmsTimtout from firing after teardown.
	 */
	public void destroy() {
		if (mSMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }
		
		mHandler.removeCallbacks(mCheckTimeOutRunnable);
	}
	
	/**
     * 开始拦截短信
     */
	private void startListenSMS() {
	    // 如果是只请求下发短信的话，则不会去注册短信拦截的广播接收器
	    if (mRequestSmsOnly) {
	        if (DEBUG) {
	            Log.d(TAG, "[DownSMSWrapper|startListenSMS]Only request sms, do not need listen sms!");
	        }
	    } else {
            if (DEBUG) {
                Log.d(TAG, "[DownSMSWrapper|startListenSMS]register receiver");
            }
            // A receiver left from an earlier request is unregistered and its timeout cancelled
            // first, so at most one receiver and one timeout are pending.
            if (mSMSBroadcastReceiver != null) {
                mContext.unregisterReceiver(mSMSBroadcastReceiver);
                mHandler.removeCallbacks(mCheckTimeOutRunnable);
            }
            mSMSBroadcastReceiver = new SMSBroadcastReceiver();
            mContext.registerReceiver(mSMSBroadcastReceiver, mSMSBroadcastReceiver.getIntentFilter());
            
            // 启动超时检查
            mHandler.postDelayed(mCheckTimeOutRunnable, LISTENING_TIME_OUT);
	    }
	}
	
	/**
	 * 获得正确的验证码后, 去联网注册新账号
	 */
	private void onCaptchaSMSReceived(String captcha) {
		if (DEBUG) {
			Log.d(TAG, "[onCaptchaSMSReceived]captcha:" + captcha);
		}
		// 1.取消注册SMS Receiver
		if (mSMSBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSMSBroadcastReceiver);
            mSMSBroadcastReceiver = null;
        }
		// Cancelling here means a listener that already got a code never also gets a timeout.
		mHandler.removeCallbacks(mCheckTimeOutRunnable);
		
		// 2.再次发起请求
		register(captcha);
	}
	
	/**
	 * 注册超时时间
	 */
	private final Runnable mCheckTimeOutRunnable = new Runnable() {
	    @Override
	    public void run() {
	        if (DEBUG) {
	            Log.d(TAG, "[mCheckTimeOutRunnable]Timeout, stop listening!");
	        }
	        if (mSMSBroadcastReceiver != null) {
	            mContext.unregisterReceiver(mSMSBroadcastReceiver);
	            mSMSBroadcastReceiver = null;
	        }
	        if (mListener != null) {
	            mListener.onRegWaitSmsTimtout();
	        }
	    }
	};
	
	/**
	 * 用来注册新账号的wrapper
	 *
	 */
	private class RegisterWrapper extends AsyncStringPostRequestWrapper {
		public RegisterWrapper(Context context, IHttpPostHelper httpHelper) {
			super(context, httpHelper);
		}
		
		@Override
		protected void dataArrival(String data) {
			if (DEBUG) {
				Log.d(TAG, "[RegisterWrapper|dataArrival]data:" + data);
			}
			
			RegisterInfo user = new RegisterInfo();
			// A reply that fails to parse or has a nonzero errno ends here. Errno 5010 or 5011
			// asks for the code again; any other errno is passed on with category 10000 and the
			// server message, or an empty string.
			if (!user.from(data) || user.errno != 0) {
			    if ((null != user) && (user.errno == 5010 ||
                        user.errno == 5011)) {
			        // 错误码5010/5011时需要让用户重新输入验证码
			        if (DEBUG) {
	                    Log.d(TAG, "[RegisterWrapper|dataArrival]onRegNeedCaptcha");
	                }
	                if (mListener != null) {
	                    mListener.onRegNeedCaptcha();
	                }
			    } else {
			        int ec = (null != user) ? user.errno : 0;
			        String errmsg = (null != user) && !TextUtils.isEmpty(user.errmsg) ? user.errmsg : "";
			        if (mListener != null) {
			            mListener.onRegError(10000, ec, errmsg);
	                }
	                if (DEBUG) {
	                    Log.d(TAG, "[RegisterWrapper|dataArrival]Error: code:" + ec + " msg:" + errmsg);
	                }
			    }
				return;
			}
			
			// A successful reply without a data object is reported as 10002/20002. The same pair
			// is used below when the cookies or the qid are missing.
			if (user.data == null) {
				if (mListener != null) {
					mListener.onRegError(10002, 20002, null);
				}
				return;
			}
			
			// The profile fields are copied from the reply. u is the trimmed phone stored by
			// register, not a value from the server.
			UserTokenInfo info = new UserTokenInfo();
			info.u = mPhoneNumber;
			info.qid = user.data.qid;
			info.mUsername = user.data.username;
			info.mLoginEmail = user.data.loginemail;
			info.mSecPhoneNumber = user.data.secmobile.number;
			info.mSecPhoneZone = user.data.secmobile.zone;
			info.mNickname = user.data.nickname;
			info.mAvatorFlag = user.data.headFlag != 0;
			info.mAvatorUrl = user.data.headPic;			
			info.orgInfo = user.data.orgInfo;
			
			String q = "";
			String t = "";
			// The Q and T cookies of the HTTP response become the session credentials. Both of
			// them and the qid must be non-empty, or the listener gets an error even though errno
			// was 0.
			Map<String, String> cookies = getCookie();
			if (cookies != null && cookies.containsKey("Q")) {
				q = cookies.get("Q");
			}
			if (cookies != null && cookies.containsKey("T")) {
				t = cookies.get("T");
			}
			if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t) || TextUtils.isEmpty(info.qid)) {
				if (mListener != null) {
					mListener.onRegError(10002, 20002, null);
				}
				return;
			}
			
			info.q = q;
			info.t = t;
			
			if (mListener != null) {
				mListener.onRegSuccess(info);
			}
			if (DEBUG) {
				Log.d(TAG, "[RegisterWrapper|dataArrival]Success, " + info);
			}
		}
		
		@Override
		public void exceptionCaught(int code) {
			if (DEBUG) {
				Log.e(TAG, "[RegisterWrapper|exceptionCaught]code:" + code);
			}
			
            if (mListener != null) {
                mListener.onRegError(10001, code, null);
            }
		}
	}

    /**
     * 用来请求下发短信的Wrapper
     *
     */
	private class RequestSmsWrapper extends AsyncStringPostRequestWrapper {
		public RequestSmsWrapper(Context context, IHttpPostHelper httpHelper) {
			super(context, httpHelper);
		}
		
		@Override
		protected void dataArrival(String data) {
			if (DEBUG) {
				Log.d(TAG, "[RequestSmsWrapper|dataArrival]data:" + data);
			}
			
			 // 1.解析返回数据
            DownSmsResultInfo user = new DownSmsResultInfo();
            // A reply that cannot be parsed is reported as 10002/20001. A parsed nonzero errno is
            // forwarded with category 10000 and the server message.
            if (!user.from(data)) {
                if (DEBUG) {
                    Log.d(TAG, "[RequestSmsWrapper|dataArrival]Error user info null!");
                }
                if (mListener != null) {
                    mListener.onRegError(10002, 20001, null);
                }
                return;
            } else if (user.errno != 0) {
                if (DEBUG) {
                    Log.d(TAG, "[RequestSmsWrapper|dataArrival]Error, errno:" + user.errno + " msg:" + user.errmsg);
                }
                if (mListener != null) {
                    mListener.onRegError(10000, user.errno, user.errmsg);
                }
                return;
            }
            
            // 2.拦截短信
            if (DEBUG) {
                Log.d(TAG, "[RequestSmsWrapper|dataArrival]user.errno = 0, success, start listen sms!");
            }
            // The listener hears of success before interception starts, and the flag tells it
            // whether a receiver will follow.
            if (mListener != null) {
                mListener.onSMSRequestSuccess(mRequestSmsOnly);
            }
            startListenSMS();
		}
		
		@Override
		public void exceptionCaught(int code) {
			if (DEBUG) {
				Log.e(TAG, "[RequestSmsWrapper|exceptionCaught]Error, exceptionCaught code:" + code);
			}
			if (mListener != null) {
                mListener.onRegError(10001, code, null);
            }
		}
	}
	
	/**
	 * Active only while a code is awaited. It inspects only messages whose originating address
	 * equals SMS_SENDER.
	 */
	private class SMSBroadcastReceiver extends BroadcastReceiver {
        private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        /**
         * The first run of six digits in the body is taken as the code. For example, "code 123456,
         * valid 5 min" yields 123456.
         */
        private final Pattern pattern = Pattern.compile("(\\d{6})");
        
        public IntentFilter getIntentFilter() {
            final IntentFilter filter = new IntentFilter(ACTION);
            // The high priority places this receiver early among the receivers of the ordered
            // SMS_RECEIVED broadcast.
            filter.setPriority(10000);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            return filter;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (DEBUG) {
            	Log.d(TAG, "[SMSBroadcastReceiver|onReceive]receive action:" + action);
            }
            if (ACTION.equals(action)) {
                final Bundle bundle = intent.getExtras();
                if (bundle == null) {
                	if (DEBUG) {
                    	Log.e(TAG, "[SMSBroadcastReceiver|onReceive]Error, no bundle data!");
                    }
                    return;
                }
                
                // Each pdu is one raw message part. A long SMS arrives as several parts, and each
                // part is scanned on its own below.
                final Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; ++i) {
                    final byte[] pdu = (byte[]) pdus[i];
                    msgs[i] = SmsMessage.createFromPdu(pdu);
                }
                
                for (SmsMessage msg : msgs) {
                    final String content = msg.getMessageBody();
                    final String sender = msg.getOriginatingAddress();
                    
                    if (DEBUG) {
                    	Log.d(TAG, "[SMSBroadcastReceiver|onReceive]Msg sender:" + sender + " content:" + content);
                    }
                    // Messages from any other sender are skipped without a callback.
                    if (SMS_SENDER.equals(sender)) {
                        // 匹配验证码
                        final Matcher matcher = pattern.matcher(content);
                        // find matches anywhere in the body, so a longer digit run gives its first
                        // six digits; for example, 1234567 gives 123456.
                        if (matcher.find()) {
                            final String verifycode = matcher.group();
                            if (verifycode != null) {
                            	if (DEBUG) {
                                	Log.e(TAG, "[SMSBroadcastReceiver|onReceive]get captcha code:" + verifycode);
                                }
                                // This unregisters the receiver, cancels the timeout and starts
                                // the registration request.
                                onCaptchaSMSReceived(verifycode);
                            }
                        } else {
                        	// A message from the sender without six digits is reported as
                        	// 10002/20003, but the receiver stays registered until a later match
                        	// or the timeout.
                        	if (DEBUG) {
                            	Log.e(TAG, "[SMSBroadcastReceiver|onReceive]Error:Not found captcha code!");
                            }
                        	if (mListener != null) {
								mListener.onRegError(10002, 20003, null);
							}
                        }
                    }
                }
            }
        }
    }
}
