/*
 * Adds a "consume" count and a BaseUseInfo built from the nested "user" object to the common error
 * fields.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class LoginInfo extends GeneralInfo {
    int consume;
    public BaseUseInfo user;

    @Override
    public void from(JSONObject jo) {
        super.from(jo);
        if (jo != null) {
            consume = jo.optInt("consume");
            // Created even when "user" is missing, so user is non-null after any non-null input.
            user = new BaseUseInfo();
            user.from(jo.optJSONObject("user"));
        }
    }
}
