/*
 * Reads one result entry from JSON: the integers "id", "flags" and "values" and the string "body".
 * Missing integers become 0, and a null object changes nothing.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public final class CsAuthResult extends Jsonable {
    public int id;
    public int flags;
    public int values;
    public String body;

    @Override
    public void from(JSONObject jo) {
        if (jo != null) {
            id = jo.optInt("id");
            flags = jo.optInt("flags");
            values = jo.optInt("values");
            body = jo.optString("body");
        }
    }

}
