/*
 * Bundles the telephony snapshot, the card types and the arrive-at log string into one Intent, and
 * rebuilds all three on the receiving side. putToIntent runs where DualMainEntry is set up and
 * writes each part. The Intent constructor builds the two reader objects from the same Intent and
 * keeps the log string. DEBUG is true here, unlike in the two helper classes, so every unsupported
 * call throws RuntimeException instead of returning a default.
 */
package com.qihoo360.mobilesafe.dual.byIntent;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.mobilesafe.dual.DualMainEntry;
import com.qihoo360.mobilesafe.dual.IDualModule;
import com.qihoo360.mobilesafe.dual.base.BaseDualEnv;
import com.qihoo360.mobilesafe.dual.base.BaseDualPhone;
import com.qihoo360.mobilesafe.dual.base.BaseDualTelephony;
import com.qihoo360.mobilesafe.dual.base.DualPhoneStateListener;

import java.util.ArrayList;

/**
 * 通过intent传递的双卡信息：
 * <ol>
 * <li>arriveAtLog 到达日志跟随intent携带</li>
 * <li>子进程DualModuleByIntentImp无需具备响应请求能力，子进程其他模块在使用双卡信息时，请使用{@link #getDualTelephony()}
 * 和{@link #getDualEnv()}</li>
 * </ol>
 */
public class DualModuleByIntentImp implements IDualModule {

    private static final boolean DEBUG = true;

    private static final String KEY_ARRIVEATLOG = "ARRIVEATLOG";
    BaseDualTelephony mBaseDualTelephony = null;
    BaseDualEnv mBaseDualEnv = null;
    private final String mArriveAtLog;

    /**
     * Reads current state from DualMainEntry, so that state must be ready before the Intent is
     * built. The Intent is modified in place.
     */
    static public void putToIntent(Context ctx, Intent intent) {
        BaseDualTelephonyByIntentImp.putIntoIntent(intent, DualMainEntry.getDualTelephony());
        BaseDualEnvByIntentImp.putIntoIntent(ctx, intent, DualMainEntry.getDualEnv());
        intent.putExtra(KEY_ARRIVEATLOG, DualMainEntry.getArriveAtLog());
    }

    public DualModuleByIntentImp(Intent intent) {
        mBaseDualTelephony = new BaseDualTelephonyByIntentImp(intent);
        mBaseDualEnv = new BaseDualEnvByIntentImp(intent);
        // Null when the sender did not put the log extra.
        mArriveAtLog = intent.getStringExtra(KEY_ARRIVEATLOG);
    }


    @Override
    public BaseDualTelephony getDualTelephony() {
        return mBaseDualTelephony;
    }

    @Override
    public BaseDualEnv getDualEnv() {
        return mBaseDualEnv;
    }

    @Override
    public String getDualSchemeId() {
        notSupported();
        return null;
    }

    @Override
    public void reset() {
        notSupported();
    }

    @Override
    public void init(Context c) {
        notSupported();
    }

    @Override
    public void init(Context c, String sid) {
        notSupported();
    }

    @Override
    public void initForCache(Context c) {
        notSupported();
    }

    @Override
    public Context getAppContext() {
        notSupported();
        return null;
    }

    @Override
    public BaseDualPhone getDualPhone(Context c, int cardid) {
        // cardid indexes the snapshot list, so an id at or beyond the list size throws
        // IndexOutOfBoundsException. The Context argument is not used.
        return mBaseDualTelephony.getPhoneCardsList().get(cardid);
    }

    @Override
    public int getNowNetWorkCard(Context c) {
        notSupported();
        return 0;
    }

    @Override
    public boolean forceUpdateDualModuleConfig(Context context) {
        notSupported();
        return false;
    }

    @Override
    public void notifyDualModuleUpdated(Context context) {
        notSupported();
    }

    @Override
    public String getArriveAtLog() {
        // Returned as read at construction; no DualMainEntry lookup happens here.
        return mArriveAtLog;
    }

    @Override
    public ArrayList<DualPhoneStateListener> getAllDualPhoneStateListeners() {
        notSupported();
        return null;
    }

    @Override
    public void destoryMySelf() {
        notSupported();
    }

    @Override
    public int getDualVersion() {
        notSupported();
        return 0;
    }

    private static void notSupported() {
        if (DEBUG) {
            throw new RuntimeException("Not supported !");
        }
    }
}
