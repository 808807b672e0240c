/*
 * Persists a blacklist of service packages as a JSON array in one file under the service-file
 * directory, and reads it back. saveBlackList turns each cached service description into an
 * SSOServerInfo that carries only the package name and an id derived from it, then rewrites the
 * whole file. loadBlackList parses that file and fills a caller-supplied map keyed by package
 * name. The two methods share only the file path, so both must build it the same way.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsStore {
    private static final String TAG = "ACCOUNT.CsStore";

    /**
     * If the file is absent, the map is left untouched. Entries are added to the map rather than
     * replacing it, and a later entry with the same package name overwrites an earlier one. On an
     * IO or JSON error the error is logged, and any entries already put stay in the map.
     */
    public static final void loadBlackList(Context context, Map<String, SSOServerInfo> blacklistmap) {
        File csAuthFile = new File(ServiceFileUtils.getPath(context) + "/qihoo360_accounts_cs_auth.dat");
        if (csAuthFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(csAuthFile);
                int length = fis.available();
                byte[] buf = new byte[length];
                fis.read(buf);
                fis.close();
                // Decoded with the platform default charset, which matches the getBytes call in
                // saveBlackList.
                String text = new String(buf);
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    SSOServerInfo info = SSOServerInfo.fromJsonObject(jsonObject);
                    blacklistmap.put(info.packageName, info);
                }
            } catch (IOException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (JSONException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * A null list writes nothing and leaves any existing file as it was. An empty list writes an
     * empty JSON array, which clears the blacklist.
     */
    public static final void saveBlackList(Context context,
            ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> services) {
        if (services != null) {
            List<SSOServerInfo> blackList = new ArrayList<SSOServerInfo>();
            for (int i = 0; i < services.size(); ++i) {
                RegisteredServicesCache.ServiceInfo<QihooServiceDescription> servInfo = services.get(i);

                SSOServerInfo info = new SSOServerInfo();
                info.packageName = servInfo.type.packageName;
                // The id is just the hash of the package name, so it comes out the same on every
                // save. The sig and version fields are left unset.
                info.id = info.packageName.hashCode();
                blackList.add(info);
            }

            JSONArray array = new JSONArray();
            for (SSOServerInfo info : blackList) {
                JSONObject json = info.toJsonObject();
                array.put(json);
            }
            File apFile = new File(ServiceFileUtils.getPath(context) + "/qihoo360_accounts_cs_auth.dat");
            FileOutputStream fos = null;
            try {
                // Opening the stream without append truncates the file, so each save replaces the
                // previous list.
                fos = new FileOutputStream(apFile);
                fos.write(array.toString().getBytes());
                fos.flush();
            } catch (IOException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } finally {
                IoStreamUtils.closeSilently(fos);
            }
        }
    }
}
