/*
 * Routes SIM checks and SMS sending through the dual-SIM module when init found it usable, and
 * otherwise through the standard single-SIM TelephonyManager and SmsManager. init should run
 * first: until then sDualReady is false and every method takes the single-SIM path. Failures are
 * caught and reported as false, or for sendSms through the sent intent.
 */
package com.qihoo360.accounts.base.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.mobilesafe.dual.DualMainEntry;
import com.qihoo360.mobilesafe.dual.base.BaseDualPhone;

/**
 * 多卡手机工具类: 双卡模块(dmss.jar)可用时经它操作各卡, 否则按单卡处理
 */
public class MultiSimUtil {

    private static final String TAG = "ACCOUNT.MultiSimUtil";

    public enum SimNo {
        SIM_1, SIM_2
    }

    /**
     * Set before the attempt, so a failed init is not retried on later calls.
     */
    private static boolean sInitialized = false;

    /**
     * True only when DualMainEntry initialised and returned a non-null environment.
     */
    private static boolean sDualReady = false;

    public static void init(Context context) {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        try {
            DualMainEntry.init(context.getApplicationContext(), null);
            sDualReady = DualMainEntry.getDualEnv() != null;
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "dual module not available: " + e);
            }
            sDualReady = false;
        }
    }

    /**
     * Returns false both when the dual module is absent and when asking it fails.
     */
    public static boolean isMultiSimCard(Context context) {
        if (!sDualReady) {
            return false;
        }
        try {
            return DualMainEntry.getDualEnv().getCardCount() > 1;
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            return false;
        }
    }

    public static boolean isSimCardExist(Context context, SimNo simNo) {
        try {
            if (sDualReady) {
                // The SimNo ordinal is the card index: SIM_1 is 0 and SIM_2 is 1.
                BaseDualPhone phone = DualMainEntry.getPhoneCard(context, simNo.ordinal());
                return phone != null && phone.hasIccCard();
            }
            // Without the dual module only the default card can be queried, so SIM_2 always reads
            // as absent.
            if (simNo != SimNo.SIM_1) {
                return false;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.hasIccCard();
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            return false;
        }
    }

    public static void sendSms(Context context, String dest, String text, PendingIntent sentIntent, SimNo simNo) {
        boolean sent = false;
        try {
            if (sDualReady) {
                BaseDualPhone phone = DualMainEntry.getPhoneCard(context, simNo.ordinal());
                // A null phone card throws here and is caught, leaving sent false.
                sent = phone.sendTextMessage(dest, null, text, sentIntent, null);
            } else {
                // SmsManager returns no status, so reaching the next line counts as sent; simNo
                // plays no part on this path.
                SmsManager.getDefault().sendTextMessage(dest, null, text, sentIntent, null);
                sent = true;
            }
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // When sending failed or threw, the caller's sent intent still fires with
        // RESULT_ERROR_GENERIC_FAILURE, so a caller waiting on it always gets an outcome.
        if (!sent && sentIntent != null) {
            try {
                sentIntent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            } catch (PendingIntent.CanceledException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
