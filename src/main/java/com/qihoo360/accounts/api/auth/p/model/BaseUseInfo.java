/*
 * Maps a user JSON object onto account fields. It renames "head_pic" and "head_flag", parses the
 * nested "secmobile" object into a SecMobile, and keeps the whole source object so keys not mapped
 * here can still be read.
 */
package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

public class BaseUseInfo extends Jsonable {
    public String qid;
    public String username;
    public String loginemail;
    public String nickname;
    public String q;
    public String t;

    public String headPic;
    public int headFlag;
    public SecMobile secmobile;
    public String secemail;

    public JSONObject orgInfo;

    @Override
    public void from(JSONObject jo) {
        if (jo != null) {
            qid = jo.optString("qid");
            username = jo.optString("username");
            loginemail = jo.optString("loginemail");
            nickname = jo.optString("nickname");
            q = jo.optString("q");
            t = jo.optString("t");

            headPic = jo.optString("head_pic");
            headFlag = jo.optInt("head_flag");

            // Created whenever jo is non-null, so secmobile is non-null after any such call even
            // when "secmobile" is absent; its fields then stay null.
            secmobile = new SecMobile();
            secmobile.from(jo.optJSONObject("secmobile"));
            secemail = jo.optString("secemail");
            // Holds a reference to the input object itself, so later changes to jo show through
            // orgInfo.
            orgInfo = jo;
        }
    }
}
