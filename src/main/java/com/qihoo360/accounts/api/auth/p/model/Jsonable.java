/*
 * Base for the response models: subclasses implement from(JSONObject), and the final from(String)
 * parses raw text before handing the object to it.
 */
package com.qihoo360.accounts.api.auth.p.model;

import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Jsonable {
    private static final String TAG = "ACCOUNT.Jsonable";

    public abstract void from(JSONObject jo);

    /**
     * Returns false, without calling from(JSONObject), when the text is not valid JSON. Returns
     * true after the subclass has filled its fields.
     */
    public final boolean from(String json) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if (jo == null) {
            return false;
        }
        from(jo);
        return true;
    }
}
