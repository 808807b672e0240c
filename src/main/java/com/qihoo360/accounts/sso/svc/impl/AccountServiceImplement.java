/*
 * Runs the account service's lifecycle around an accounts model and the binder built on it.
 * onCreate sets both up and registers for package events, unless a stop-flag file exists.
 * onDestroy unregisters and closes the binder. onBind returns the binder only while no stop flag
 * exists and the intent asks for sdk_version 1 or higher. Package event 3 detaches that package's
 * account from the model.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.PmEventReceiver;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;

import java.io.File;

/**
 * Sso服务的具体实现，封装了对于Model的操作。
 */
public class AccountServiceImplement {

    private static final String TAG = "ACCOUNT.AccountServiceImplement";

    private final Context mContext;

    /**
     * Pairs each initialization with a single release, so repeated onCreate or onDestroy calls do
     * nothing.
     */
    private boolean mInitialized;

    private AccountsModel mModel;

    /**
     * Stays null if onCreate returned early because of the stop flag.
     */
    private QihooServiceManagerService mBinder;

    private final PmEventReceiver.IPmEventListener mPmEventListener = new PmEventReceiver.IPmEventListener() {

        @Override
        public void onPackageEvent(int event, String packageName) {
            handlePackageEvent(event, packageName);
        }
    };

    /**
     * Declared after mPmEventListener because field initializers run in order, so the listener
     * already exists here.
     */
    private final PmEventReceiver mPmEventReceiver = new PmEventReceiver(mPmEventListener);

    public AccountServiceImplement(Context context) {
        mContext = context;
    }

    public void onCreate() {
        if (BuildEnv.LOGD_ENABLED) Log.d(TAG, mContext.getPackageName() + ": onCreate");
        File f = ServiceFileUtils.getStopFlagFile(mContext);
        if (f != null && f.exists()) {
            return;
        }
        // The stop flag is checked first, so nothing is initialized while that file exists.
        if (mInitialized) return;
        mInitialized = true;
        doInitialize();
    }

    public void onDestroy() {
        if (BuildEnv.LOGD_ENABLED) Log.d(TAG, mContext.getPackageName() + ": onDestroy");
        if (mInitialized) {
            mInitialized = false;
            doRelease();
        }
    }

    public IBinder onBind(Intent intent) {
        if (intent != null) {
            File f = ServiceFileUtils.getStopFlagFile(mContext);
            if (f != null && f.exists()) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "can't bind, service has disabled");
                }
                return null;
            }
            // A missing extra reads as 0 and is refused: ver=0 returns null, ver=2 returns the
            // binder.
            int ver = intent.getIntExtra("sdk_version", 0);
            if (ver >= 1) {
                return mBinder;
            }
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "can't bind, request ver=" + ver + " to low");
            }
        }
        return null;
    }

    private final void doInitialize() {
        ServiceFileUtils.initInuseFlagFile(mContext);
        mModel = new AccountsModel(mContext);
        // The model is built first because the binder is constructed from it.
        mBinder = new QihooServiceManagerService(mContext, mModel);
        mPmEventReceiver.registerReceiver(mContext);
    }

    private final void doRelease() {
        mPmEventReceiver.unregisterReceiver(mContext);
        mBinder.close();
    }

    private final void handlePackageEvent(int event, String packageName) {
        // Every event code other than 3 is ignored.
        if (event == 3) {
            mModel.detachAccount(packageName);
        }
    }
}
