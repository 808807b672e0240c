/*
 * Keeps a list of the services on the device that answer a given intent action, and refreshes it
 * whenever a package is added, changed or removed. The constructor scans once and registers a
 * broadcast receiver that rescans on each package event. Each scan resolves the action and lets
 * the subclass's parseServiceAttributes turn each match into a typed description or reject it. It
 * then swaps in the new list under a lock. Callers read a copy through getAllServices and must
 * call close to unregister the receiver.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class RegisteredServicesCache<V> {
    private static final String TAG = "ACCOUNT.RegisteredServicesCache";

    protected final Context mContext;
    private final String mFilterAction;

    private final Object mServicesLock = new Object();
    /**
     * Replaced wholesale by each scan and never modified in place; guarded by mServicesLock.
     */
    private List<ServiceInfo<V>> mServices;

    /**
     * Held in an AtomicReference so close can take it and clear it in one step. A second close, or
     * the one in finalize, then does nothing.
     */
    private final AtomicReference<BroadcastReceiver> mReceiver;

    public static class ServiceInfo<V> {
        public final V type;
        public final ComponentName componentName;
        public final int uid;

        private ServiceInfo(V type, ComponentName componentName, int uid) {
            this.type = type;
            this.componentName = componentName;
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "ServiceInfo: " + type + ", " + componentName + ", uid " + uid;
        }
    }

    public RegisteredServicesCache(final Context context, String filterAction) {
        // Both fields are set before generateServicesMap runs, because the scan reads the action
        // and the subclass parser reads the context.
        mContext = context;
        mFilterAction = filterAction;
        generateServicesMap();
        // Each package broadcast triggers a full rescan rather than an incremental update, so one
        // event refreshes every entry.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                generateServicesMap();
            }
        };
        mReceiver = new AtomicReference<BroadcastReceiver>(receiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and without this data scheme the filter
        // would not match them.
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(receiver, intentFilter);
    }

    public List<ServiceInfo<V>> getAllServices() {
        synchronized (mServicesLock) {
            // A copy is returned so callers can iterate over it while a rescan replaces mServices.
            return new ArrayList<ServiceInfo<V>>(mServices);
        }
    }

    public void close() {
        final BroadcastReceiver receiver = mReceiver.getAndSet(null);
        if (receiver != null) {
            try {
                mContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[close]unregisterReceiver exception:" + e.toString());
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        final BroadcastReceiver receiver = mReceiver.get();
        if (receiver != null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "RegisteredServicesCache finalized without being closed");
            }
        }
        close();
        super.finalize();
    }

    /**
     * Resolving and parsing happen outside the lock, so package queries do not block readers. Only
     * the swap is locked, so a reader sees either the old list or the complete new one.
     */
    private void generateServicesMap() {
        final PackageManager pm = mContext.getPackageManager();
        final ArrayList<ServiceInfo<V>> serviceInfos = new ArrayList<ServiceInfo<V>>();
        final List<ResolveInfo> resolveInfos = pm.queryIntentServices(new Intent(mFilterAction), PackageManager.GET_META_DATA);
        for (ResolveInfo resolveInfo : resolveInfos) {
            ServiceInfo<V> info = parseServiceInfo(resolveInfo);
            if (info == null) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "Unable to load service info " + resolveInfo.toString());
                }
                continue;
            }
            serviceInfos.add(info);
        }
        synchronized (mServicesLock) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "generateServicesMap: " + mFilterAction);
            }
            mServices = new ArrayList<ServiceInfo<V>>();
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "found " + serviceInfos.size() + " services");
            }
            for (ServiceInfo<V> info : serviceInfos) {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "encountered new type: " + info);
                }
                mServices.add(info);
            }
        }
    }

    private ServiceInfo<V> parseServiceInfo(ResolveInfo service) {
        android.content.pm.ServiceInfo si = service.serviceInfo;
        ServiceInfo<V> info = null;
        final PackageManager pm = mContext.getPackageManager();
        // Subclass hook. A null result means the service is rejected and left out of the list.
        final V type = parseServiceAttributes(pm, service, si.packageName);
        if (type != null) {
            final ComponentName componentName = new ComponentName(si.packageName, si.name);
            final int uid = service.serviceInfo.applicationInfo.uid;
            info = new ServiceInfo<V>(type, componentName, uid);
        }
        return info;
    }

    public abstract V parseServiceAttributes(PackageManager pm, ResolveInfo service, String packageName);

}
