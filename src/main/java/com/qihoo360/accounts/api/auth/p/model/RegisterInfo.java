/*
 * Reads the common error fields, a "consume" count and a BaseUseInfo parsed from the nested "data"
 * object. data is created for any non-null input, with empty fields if "data" is absent.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class RegisterInfo extends GeneralInfo {
    int consume;
    public BaseUseInfo data;

    @Override
    public void from(JSONObject jo) {
        super.from(jo);
        if (jo != null) {
            consume = jo.optInt("consume");
            data = new BaseUseInfo();
            data.from(jo.optJSONObject("data"));
        }
    }
}
