/*
 * Adds "consume" to the common error fields and stores the "data" string as mailHostUrl; absent
 * keys give 0 and the empty string.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class EmailActiveRegisterInfo extends GeneralInfo {
    int consume;
    public String mailHostUrl;

    @Override
    public void from(JSONObject jo) {
        super.from(jo);
        if (jo != null) {
            consume = jo.optInt("consume");
            mailHostUrl = jo.optString("data");
        }
    }
}
