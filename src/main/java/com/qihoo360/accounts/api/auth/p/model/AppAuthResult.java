/*
 * Fills four string fields from a JSON object's "sig", "pkg", "ver" and "permit1" keys. A missing
 * key gives the empty string, and a null object leaves the fields unchanged.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class AppAuthResult extends Jsonable {
    public String sig;
    public String pkg;
    public String ver;
    public String permit1;

    @Override
    public void from(JSONObject jo) {
        if (jo != null) {
            sig = jo.optString("sig");
            pkg = jo.optString("pkg");
            ver = jo.optString("ver");
            permit1 = jo.optString("permit1");
        }
    }
}
