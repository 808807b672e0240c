/*
 * Persists the account list as a DES-encrypted JSON array in app-private storage and reads it
 * back. Both loadAccounts and storeAccounts first derive the key once per process in buildKey,
 * pass the text through DesUtil, and fetch the installed package list so JsonAccount can match
 * owners with their uids. Writes go to a .new file that is then renamed over the .dat file, and
 * reads fall back to the .new file when the .dat file is missing. Read, parse and write errors and
 * empty decrypt or encrypt results are logged and lead to an empty load or a skipped write rather
 * than an exception.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonStore {
    private static final String TAG = "ACCOUNT.JsonStore";
    
    /**
     * Cached DES key; once non-empty it is reused for the rest of the process, so every load and
     * store shares one key.
     */
    private static String sKey;

    /**
     * Appends to accounts rather than replacing its contents. The list is left unchanged when no
     * file exists, decryption yields nothing, the text isn't a JSON array, or the array is empty.
     */
    public static void loadAccounts(Context context, ArrayList<JsonAccount> accounts) {
        buildKey(context);
        String text = fromFile(context);
        if (!TextUtils.isEmpty(text)) {
            text = DesUtil.decryptDES(text, sKey);
            if (TextUtils.isEmpty(text)) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "decrypt is empty");
                }
            } else {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "decrypt: length=" + text.length());
                }
                JSONArray ja = null;
                try {
                    ja = new JSONArray(text);
                } catch (Throwable e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                if (ja != null && ja.length() > 0) {
                    // Fetched once here and shared by every JsonAccount built from the array, so
                    // owner checks don't query the package manager per account.
                    List<PackageInfo> infos = BinderUtils.getInstalledPackages(
                            context.getPackageManager(), 0);
                    fromJSON(accounts, infos, ja);
                } else {
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "empty json database");
                    }
                }
            }
        }
    }
    
    /**
     * An empty list still serializes to "[]", which is non-empty, so removing the last account
     * does overwrite the file.
     */
    public static final void storeAccounts(Context context, ArrayList<JsonAccount> accounts) {
        buildKey(context);
        JSONArray ja = toJSON(context, accounts);
        String text = ja.toString();
        if (!TextUtils.isEmpty(text)) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "encrypt: length=" + text.length());
            }
            text = DesUtil.encryptDES(text, sKey);
            if (TextUtils.isEmpty(text)) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "encrypt is empty");
                }
            } else {
                toFile(context, text);
            }
        }
    }
    
    /**
     * Any leftover .new file is cleared first, both by path and through deleteFile, so stale bytes
     * can't be renamed in. On a write error the partial .new file is deleted and the existence
     * check then skips the rename, leaving the last .dat file in place. The check uses
     * ServiceFileUtils.getPath, so it only finds the file when that directory is the one
     * openFileOutput writes to.
     */
    private static final void toFile(Context context, String text) {
        final String filename = "qihoo360_accounts_db.new";
        File newFile = new File(ServiceFileUtils.getPath(context) + "/" + filename);
        if (newFile.exists()) {
            newFile.delete();
        }
        context.deleteFile(filename);
        OutputStream os = null;
        try {
            os = context.openFileOutput(filename, Context.MODE_PRIVATE);
            os.write(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            newFile.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        
        if (!newFile.exists()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "can't create temp json database");
            }
        } else {
            // The .dat file is deleted before the rename. If the process stops between the two
            // steps, only .new remains, and fromFile reads that instead.
            File file = new File(ServiceFileUtils.getPath(context) + "/qihoo360_accounts_db.dat");
            if (file.exists()) {
                file.delete();
            }
            newFile.renameTo(file);
        }
    }
    
    /**
     * Returns null when neither file exists or reading fails; otherwise it returns the whole file
     * as UTF-8 text, read in 1024-char chunks.
     */
    private static final String fromFile(Context context) {
        String text = null;
        final String filename = "qihoo360_accounts_db.dat";
        String inputName = filename;
        File file = new File(ServiceFileUtils.getPath(context) + "/" + filename);
        if (!file.exists()) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "json database not found");
            }
            File tempFile = 
                new File(ServiceFileUtils.getPath(context) + "/qihoo360_accounts_db.new");
            if (!tempFile.exists()) {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "temp json database not found");
                }
                return text;    // null
            } else {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "use temp json database");
                }
                inputName = "qihoo360_accounts_db.new";
            }
        }
        InputStream input = null; 
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            input = context.openFileInput(inputName);
            Reader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            text = writer.toString();
        } catch (Throwable e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return text;
    }
    
    /**
     * The installed-package list is fetched once per store and passed to each account, so each
     * owner's current uid is written.
     */
    private static final JSONArray toJSON(Context context, ArrayList<JsonAccount> accounts) {
        JSONArray ja = new JSONArray();
        if (accounts != null) {
            List<PackageInfo> infos = BinderUtils.getInstalledPackages(context.getPackageManager(), 0);
            for (int i = 0; i < accounts.size(); i++) {
                JsonAccount acc = accounts.get(i);
                ja.put(acc.buildJSON(infos));
            }
        }
        return ja;
    }
    
    /**
     * Non-object items are skipped. An account whose owners were all filtered out, for being
     * uninstalled or having a changed uid, is not added.
     */
    private static final void fromJSON(ArrayList<JsonAccount> accounts, List<PackageInfo> infos, JSONArray ja) {
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null) {
                JsonAccount acc = new JsonAccount(infos, jo);
                if (acc.getPackages() > 0) {
                    accounts.add(acc);
                }
            }
        }
    }
    
    /**
     * The key is the first 8 characters of the MD5 of the device id joined with this app's uid.
     * For example, device id d and uid 10123 hash the string d10123, and 8 characters match DES's
     * 8-byte key. It is computed only while sKey is empty, so a later change to these inputs in
     * the same process has no effect.
     */
    private static final void buildKey(Context context) {
        if (TextUtils.isEmpty(sKey)) {
            String devID = DeviceUtils.getDeviceId(context);
            int uid = context.getApplicationInfo().uid;
            String md5 = MD5Util.getMD5code(devID + uid);
            if (md5.length() >= 8) {
                sKey = md5.substring(0, 8);
            } else {
                // fallback key when the digest is too short
                sKey = "PLACEHLD";
            }
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "buildKey: uid=" + uid);
            }
        }
    }

}
