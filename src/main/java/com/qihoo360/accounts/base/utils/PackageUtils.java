/*
 * Reads version fields of an installed package through BinderUtils.getPackageInfo with flags 0.
 * Both methods turn a missing package into a fallback value instead of an exception: 0 for the
 * code and "1.0.0" for the name.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

public class PackageUtils {
    private static final String TAG = "ACCOUNT.PackageUtils";
    
    public static int getPackageVersionCode(Context context, String packageName) {
        // Stays 0 when the package is not found, so a caller cannot tell a missing package from a
        // real version code of 0.
        int versionCode = 0;
        try {
            PackageInfo pi = 
            	BinderUtils.getPackageInfo(context.getPackageManager(), packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if ( BuildEnv.LOGE_ENABLED ) {
                Log.e(TAG, "Package name " + packageName + " not found.", e);
            }
        }
        return versionCode;
    }
    
    public static String getPackageVersionName(Context context, String packageName) {
        String versionName = "1.0.0";
        
        try {
        	PackageInfo pi = 
        		BinderUtils.getPackageInfo(context.getPackageManager(), packageName, 0);
            versionName = pi.versionName;
            
            int versionCode = pi.versionCode;
            // A null versionName falls back to the version code as text, e.g. code 42 gives "42",
            // and only a code of 0 gives the default "1.0.0".
            if ( versionName == null ) {
                if (versionCode != 0) {
                    versionName = String.valueOf(versionCode);
                } else {
                    versionName = "1.0.0";
                }
            }
        }
        catch ( PackageManager.NameNotFoundException ex ) {
            /*
             * Do nothing.
             */
        }
        
        return versionName;
    }
}
