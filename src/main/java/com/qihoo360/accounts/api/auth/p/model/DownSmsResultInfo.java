/*
 * Adds a "consume" count and a boolean "data" flag to the common error fields; they default to 0
 * and false when absent.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class DownSmsResultInfo extends GeneralInfo {
    public int consume;
    public boolean data;

    @Override
    public void from(JSONObject jo) {
        super.from(jo);
        if (jo != null) {
            consume = jo.optInt("consume");
            data = jo.optBoolean("data");
        }
    }
}
