/*
 * Reads the "zone" and "number" strings of a phone entry. A null object, as passed when
 * BaseUseInfo finds no "secmobile", leaves both fields null.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class SecMobile extends Jsonable {
    public String zone;
    public String number;

    @Override
    public void from(JSONObject jo) {
        if (jo != null) {
            zone = jo.optString("zone");
            number = jo.optString("number");
        }
    }
}
