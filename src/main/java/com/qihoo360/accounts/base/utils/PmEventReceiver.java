/*
 * Broadcast receiver that maps package added, changed and removed broadcasts to integer events for
 * a single listener. It passes the package name taken from the intent's package: URI. Call
 * registerReceiver to start delivery and unregisterReceiver to stop it. Unregistering when not
 * registered is logged, not thrown.
 */
package com.qihoo360.accounts.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

/**
 * 监听应用安装(1)、变更(2)、卸载(3); 覆盖安装时的 REMOVED 不算卸载
 */
public class PmEventReceiver extends BroadcastReceiver {

    private static final String TAG = "ACCOUNT.PmEventReceiver";

    public interface IPmEventListener {
        void onPackageEvent(int event, String packageName);
    }

    private final IPmEventListener mListener;

    public PmEventReceiver(IPmEventListener listener) {
        mListener = listener;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI; a filter with these actions but no data
        // scheme would not match them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[unregisterReceiver]exception:" + e.toString());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // Returns early when there is no listener or data URI, so onPackageEvent always gets a
        // package name from a real URI.
        if (data == null || mListener == null) {
            return;
        }
        // During an update the system sends REMOVED with EXTRA_REPLACING set, followed by ADDED.
        // The removal is skipped, so an update reaches the listener only as event 1.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int event = 0;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            event = 1;
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            event = 2;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            event = 3;
        }
        if (event != 0) {
            // For data package:com.example.app the listener receives com.example.app; any other
            // action leaves event 0 and no call is made.
            mListener.onPackageEvent(event, data.getSchemeSpecificPart());
        }
    }
}
