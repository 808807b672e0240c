/*
 * Loads classes from a dex archive kept in the app's private files directory. The archive is
 * refreshed from the bundled asset when DualUtil reports it stale, or when its signing certificate
 * does not match a fixed digest. The constructor builds the class loader once, so the file checks
 * run at construction and loadClass afterwards only delegates.
 */
package com.qihoo360.mobilesafe.dual.loader;

import android.content.Context;
import android.content.pm.Signature;

import com.qihoo360.mobilesafe.dual.utils.DualUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DualDexLoader {

    private static final String DMSS = "dmss.jar";
    private static final String TAG = "DualDexManager";
    private static final boolean DEBUG = true;
    private static final String QIHOO_JAR_ADDIN_SIG = "dc6dbd6e49682a57a8b82889043b93a8";
    /**
     * Null when no archive with a matching signature could be prepared, which makes every later
     * loadClass call end in the catch and return null.
     */
    private final DexClassLoader mDexClassLoader;
    private final Context mContext;

    public DualDexLoader(Context context) {
        mContext = context;
        mDexClassLoader = getDexClassLoader();
    }

    /**
     * 加载对应的类
     *
     * @param qualifiedClassName 完全的类名
     * @return 返回对应的类
     */
    public Class<?> loadClass(String qualifiedClassName) {
        Class<?> clazz = null;
        try {
            clazz = mDexClassLoader.loadClass(qualifiedClassName);
        } catch (Exception e) {
        }
        return clazz;
    }

    /**
     * 获得DualDexClassLoader，如果没有Dex文件，则从资源文件中解压出来dex文件
     *
     * @return DualDexClassLoader 或者null
     */
    private DexClassLoader getDexClassLoader() {

        if (!DualUtil.isFileUpdated(mContext, DMSS)) {
            DualUtil.copyAssetToFile(mContext, DMSS, mContext.getFileStreamPath(DMSS), true);
        }

        File dexFile = mContext.getFileStreamPath(DMSS);
        DexClassLoader classLoader = null;

        if (dexFile.exists()) {
            // A failed check triggers one re-copy from assets and then a second check, so a
            // damaged or differently signed file is replaced before loading; if the copy also
            // fails the check, null is returned.
            if (!checkQihooSign(dexFile.getAbsolutePath())) {
                DualUtil.copyAssetToFile(mContext, DMSS,
                        mContext.getFileStreamPath(DMSS), true);
            }
            if (checkQihooSign(dexFile.getAbsolutePath())) {
                classLoader = new DexClassLoader(dexFile.getAbsolutePath(), dexFile.getParent(), null,
                        mContext.getClassLoader());
            }
        }
        return classLoader;

    }

    private boolean checkQihooSign(String apkPath) {
        Signature[] sigs = DualUtil.collectCertificates(apkPath);
        // Exactly one certificate is accepted; a null result, an empty array or several
        // certificates all fail the check.
        if (sigs != null && sigs.length == 1) {
            String currentSignature = DualUtil.getMD5(sigs[0].toByteArray());
            if (!currentSignature.equals(QIHOO_JAR_ADDIN_SIG)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
