/*
 * Wraps package manager queries for intents and system-app checks, turning failures into false or
 * null results. queryIntentActivities feeds both update methods. Each update method returns
 * whether any activity resolves and may pin the passed intent in place to one component through
 * setComponent. updateIntentPriorityPackage picks the first match in a named package.
 * updateIntentPrioritySystem picks the only system app among several matches, calling
 * isSystemPackage for each result.
 */
package com.qihoo360.accounts.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.List;

public class PmUtils {

	private static final String TAG = "ACCOUNT.PmUtils";
	
    public final static boolean isSystemPackage(Context context, String pkg) {
        // False is kept when the package manager or the package info is null, or when the lookup
        // throws, for example for an unknown package name.
        boolean result = false;

        try {
            PackageManager pm = context.getPackageManager();
            if(pm != null) {
            	PackageInfo packageInfo = BinderUtils.getPackageInfo(pm, pkg, 0);
	            if( packageInfo != null && packageInfo.applicationInfo != null ) {
	                if( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
	                    result = true;
	                } else if( (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ) {
	                    result = true;//表示是升级过的系统应用，同样也是系统应用
	                }
	            }
            }
        } catch(Throwable e) {
            if (BuildEnv.LOGE_ENABLED){
                Log.e(TAG, "exception", e);
            }
        }

        return result;
    }
    
    public static final List<ResolveInfo> queryIntentActivities(Context context, Intent intent, boolean resolve) {
        // Returns null, not an empty list, when the query throws, so every caller checks for null
        // before using the result.
        List<ResolveInfo> infos = null;
        
        try {
            PackageManager pm = context.getPackageManager();
            
            /*
             * 0x00010000 与 PackageManager.MATCH_DEFAULT_ONLY 的值相同
             */
            infos = BinderUtils.queryIntentActivities(pm, intent, resolve ? 0x00010000 : 0);
        } catch(Throwable e) {
            if (BuildEnv.LOGE_ENABLED){
                Log.e(TAG, "exception", e);
            }
        }
        
        return infos;
    }
    
    public final static boolean updateIntentPriorityPackage(Context context, Intent intent, boolean resolve, 
    		boolean packagePriority, String pkg) {
        // The result is true whenever at least one activity resolves, even if none belongs to pkg
        // and the intent is left unchanged.
        boolean result = false;
        List<ResolveInfo> infos = queryIntentActivities(context, intent, resolve);
        
        if(infos != null && infos.size() > 0) {
            result = true;
            if (BuildEnv.LOGD_ENABLED){
                Log.d(TAG, "total " + infos.size() + " activities found");
            }
            
            // With packagePriority false the intent is never modified; only the resolve check and
            // the log run.
            if (packagePriority) {
                for(ResolveInfo info : infos) {
                    // Entries without activityInfo, or with an empty package or class name, are
                    // skipped. The loop stops at the first entry of pkg, so a package with two
                    // matching activities gets the earlier one in query order.
                    if(info.activityInfo != null) {
                        String activity = info.activityInfo.name;
                        String packageName = info.activityInfo.packageName;
                        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activity)) {
                            if (packageName.equals(pkg)) {
                                /**
                                 * 如果设置了传入intent使用特定单一界面的component信息，
                                 * 便不要使用系统界面了
                                 */
                                intent.setComponent(new ComponentName(packageName, activity));
                                break;
                            }
                        }
                    }
                }
            }
        }
        else {
            if (BuildEnv.LOGE_ENABLED){
                Log.e(TAG, "no activities found");
            }
        }
        
        return result;
    }
    
    public static final boolean updateIntentPrioritySystem(Context context, boolean resolve, Intent intent) {
        boolean result = false;
        List<ResolveInfo> infos = queryIntentActivities(context, intent,resolve);
        
        if(infos != null && infos.size() > 0) {
            result = true;
            if (BuildEnv.LOGD_ENABLED){
                Log.d(TAG, "total " + infos.size() + " activities found");
            }
            // A single match needs no choice, so the intent is only touched when several
            // activities resolve.
            if(infos.size() > 1) {
                int count = 0;
                ComponentName cn = null;
                // Any exception in the scan, such as an entry without activityInfo, ends the loop
                // but keeps the count and component found so far.
                try {
                    for(ResolveInfo info : infos) {
                        String packageName = info.activityInfo.packageName;
                        String activity = info.activityInfo.name;
                        if(isSystemPackage(context, packageName)) {
                            count++;
                            // cn ends up holding the last system match, and it is used only when
                            // the count is exactly one.
                            cn = new ComponentName(packageName, activity);
                        }
                    }
                }
                catch (Throwable e){
                    if (BuildEnv.LOGE_ENABLED){
                        Log.e(TAG, "exception", e);
                    }
                }
                if (BuildEnv.LOGD_ENABLED){
                    Log.d(TAG, "total " + count + " system activities found");
                }
                // For example, three matches with one system app pin the intent to that app, while
                // two system apps or none leave the intent unchanged.
                if(count == 1 && cn != null) {
                    if (BuildEnv.LOGD_ENABLED){
                        Log.d(TAG, "use system activity: " + cn);
                    }
                    /**
                     * 如果设置了传入intent使用特定单一界面的component信息，
                     * 便不要使用系统界面了
                     */
                    intent.setComponent(cn);
                }
            }
        } else {
            if (BuildEnv.LOGE_ENABLED){
                Log.e(TAG, "no activities found");
            }
        }
        
        return result;
    }
}
