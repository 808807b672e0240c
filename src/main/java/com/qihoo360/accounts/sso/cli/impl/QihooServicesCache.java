/*
 * Finds the services that answer a fixed start-service action and turns each into a
 * QihooServiceDescription, or rejects it. For each resolved service, the base cache calls
 * parseServiceAttributes. That method reads a version pair from the service meta-data, checks it,
 * looks up the owning package, and skips the service if its stop-flag file exists. It then gathers
 * the install time, the APK modify time and the in-use-flag time. A null return drops the service
 * from the cache.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;
import java.lang.reflect.Field;

public class QihooServicesCache extends RegisteredServicesCache<QihooServiceDescription> {
    private static final String TAG = "ACCOUNT.QihooServicesCache";

    public QihooServicesCache(Context context) {
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    @Override
    public QihooServiceDescription parseServiceAttributes(PackageManager pm,
                                                   ResolveInfo service, String packageName) {
        // The try covers a missing meta-data bundle as well as a missing key. Either case leaves
        // verStr null, and the service is skipped below.
        String verStr = null;
        try {
            verStr = service.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if (TextUtils.isEmpty(verStr)) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "service " + service + " ver is empty, skip");
            }
            return null;
        }
        // version meta-data has the form "<service version>-<required client version>"
        String[] versions = verStr.split("-");
        // Example: "3-1" splits into two parts and passes on. "3" or "3-1-2" give a length other
        // than 2 and are rejected.
        if (versions == null || versions.length != 2) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "service " + service + " invalid ver=" + verStr);
            }
            return null;
        }
        int verSvc = 0;
        int verRequired = 0;
        try {
            verSvc = Integer.valueOf(versions[0]);
            verRequired = Integer.valueOf(versions[1]);
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            return null;
        }
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "verSvc=" + verSvc + " verRequired=" + verRequired);
        }
        // Because the split removed every '-', neither number can be negative. Together these
        // checks accept only a required version of exactly 1 with a service version of at least 1.
        // For example, "3-2" fails as required too high, and "0-1" fails as invalid.
        if (verSvc == 0 || verRequired == 0) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "invalid versions");
            }
            return null;
        } else if (verSvc < 1) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "svc version too low");
            }
            return null;
        } else if (verRequired > 1) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "svc required version too high");
            }
            return null;
        }
        // Stays 0 when the package lookup fails or the platform is older than Gingerbread MR1.
        long firstInstallTime = 0;

        PackageInfo pi = null;
        try {
            pi = BinderUtils.getPackageInfo(pm, packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Read by reflection rather than by direct field access; any failure inside the
                // helper yields 0.
                firstInstallTime = getPackageInfoFirstInstallTime(pi);
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "firstInstallTime=" + firstInstallTime);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        // The stop flag is checked only when the package was found. If the lookup failed, the
        // service is kept with all three times at 0.
        boolean isSatisfy = true;
        if (pi != null) {
            File stopFlagFile = ServiceFileUtils.getStopFlagFile(mContext, service);
            if (stopFlagFile != null && stopFlagFile.exists()) {
                isSatisfy = false;
            }
        }
        if (!isSatisfy) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "service " + service + " stoped, skip");
            }
            return null;
        }
        long firstModifyTime = 0;
        long firstCreateTime = 0;
        if (pi != null) {
            try {
                File inuseFlagFile = ServiceFileUtils.getInuseFlagFile(mContext, service);
                // File.lastModified returns 0 for a file that does not exist, so a service whose
                // in-use flag was never written gets a creation time of 0.
                firstCreateTime = inuseFlagFile.lastModified();
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "firstCreateTime=" + firstCreateTime);
            }

            try {
                File apkFile = new File(service.serviceInfo.applicationInfo.sourceDir);
                // Last-modified time of the installed APK at sourceDir, or 0 if it cannot be read.
                firstModifyTime = apkFile.lastModified();
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "firstModifyTime=" + firstModifyTime);
            }
        }
        return new QihooServiceDescription(packageName, verSvc, verRequired, firstInstallTime, firstModifyTime, firstCreateTime);
    }

    /**
     * Returns 0 for a null PackageInfo, for a missing or inaccessible field, or for a value that
     * is not a Long. A long field comes back boxed as a Long, so the normal path succeeds.
     */
    private static final long getPackageInfoFirstInstallTime(PackageInfo pi) {
        long firstInstallTime = 0;
        if (pi != null) {
            try {
                Class<?> cls = pi.getClass();
                Field f = cls.getField("firstInstallTime");
                Object objValue = f.get(pi);
                if (objValue instanceof Long) {
                    Long longValue = (Long) objValue;
                    firstInstallTime = longValue;
                }
            } catch (Exception e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return firstInstallTime;
    }

}
