/*
 * Reads the status fields that the response classes share: "errno", "errmsg" and the "errdetail"
 * object.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class GeneralInfo extends Jsonable {
    public int errno;
    public String errnoString;
    public String errmsg;
    public JSONObject errDetail;

    @Override
    public void from(JSONObject jo) {
        if (jo != null) {
            errno = jo.optInt("errno");
            // Reads the same key as errno but keeps it as text, so a value that optInt cannot read
            // as a number (errno is then 0) is still available.
            errnoString = jo.optString("errno");
            errmsg = jo.optString("errmsg");
            errDetail = jo.optJSONObject("errdetail");
        }
    }
}
