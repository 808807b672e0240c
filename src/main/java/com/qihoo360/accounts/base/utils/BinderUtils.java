/*
 * Wraps three PackageManager queries so that a RuntimeException from the call is logged and
 * replaced by a predictable result. getPackageInfo turns it into NameNotFoundException, so callers
 * handle one exception type for both failures. The two list queries return an empty list instead
 * of null.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * PackageManager 调用的封装: 跨进程调用失败(RuntimeException)时返回空结果
 */
public class BinderUtils {

    private static final String TAG = "ACCOUNT.BinderUtils";

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (RuntimeException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            // Rethrown as the checked exception callers already handle for a missing package; the
            // original exception is only logged, not chained.
            throw new PackageManager.NameNotFoundException(packageName);
        }
    }

    public static List<ResolveInfo> queryIntentActivities(PackageManager pm, Intent intent, int flags) {
        List<ResolveInfo> infos = null;
        try {
            infos = pm.queryIntentActivities(intent, flags);
        } catch (RuntimeException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // A null result from the call is treated the same as a failure.
        return infos != null ? infos : new ArrayList<ResolveInfo>();
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        List<PackageInfo> infos = null;
        try {
            infos = pm.getInstalledPackages(flags);
        } catch (RuntimeException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return infos != null ? infos : new ArrayList<PackageInfo>();
    }
}
