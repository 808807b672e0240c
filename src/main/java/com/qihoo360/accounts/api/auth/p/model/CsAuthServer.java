/*
 * Describes an app by id, signature, package and version, and converts between that form and JSON.
 * from reads the four keys, toJsonObject writes them back, and the static toJson turns a list into
 * the text of a JSON array.
 */
package com.qihoo360.accounts.api.auth.p.model;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CsAuthServer extends Jsonable {
    private static final String TAG = "ACCOUNT.CsAuthServer";
    public int id;
    public String sig;
    public String pkg;
    public String ver;

    public CsAuthServer() {

    }

    public CsAuthServer(String sig, String pkg, String ver) {
        this.sig = sig;
        this.pkg = pkg;
        this.ver = ver;
    }

    @Override
    public void from(JSONObject jo) {
        if (jo != null) {
            id = jo.optInt("id");
            sig = jo.optString("sig");
            pkg = jo.optString("pkg");
            ver = jo.optString("ver");
        }
    }

    /**
     * Writes all four keys, and a null string field drops its key from the object. A JSONException
     * is only logged, and the partly built object is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", id);
            jo.put("sig", sig);
            jo.put("pkg", pkg);
            jo.put("ver", ver);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return jo;
    }

    /**
     * Adds each element's toJsonObject output in list order; an empty list gives "[]".
     */
    public static final String toJson(List<CsAuthServer> list) {
        JSONArray ja = new JSONArray();
        for (CsAuthServer as : list) {
            JSONObject jo = as.toJsonObject();
            ja.put(jo);
        }
        return ja.toString();
    }

}
