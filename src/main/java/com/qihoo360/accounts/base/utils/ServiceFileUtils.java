/*
 * Creates, locates and deletes marker files in the app's private files directory, and deletes one
 * data file kept there. initFlagFile writes a marker holding this app's package name, but only
 * when the marker is absent. getFlagFile maps the local files path onto another app's data
 * directory to find that app's copy of the same marker. getPath supplies the directory everywhere
 * and returns INVALID_PATH when the directory cannot be read.
 */
package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Account Service 对应的几个标识文件的工具类
 */
public class ServiceFileUtils {

    private static final String TAG = "ACCOUNT.ServiceFlagUtils";
    
    /**
     * Placeholder path that getPath returns on failure; getFlagFile compares against it to decide
     * when to return null.
     */
    private static final String INVALID_PATH = "/invalid_file_path";
    
    /**
     * Cached on first use by getFlagFile and shared by all later calls in the process, so the
     * first Context seen decides both values.
     */
    private static String sDataDir;
    private static String sFilesDir;
    
    /**
     * 创建 flag 文件
     */
    private static final void initFlagFile(Context context, String filename) {
        // The existence check goes through getPath, while openFileOutput writes into the Context's
        // own files directory, so both name the same file when getPath succeeds.
        String filepath = getPath(context) + "/" + filename;
        
        File f = new File(filepath);
        if ( !f.exists() ) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
                fos.write(context.getApplicationInfo().packageName.getBytes());
            }
            catch ( Throwable ex ) {
                if(BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
            
            // Closing runs after the write even when the write failed, since fos is set as soon as
            // the file opens.
            if ( fos != null ) {
                try {
                    fos.close();
                }
                catch ( Throwable ex ) {
                    if ( BuildEnv.LOGE_ENABLED ) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }
            }
        }
    }
    
    /**
     * 获取 flag 文件
     */
    private static final File getFlagFile(Context context, ResolveInfo ri, String filename) {
        if(sDataDir == null) {
            sDataDir = context.getApplicationInfo().dataDir;
        }
        if(sFilesDir == null) {
            sFilesDir = getPath(context);
            if( sFilesDir.equals(INVALID_PATH) ) {
                return null;
            }
        }
        
        // The local data-dir prefix is swapped for the target app's: files dir /data/data/a/files
        // with data dir /data/data/a and target /data/data/b gives /data/data/b/files plus the
        // file name.
        String filepath = sFilesDir.replace(sDataDir, ri.serviceInfo.applicationInfo.dataDir);
        return new File(filepath + "/" + filename);
    }
    
    /**
     * 创建 "service 是否正常" flag 文件
     */
    public final static void initInuseFlagFile(Context context) {
        initFlagFile(context, "qihoo360_accounts_inuse.ini");
    }
    
    /**
     * 创建 "service 是否停止Flag" 的文件
     */
    public final static void initStopFlagFile(Context context) {
        initFlagFile(context, "qihoo360_accounts_stop.ini");
    }
    
    /**
     * 删除 "service 是否正常" 的文件
     */
    public final static void deleteInuseFlagFile(Context context) {
        File f = new File(getPath(context), "qihoo360_accounts_inuse.ini");
        f.delete();
    }
    
    /**
     * 删除 "service 是否停止" 的文件
     */
    public final static void deleteStopFlagFile(Context context) {
        File f = new File(getPath(context), "qihoo360_accounts_stop.ini");
        f.delete();
    }
    
    public final static void deleteAccountsFile(Context context) {
        File f = new File(getPath(context), "qihoo360_accounts_db.dat");
        f.delete();
    }
    
    public final static File getInuseFlagFile(Context context, ResolveInfo ri) {
        return getFlagFile(context, ri, "qihoo360_accounts_inuse.ini");
    }
    
    public final static File getStopFlagFile(Context context, ResolveInfo ri) {
        return getFlagFile(context, ri, "qihoo360_accounts_stop.ini");
    }
    
    /**
     * Unlike the ResolveInfo overload, this returns the marker in this app's own files directory,
     * with no caching and no null result.
     */
    public final static File getStopFlagFile(Context context) {
        File f = new File(getPath(context), "qihoo360_accounts_stop.ini");
        return f;
    }
    
    /**
     * 获取存储服务之间交互文件的目录
     */
    public final static String getPath(Context context) {
        String path = INVALID_PATH;
        
        try {
            path = context.getFilesDir().getPath();
        }
        catch ( Throwable ex ) {
            if(BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, ex.getMessage(), ex);    
            }
            path = INVALID_PATH;
        }
        
        return path;
    }
}
