/*
 * Registers an account by sending an SMS from the phone and then polling the server for the
 * outcome. register() validates the password, network and device clock, builds a random code from
 * the time and device id, and sends an SMS carrying the password hash and that code. It uses the
 * default SIM or a chosen one. A broadcast receiver learns whether the SMS was sent. On success it
 * records the start time and schedules mCheckResult on the inherited mHandler. Each check posts
 * the random code to the server and either reports success, reports a final error, or reschedules
 * itself until the time cap is reached. destroy() unregisters the receiver and cancels pending
 * checks.
 */
package com.qihoo360.accounts.api.auth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.i.IUpSmsRegListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterCheckSmsReg;
import com.qihoo360.accounts.api.auth.p.model.UpSmsRegResultInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.MultiSimUtil;
import com.qihoo360.accounts.base.utils.MultiSimUtil.SimNo;

/**
 * 客户端上行短信注册, 调用流程:
 * <ul>
 * <li>注册SMSSendResultReceiver, 用于在短信发送完成之后做进一步操作</li>
 * <li>调用register方法注册, 用sendSMS方法发送注册短信</li>
 * <li>短信发送完成(或异常)之后, unregisterReceiver(mReceiver);</li>
 * <li>发送成功后延迟5秒调用CheckRegResultWrapper访问服务器检查注册结果,
 * 通过IUpSmsRegListener提供的回调接口返回结果</li>
 * </ul>
 * 
 */
public class UpSmsRegister extends BaseSmsRegister {

    private static final String TAG = "ACCOUNT.UpSmsRegister";

    private static final String UP_SMS_RECEIVER = "10690133603";

    /**
     * Delay before the first check after a confirmed send, and between later retries.
     */
    private static final int CHECK_INTERNAL_TIME = 5 * 1000;

    /**
     * Measured from mCheckStartTime; a retry is only scheduled when less than this has passed when
     * a response arrives.
     */
    private static final int CHECK_RESULT_TIMEOUT = 35 * 1000;

    private SMSSendResultReceiver mReceiver = null;

    private final IUpSmsRegListener mListener;

    private UserCenterCheckSmsReg mCheckResultHttpHelper = null;

    /**
     * Carried in the SMS and sent again in each server check, so the server can match the check to
     * the SMS.
     */
    private String mRandCode = null;

    /**
     * Set when the send is confirmed, not when register() is called, so SMS delivery delay does
     * not count against the cap.
     */
    private long mCheckStartTime = 0;

    private boolean mIsMultiSimCard = false;

    /**
     * Filled from any check response that parses with data, even one whose registration has not
     * yet succeeded.
     */
    private UserTokenInfo mUserInfo = null;

    public UpSmsRegister(Context context, ClientAuthKey authKey, IUpSmsRegListener listener) {
        super(context, authKey);
        mListener = listener;
        // 初始化判断是否多卡手机
        MultiSimUtil.init(context);
        mIsMultiSimCard = MultiSimUtil.isMultiSimCard(context);
    }

    /**
     * 注册 多卡情况下使用默认卡
     * 
     * @param password 注册密码
     */
    public void register(String password) {
        // Null is rejected here with its own message; an empty password is rejected by the
        // two-argument overload.
        if (password == null) {
            throw new BaseSmsRegister.ParameterNotSetException(
                    "Parameter 'Password' not set before call register");
        }
        if (DEBUG) {
            Log.d(TAG, "[register]");
        }
        register(password, null);
    }

    /**
     * 注册
     * 
     * @param password 注册密码
     * @param simNo 指定的SIM卡,如果为null则使用默认卡
     */
    public void register(String password, SimNo simNo) {
        if (TextUtils.isEmpty(password)) {
            if (DEBUG) {
                Log.d(TAG, "password is empty");
            }
            throw new BaseSmsRegister.ParameterNotSetException("password is empty");
        }

        // Network and clock problems are reported through the listener rather than thrown, and
        // return before the password is stored or any SMS is sent.
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            if (DEBUG) {
                Log.d(TAG, "network not available");
            }
            if (mListener != null) {
                mListener.onRegError(10002, 20100, null, null);
            }
            return;
        }

        if (!DateCheckUtil.isInCertifacateValidTime()) {
            if (DEBUG) {
                Log.d(TAG, "invalid device date, can't make ssl session");
            }
            if (mListener != null) {
                mListener.onRegError(10002, 20012, null, null);
            }
            return;
        }

        mPassword = password;

        // If the service lookup or getDeviceId throws, devid stays "" and the code is built from
        // the time alone.
        String devid = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            devid = telephonyManager.getDeviceId();
        } catch (Throwable t) {
            if (DEBUG) {
                Log.e(TAG, "exception", t);
            }
        }
        // The code is the MD5 of the millisecond time followed by the device id, so two calls in
        // different milliseconds get different codes.
        mRandCode = MD5Util.getMD5code(Long.toString(System.currentTimeMillis()) + devid);
        String content = generateNormalSmsContent(mPassword, mRandCode);
        if (DEBUG) {
            Log.d(TAG, "starting send sms: content=" + content + " len=" + content.length()
                    + " randCode=" + mRandCode);
        }
        sendSMS(UP_SMS_RECEIVER, content, simNo);
    }

    public void destroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mHandler.removeCallbacks(mCheckResult);
        mUserInfo = null;
    }

    /**
     * 是否多卡手机
     * 
     * @return 多卡返回true, 单卡则返回false
     */
    public boolean isMultiSimCard() {
        return mIsMultiSimCard;
    }

    /**
     * 判断是否存在某一张卡
     * 
     * @param simNo
     * @return 如果存在则返回true, 反之返回false
     */
    public boolean isSimCardExist(SimNo simNo) {
        return MultiSimUtil.isSimCardExist(mContext, simNo);
    }

    /**
     * 注册成功后的用户信息
     * 
     * @return 注册成功后的用户信息
     */
    public UserTokenInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Produces four fields joined by "##": the password's MD5 or "auto" for an empty password, the
     * random code, mAuthKey.mFrom, and the literal "no", giving e.g. "<md5>##<code>##<from>##no".
     */
    private String generateNormalSmsContent(String password, String randCode) {
        StringBuffer sb = new StringBuffer();
        if (password == null || "".equals(password)) {
            sb.append("auto");
        } else {
            sb.append(MD5Util.getMD5code(password));
        }
        sb.append("##");
        sb.append(randCode);
        sb.append("##");
        sb.append(mAuthKey.mFrom);
        sb.append("##");
        sb.append("no");
        return sb.toString();
    }

    /**
     * 短信发送的结果接收,在发送短信成功/发送短信失败时做出反应
     */
    private class SMSSendResultReceiver extends BroadcastReceiver {
        /**
         * The same action is set on the PendingIntent in sendSMS and in this receiver's filter,
         * which is how the send result reaches onReceive.
         */
        public static final String ACTION_SEND_SMS = "SENT_SMS_ACTION";

        /**
         * 短信过滤条件:只接收短信发送结果的广播
         */
        public IntentFilter getFilter() {
            return new IntentFilter(ACTION_SEND_SMS);
        }

        /**
         * 发送成功则延迟检查注册结果, 失败则回调错误, 之后注销接收器
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) {
                Log.d(TAG, "[SMSSendResultReceiver|onReceive]ResultCode:" + getResultCode()
                        + " action:" + intent.getAction());
            }
            // Only RESULT_OK starts polling; any other result code is reported as a send failure,
            // and no check is scheduled.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (DEBUG) {
                        Log.d(TAG, "[SMSSendReceiver|onReceive]send success, will check result "
                                + "after 5s!");
                    }
                    mCheckStartTime = System.currentTimeMillis();
                    mHandler.postDelayed(mCheckResult, CHECK_INTERNAL_TIME);
                    break;
                default:
                    if (mListener != null) {
                        mListener.onRegError(10002, 20005,
                                null, null);
                    }
                    break;
            }
            // The receiver is dropped after its first result, so one SMS produces one reaction,
            // and sendSMS will register a new one next time.
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }

    /**
     * 检查注册结果
     */
    private final Runnable mCheckResult = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) {
                Log.d(TAG, "[mCheckResult]start check...");
            }
            // Built on the first check from the current mRandCode and reused by every later check.
            if (mCheckResultHttpHelper == null) {
                mCheckResultHttpHelper = new UserCenterCheckSmsReg(mContext, mAuthKey, mRandCode);
            }
            CheckRegResultWrapper wrapper = new CheckRegResultWrapper(mContext,
                    mCheckResultHttpHelper);
            wrapper.execute();
        }
    };

    /**
     * 注册结果数据请求类
     */
    private class CheckRegResultWrapper extends AsyncStringPostRequestWrapper {

        private static final int ERROR_CODE_KNOWN = 1020302; // 未知错误, 稍后重新检查

        public CheckRegResultWrapper(Context context, IHttpPostHelper httpHelper) {
            super(context, httpHelper);
        }

        @Override
        protected void dataArrival(String data) {
            if (DEBUG) {
                Log.d(TAG, "[CheckRegResultWrapper|dataArrival]data:" + data);
            }
            UpSmsRegResultInfo result = new UpSmsRegResultInfo();
            // Parse failure or missing data is treated as not-yet-known and retried, not reported
            // as an error.
            if (result.from(data) && result.data != null) {
                mUserInfo = new UserTokenInfo();
                if (result.data != null) {
                    mUserInfo.u = result.data.mobile;
                    mUserInfo.qid = result.data.qid;
                    mUserInfo.q = result.data.q;
                    mUserInfo.t = result.data.t;
                    mUserInfo.mSecPhoneNumber = result.data.mobile;
                }
                if ("yes".equals(result.data.isregsucc)) {
                    if (DEBUG) {
                        Log.d(TAG, "[CheckRegResultWrapper|dataArrival]success stop check!");
                    }
                    if (mListener != null) {
                        mListener.onRegSuccess(mUserInfo);
                    }
                } else {
                    // This errno means the outcome is not decided yet and triggers a retry; any
                    // other errno is final and stops polling.
                    if (ERROR_CODE_KNOWN == result.data.errno) {
                        if (DEBUG) {
                            Log.d(TAG, "[CheckRegResultWrapper|dataArrival]unknow error, try another"
                                    + " time");
                        }
                        tryCheckResult();
                    } else {
                        int errorCode = result.data.errno;
                        mListener.onRegError(10000, errorCode,
                                result.data.errmsg, result.data.mobile);
                        if (DEBUG) {
                            Log.d(TAG, "[CheckRegResultWrapper|dataArrival]Error:" + errorCode
                                    + " stop check!");
                        }
                        return;
                    }
                }
            } else {
                if (DEBUG) {
                    Log.d(TAG, "[CheckRegResultWrapper|dataArrival]result == null || result.data"
                            + " == null, try another time");
                }
                tryCheckResult();
            }
        }

        @Override
        public void exceptionCaught(int ex) {
            if (DEBUG) {
                Log.d(TAG, "[CheckRegResultWrapper|exceptionCaught]exceptionCaught, stop check!");
            }
            // A request exception ends polling at once with no retry, passing the exception code
            // on.
            mListener.onRegError(10001, ex, null, null);
        }

        private void tryCheckResult() {
            // With instant responses, checks run at about 5, 10, …, 35 s; the check at 35 s is not
            // under the cap, so it reports a timeout. Since each check starts at least 5 s after
            // the previous one, there are at most seven.
            if ((System.currentTimeMillis() - mCheckStartTime) < CHECK_RESULT_TIMEOUT) {
                if (DEBUG) {
                    Log.d(TAG, "[CheckRegResultWrapper|tryCheckResult]will check after 5s!");
                }
                mHandler.postDelayed(mCheckResult, CHECK_INTERNAL_TIME);
            } else {
                if (DEBUG) {
                    Log.d(TAG, "[CheckRegResultWrapper|tryCheckResult]timeout, stop check!");
                }
                mListener.onRegError(10002, 20006, null, null);
            }
        }
    }

    /**
     * 发送短信方法, 带参数短信接收号码和短信内容, 发送结果在SMSSendResultReceiver中处理
     * 
     * @param receiverNumber 短信接收号码
     * @param msg 短信内容
     * @param simNo 指定发送短信的卡, 如果为空则使用默认卡
     */
    private void sendSMS(String receiverNumber, String msg, SimNo simNo) {
        if (DEBUG) {
            Log.d(TAG, "[sendSMS]receiverNumber:" + receiverNumber + " msg:" + msg);
        }
        // Registered before sending so the result broadcast cannot be missed; an already
        // registered receiver is reused.
        if (mReceiver == null) {
            mReceiver = new SMSSendResultReceiver();
            mContext.registerReceiver(mReceiver, mReceiver.getFilter());
        }
        Intent sentIntent = new Intent(SMSSendResultReceiver.ACTION_SEND_SMS);
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);

        // 未指定SIM卡时使用默认卡
        if (simNo == null) {
            try {
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(receiverNumber, null, msg, sentPI, null);
                if (DEBUG) {
                    Log.d(TAG, "[sendSMS]send sms:" + receiverNumber + " text:" + msg);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "[sendSMS]Cannot send sms - Exception:" + e.toString());
                }
                // After a send exception no result broadcast will come, so the receiver is removed
                // here and the failure reported directly.
                if (mReceiver != null) {
                    mContext.unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
                if (mListener != null) {
                    mListener.onRegError(10002, 20005, null,
                            null);
                }
            }
        } else { // 使用指定的SIM卡
            // With a chosen SIM, the result still arrives through sentPI and the same receiver;
            // exceptions from this call are not caught here.
            MultiSimUtil.sendSms(mContext, receiverNumber, msg, sentPI, simNo);
        }
    }

}
