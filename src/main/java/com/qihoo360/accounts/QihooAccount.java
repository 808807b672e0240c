/*
 * Holds one account record (login name, qid, Q/T values and profile fields) and converts it to and
 * from JSON and Parcels for the account service. Identity is the qid alone. equals and hashCode
 * ignore every other field, so two records with the same qid but different tokens count as equal
 * in sets and maps. Every field except mOwned is final. mOwned travels through Parcels and the
 * copy constructor but not through JSON.
 */
package com.qihoo360.accounts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.base.env.BuildEnv;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360 帐号: 登录名、qid、Q/T 及用户信息, 以 qid 区分
 */
public class QihooAccount implements Parcelable {

    private static final String TAG = "ACCOUNT.QihooAccount";

    public final String mAccount;
    public final String mQID;
    public final String mQ;
    public final String mT;
    public final String mUsername;
    public final String mNickname;
    public final String mLoginEmail;
    public final String mAvatorUrl;
    public final boolean mAvatorFlag;

    /**
     * Mutable and left out of equality. No constructor parameter sets it, so callers assign it
     * after construction.
     */
    public boolean mOwned;

    public QihooAccount(String account, String qid, String q, String t, String username, String nickname,
            String loginEmail, String avatorUrl, boolean avatorFlag) {
        mAccount = account;
        mQID = qid;
        mQ = q;
        mT = t;
        mUsername = username;
        mNickname = nickname;
        mLoginEmail = loginEmail;
        mAvatorUrl = avatorUrl;
        mAvatorFlag = avatorFlag;
    }

    public QihooAccount(QihooAccount other) {
        this(other.mAccount, other.mQID, other.mQ, other.mT, other.mUsername, other.mNickname,
                other.mLoginEmail, other.mAvatorUrl, other.mAvatorFlag);
        mOwned = other.mOwned;
    }

    /**
     * Missing keys fall back to optString's and optBoolean's defaults instead of throwing, and
     * mOwned stays false. The key names must match toJSONObject's; for example, head_pic maps to
     * mAvatorUrl.
     */
    public QihooAccount(JSONObject jo) {
        this(jo.optString("account"), jo.optString("qid"), jo.optString("q"), jo.optString("t"),
                jo.optString("username"), jo.optString("nickname"), jo.optString("loginemail"),
                jo.optString("head_pic"), jo.optBoolean("head_flag"));
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: eight strings, the avatar flag,
     * then mOwned. Adding a field means changing both places together.
     */
    private QihooAccount(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readInt() != 0);
        mOwned = in.readInt() != 0;
    }

    public String getAccount() {
        return mAccount;
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("account", mAccount);
            jo.put("qid", mQID);
            jo.put("q", mQ);
            jo.put("t", mT);
            jo.put("username", mUsername);
            jo.put("nickname", mNickname);
            jo.put("loginemail", mLoginEmail);
            jo.put("head_pic", mAvatorUrl);
            jo.put("head_flag", mAvatorFlag);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof QihooAccount)) {
            return false;
        }
        // TextUtils.equals treats two null qids as equal, so accounts without a qid all compare
        // equal to one another.
        return TextUtils.equals(mQID, ((QihooAccount) o).mQID);
    }

    @Override
    public int hashCode() {
        // Hashes only the qid, consistent with equals; a null qid hashes to 0.
        return mQID != null ? mQID.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only account, qid and owned; the Q/T values and profile fields are left out.
        return "QihooAccount {account=" + mAccount + ", qid=" + mQID + ", owned=" + mOwned + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccount);
        dest.writeString(mQID);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeString(mUsername);
        dest.writeString(mNickname);
        dest.writeString(mLoginEmail);
        dest.writeString(mAvatorUrl);
        dest.writeInt(mAvatorFlag ? 1 : 0);
        dest.writeInt(mOwned ? 1 : 0);
    }

    public static final Parcelable.Creator<QihooAccount> CREATOR = new Parcelable.Creator<QihooAccount>() {

        @Override
        public QihooAccount createFromParcel(Parcel in) {
            return new QihooAccount(in);
        }

        @Override
        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };
}
