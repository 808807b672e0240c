/*
 * Wraps the common error fields, "consume", and an UpSmsRegResult parsed from the nested "data"
 * object. data is created for any non-null input, even if "data" is missing.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class UpSmsRegResultInfo extends GeneralInfo {
    public int consume;
    public UpSmsRegResult data;

    @Override
    public void from(JSONObject jo) {
        super.from(jo);
        if (jo != null) {
            consume = jo.optInt("consume");
            data = new UpSmsRegResult();
            data.from(jo.optJSONObject("data"));
        }
    }
}
