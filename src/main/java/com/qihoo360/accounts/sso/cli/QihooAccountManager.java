/*
 * Connects a client to a shared account service. The constructor picks the best non-blacklisted
 * service from QihooServicesCache, binds it, and once bound asks it to authenticate this package.
 * Binder callbacks only post messages, so every listener call runs on the given Looper. Account
 * methods work only after authentication succeeds; before that, or after a disconnect, they return
 * empty or false. A failed authentication blacklists that service's package and retries with the
 * next candidate until none is left, which ends in onServiceError.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.QihooServiceDescription;
import com.qihoo360.accounts.sso.cli.impl.QihooServicesCache;
import com.qihoo360.accounts.sso.cli.impl.RegisteredServicesCache.ServiceInfo;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SSO 客户端: 选出帐号服务并绑定, 认证后读写共享的 360 帐号, 在指定 Looper 上回调 IQihooAmListener
 */
public class QihooAccountManager {

    private static final String TAG = "ACCOUNT.QihooAccountManager";

    private static final String ACTION_START_SERVICE = "com.qihoo360.accounts.action.START_SERVICE";

    /**
     * Sent to the service as the sdk_version extra in the bind intent.
     */
    private static final int SDK_VERSION = 1;

    /**
     * Reported through onServiceError: 20013 when no service can be chosen on first connect, and
     * 20014 when binding or the first service call fails.
     */
    private static final int ERROR_NO_SERVICE = 20013;
    private static final int ERROR_BIND_SERVICE = 20014;

    /**
     * Message codes for LocalHandler; arg1 carries the error code for MSG_AUTH_FAILED and
     * MSG_ERROR.
     */
    private static final int MSG_AUTH_SUCCESS = 1;
    private static final int MSG_AUTH_FAILED = 2;
    private static final int MSG_DISCONNECTED = 3;
    private static final int MSG_ERROR = 4;

    private final Context mContext;
    private final IQihooAmListener mListener;
    private final Handler mHandler;
    private final QihooServicesCache mServicesCache;

    /**
     * Service last chosen by connect, kept so that a failed authentication can blacklist its
     * package.
     */
    private ServiceInfo<QihooServiceDescription> mService;
    private IQihooAccountManager mAm;
    /**
     * True after bindService returned true and until unbind runs; it keeps unbindService from
     * being called for a connection that was never bound.
     */
    private boolean mBound;
    /**
     * mAm is set as soon as the binder arrives, but this turns true only after authentication
     * succeeds, and getConnectedService checks this flag.
     */
    private boolean mConnected;

    public QihooAccountManager(Context context, IQihooAmListener listener, Looper looper, String from,
            String signKey, String cryptKey) {
        mContext = context;
        mListener = listener;
        mHandler = new LocalHandler(looper);
        mServicesCache = new QihooServicesCache(context);
        // Connecting starts here, so listener callbacks can arrive on the looper any time after
        // construction.
        connect(ERROR_NO_SERVICE);
    }

    public QihooAccount[] getAccounts() {
        QihooAccount[] accounts = null;
        IQihooAccountManager am = getConnectedService();
        if (am != null) {
            try {
                accounts = am.getAccounts(mContext.getPackageName(), null);
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[getAccounts]" + e.toString(), e);
                }
            }
        }
        // No connection, a remote failure and a null reply all give an empty array.
        return accounts != null ? accounts : new QihooAccount[0];
    }

    public void removeAccount(QihooAccount account) {
        IQihooAccountManager am = getConnectedService();
        if (am != null) {
            try {
                am.removeAccount(account, mContext.getPackageName(), null);
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[removeAccount]" + e.toString(), e);
                }
            }
        }
    }

    public boolean attachAccount(QihooAccount account) {
        IQihooAccountManager am = getConnectedService();
        if (am != null) {
            try {
                return am.attachAccount(account, mContext.getPackageName(), null);
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[attachAccount]" + e.toString(), e);
                }
            }
        }
        // false covers both not being connected and a remote exception.
        return false;
    }

    public boolean detachAccount(QihooAccount account) {
        IQihooAccountManager am = getConnectedService();
        if (am != null) {
            try {
                return am.detachAccount(account, mContext.getPackageName(), null);
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[detachAccount]" + e.toString(), e);
                }
            }
        }
        return false;
    }

    /**
     * Drops the current binding and runs service selection again; the stored blacklist persists,
     * so a service that failed authentication is not chosen again.
     */
    public void reconnect() {
        unbind();
        connect(ERROR_NO_SERVICE);
    }

    public void close() {
        unbind();
        mServicesCache.close();
        // Drops queued messages, so results already posted are not delivered to the listener.
        mHandler.removeCallbacksAndMessages(null);
    }

    private IQihooAccountManager getConnectedService() {
        return mConnected ? mAm : null;
    }

    /**
     * errorIfNone is the code reported when no candidate is left: ERROR_NO_SERVICE on first
     * connect or reconnect, and the server's auth error code when retrying after a failure.
     */
    private void connect(int errorIfNone) {
        ServiceInfo<QihooServiceDescription> service = selectService();
        if (service == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "no usable sso service");
            }
            // Errors are posted rather than delivered directly, so the listener hears about them
            // on the looper even when this runs inside the constructor.
            mHandler.obtainMessage(MSG_ERROR, errorIfNone, 0).sendToTarget();
            return;
        }
        mService = service;
        Intent intent = new Intent(ACTION_START_SERVICE);
        intent.setComponent(service.componentName);
        intent.putExtra("sdk_version", SDK_VERSION);
        try {
            // A false return and a SecurityException both leave mBound false and lead to
            // ERROR_BIND_SERVICE.
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            mBound = false;
        }
        if (!mBound) {
            mHandler.obtainMessage(MSG_ERROR, ERROR_BIND_SERVICE, 0).sendToTarget();
        }
    }

    private ServiceInfo<QihooServiceDescription> selectService() {
        // The blacklist is reloaded from CsStore on each selection, so packages added by
        // addToBlackList are skipped on the retry.
        HashMap<String, SSOServerInfo> blackList = new HashMap<String, SSOServerInfo>();
        CsStore.loadBlackList(mContext, blackList);
        ServiceInfo<QihooServiceDescription> selected = null;
        for (ServiceInfo<QihooServiceDescription> info : mServicesCache.getAllServices()) {
            QihooServiceDescription desc = info.type;
            if (blackList.containsKey(desc.packageName)) {
                continue;
            }
            // The first candidate is kept and then replaced by any later one that isPreferred
            // ranks higher.
            if (selected == null || isPreferred(desc, selected.type)) {
                selected = info;
            }
        }
        return selected;
    }

    /**
     * Order: higher svcVersion wins, then earlier firstInstallTime, then the package name that
     * sorts first. For example, versions 3 and 2 pick 3; equal versions installed at 100 and 200
     * pick 100; with all else equal, "a.pkg" beats "b.pkg".
     */
    private static boolean isPreferred(QihooServiceDescription a, QihooServiceDescription b) {
        if (a.svcVersion != b.svcVersion) {
            return a.svcVersion > b.svcVersion;
        }
        if (a.firstInstallTime != b.firstInstallTime) {
            return a.firstInstallTime < b.firstInstallTime;
        }
        return a.packageName.compareTo(b.packageName) < 0;
    }

    /**
     * Saves every cached service whose package was already blacklisted or matches the failed one;
     * blacklisted packages no longer in the cache drop out of the stored list.
     */
    private void addToBlackList(ServiceInfo<QihooServiceDescription> service) {
        HashMap<String, SSOServerInfo> blackList = new HashMap<String, SSOServerInfo>();
        CsStore.loadBlackList(mContext, blackList);
        List<ServiceInfo<QihooServiceDescription>> services = mServicesCache.getAllServices();
        ArrayList<ServiceInfo<QihooServiceDescription>> black = new ArrayList<ServiceInfo<QihooServiceDescription>>();
        for (ServiceInfo<QihooServiceDescription> info : services) {
            String pkg = info.type.packageName;
            if (blackList.containsKey(pkg) || pkg.equals(service.type.packageName)) {
                black.add(info);
            }
        }
        CsStore.saveBlackList(mContext, black);
    }

    private void unbind() {
        if (mBound) {
            try {
                mContext.unbindService(mConnection);
            } catch (Exception e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[unbind]" + e.toString());
                }
            }
            mBound = false;
        }
        // Cleared even when not bound, so after reconnect or close no service handle remains in
        // use.
        mAm = null;
        mConnected = false;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "service connected: " + name);
            }
            // A null interface is treated as a bind failure.
            IQihooAccountManager am = IQihooAccountManager.Stub.asInterface(service);
            if (am == null) {
                unbind();
                mHandler.obtainMessage(MSG_ERROR, ERROR_BIND_SERVICE, 0).sendToTarget();
                return;
            }
            // Stored before authClient so that the MSG_AUTH_SUCCESS handler finds it; mConnected
            // stays false until that message is handled.
            mAm = am;
            try {
                am.authClient(mContext.getPackageName(), mAuthResponse);
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[authClient]" + e.toString(), e);
                }
                unbind();
                mHandler.obtainMessage(MSG_ERROR, ERROR_BIND_SERVICE, 0).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "service disconnected: " + name);
            }
            // Clears the handle at once so account methods stop calling the service; mBound is
            // left true, so a later unbind still releases the binding.
            mAm = null;
            mConnected = false;
            mHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
        }
    };

    private final QihooAmResponse mAuthResponse = new QihooAmResponse() {

        @Override
        public void onResult(Bundle result) {
            // The result bundle is not read; only success matters.
            mHandler.obtainMessage(MSG_AUTH_SUCCESS).sendToTarget();
        }

        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "auth client failed: " + errorType + "/" + errorCode + " " + errorMsg);
            }
            // errorCode becomes the code reported if no other service is left after this one is
            // blacklisted.
            mHandler.obtainMessage(MSG_AUTH_FAILED, errorCode, 0).sendToTarget();
        }
    };

    private class LocalHandler extends Handler {

        LocalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_SUCCESS:
                    // If unbind ran after the success was posted, mAm is null and the success is
                    // dropped without telling the listener.
                    if (mAm != null) {
                        mConnected = true;
                        mListener.onServiceConnected();
                    }
                    break;
                case MSG_AUTH_FAILED:
                    // Blacklist, unbind, then reselect: this order matters because selectService
                    // inside connect reads the blacklist just written.
                    if (mService != null) {
                        addToBlackList(mService);
                    }
                    unbind();
                    connect(msg.arg1);
                    break;
                case MSG_DISCONNECTED:
                    // mAm and mConnected were already cleared in onServiceDisconnected, so this
                    // only informs the listener.
                    mListener.onServiceDisconnected();
                    break;
                case MSG_ERROR:
                    mListener.onServiceError(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
