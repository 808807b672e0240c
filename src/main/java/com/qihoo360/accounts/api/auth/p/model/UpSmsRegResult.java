/*
 * Reads the common error fields and eight strings from an SMS registration result, among them
 * "qid", "mobile" and "randpwd". Each absent key becomes the empty string, and a null object
 * leaves all of them null.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class UpSmsRegResult extends GeneralInfo {
    public String isregsucc;
    public String randcode;
    public String bizparams;
    public String mobile;
    public String qid;
    public String randpwd;
    public String q;
    public String t;

    @Override
    public void from(JSONObject jo) {
        super.from(jo);
        if (jo != null) {
            isregsucc = jo.optString("isregsucc");
            randcode = jo.optString("randcode");
            bizparams = jo.optString("bizparams");
            mobile = jo.optString("mobile");
            qid = jo.optString("qid");
            randpwd = jo.optString("randpwd");
            q = jo.optString("q");
            t = jo.optString("t");
        }
    }
}
