/*
 * Android Service that hands its create, destroy and bind steps to an AccountServiceImplement made
 * in onCreate; onBind returns that object's binder.
 */
package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.sso.svc.impl.AccountServiceImplement;

public class AccountService extends Service {
    private static final String TAG = "ACCOUNT.AccountService";

    private AccountServiceImplement mImplement;

    @Override
    public void onCreate() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, getApplication().getPackageName() +  ": onCreate");
        }

        // Must exist before onDestroy or onBind run, since both call it without a null check.
        mImplement = new AccountServiceImplement(this);
        mImplement.onCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, getApplication().getPackageName() +  ": onDestroy");
        }

        mImplement.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mImplement.onBind(intent);
    }
}
