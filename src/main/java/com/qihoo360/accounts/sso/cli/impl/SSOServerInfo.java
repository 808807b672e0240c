/*
 * Plain record for one blacklist entry, converted to and from a JSON object with the short keys
 * id, pkg, sig and ver.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import org.json.JSONException;
import org.json.JSONObject;

public final class SSOServerInfo {
    public int id;
    public String packageName;
    public String sig;
    public String version;

    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("sig", sig);
            jo.put("pkg", packageName);
            jo.put("ver", version);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
            }
        }
        return jo;
    }

    /**
     * Missing keys do not throw: optInt yields 0 and optString an empty string. An entry saved
     * with unset sig and version therefore reads back with empty strings.
     */
    public static SSOServerInfo fromJsonObject(JSONObject jsonObj) {
        SSOServerInfo info = new SSOServerInfo();
        info.id = jsonObj.optInt("id");
        info.packageName = jsonObj.optString("pkg");
        info.sig = jsonObj.optString("sig");
        info.version = jsonObj.optString("ver");
        return info;
    }
}
