/*
 * A key/value pair stamped with the creation time in milliseconds, convertible to and from JSON
 * under the fields "key", "value" and "timestamp". Equality and hashing use the key alone.
 * compareTo returns 0 for equal keys and otherwise orders entries by timestamp.
 */
package com.qihoo360.accounts.sso.svc.m;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDataEntry implements Comparable<UserDataEntry> {
    public String mKey;
    public String mValue;
    public long mTimestamp;

    public UserDataEntry(String key, String value) {
        mKey = key;
        mValue = value;
        mTimestamp = System.currentTimeMillis();
    }

    public UserDataEntry(JSONObject jObj) {
        if (jObj == null)
            throw new RuntimeException("Invalid Parameter - JSONObject is null!");

        // Missing fields become an empty string or 0 rather than an error.
        mKey = jObj.optString("key");
        mValue = jObj.optString("value");
        mTimestamp = jObj.optLong("timestamp");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jObj = new JSONObject();

        jObj.put("key", mKey);
        jObj.put("value", mValue);
        jObj.put("timestamp", mTimestamp);

        return jObj;
    }

    public void updateTimestamp() {
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(UserDataEntry another) {
        if (another != null) {
            // Equal keys compare as 0 whatever their times. Different keys with equal timestamps
            // also give 0, and times 5 against 3 give 1.
            if (mKey.equals(another.mKey))
                return 0;

            return (mTimestamp > another.mTimestamp) ? 1 :
                    ((mTimestamp == another.mTimestamp) ? 0 : -1);
        }
        // A null argument ranks below this entry.
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof UserDataEntry) {
                UserDataEntry another = (UserDataEntry)o;
                return mKey.equals(another.mKey);
            } else if (o instanceof String) {
                String anotherKey = (String)o;
                return mKey.equals(anotherKey);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // mKey must be non-null here, in equals and in compareTo.
        return mKey.hashCode();
    }

    @Override
    public String toString() {
        return mKey + "/" + mValue;
    }
}
