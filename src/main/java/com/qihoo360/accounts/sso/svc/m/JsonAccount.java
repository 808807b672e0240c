/*
 * Holds one stored account, the names of the client packages that own it, and a size-limited set
 * of key/value user data, and converts all of it to and from the JSON kept by JsonStore. One
 * constructor serves live attaches; the other rebuilds an entry from JSON, keeping only owners
 * still installed with the same uid. Equality and hash depend only on the wrapped account, which
 * lets AccountsModel match entries against incoming account objects. User data sits in a priority
 * queue whose limit of 64 is enforced by hand on add and on load.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonAccount {
    private static final String TAG = "ACCOUNT.JsonAccount";
    
    private static final int MAX_USER_DATA_COUNT = 64;
    
    private QihooAccount account;
    private final ArrayList<String> packages;
    
    /**
     * The constructor argument is only the initial capacity, since PriorityBlockingQueue is
     * unbounded; the 64-entry limit comes from addUserData and initUserData polling the head. The
     * order is whatever UserDataEntry's comparison defines.
     */
    private final PriorityBlockingQueue<UserDataEntry> mUserDataQueue =
        new PriorityBlockingQueue<UserDataEntry>(MAX_USER_DATA_COUNT);

    /**
     * An empty packageName gives an entry with no owners, which is dropped on the next load or by
     * a package-wide detach.
     */
    public JsonAccount(QihooAccount account, String packageName) {
        this.account = account;
        this.packages = new ArrayList<String>();
        if (!TextUtils.isEmpty(packageName)) {
            this.packages.add(packageName);
        }
    }
    
    /**
     * A saved owner is kept only if a package of that name is in infos with a matching
     * applicationInfo.uid. For example, a saved {pkg: p, uid: 10123} survives only while p is
     * installed as uid 10123, so an uninstalled app, or one reinstalled under another uid, loses
     * ownership. The HashSet removes repeated names, and a null infos keeps no owners.
     */
    public JsonAccount(List<PackageInfo> infos, JSONObject jo) {
        this.account = new QihooAccount(jo);
        
        JSONArray ja = jo.optJSONArray("userdata");
        initUserData(ja);
        
        HashSet<String> set = new HashSet<String>();
        JSONArray pkgs = jo.optJSONArray("packages");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                JSONObject oi = pkgs.optJSONObject(i);
                if (oi != null) {
                    final String pkg = oi.optString("pkg");
                    final int uid = oi.optInt("uid");
                    if (!TextUtils.isEmpty(pkg) && infos != null) {
                        for (PackageInfo info : infos) {
                            if (pkg.equals(info.packageName)) {
                                if (info.applicationInfo != null) {
                                    if (info.applicationInfo.uid == uid) {
                                        set.add(pkg);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        this.packages = new ArrayList<String>();
        this.packages.addAll(set);
    }
    
    @Override
    public int hashCode() {
        // Derived from the wrapped account only, matching equals for pairs of entries.
        return 31 * 17 + this.account.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        } else if (o instanceof QihooAccount) {
            QihooAccount account = (QihooAccount)o;
            result = this.account.equals(account);
        } else if (o instanceof JsonAccount) {
            JsonAccount other = (JsonAccount)o;
            result = this.account.equals(other.account);
        }
        return result;
    }
    
    public final QihooAccount getAccount() {
        return this.account;
    }
    
    public final int getPackages() {
        return this.packages.size();
    }
    
    /**
     * Null or empty names never match, so they can't be owners.
     */
    public final boolean lookup(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < this.packages.size(); i++) {
                if (this.packages.get(i).equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Replaces the account object wholesale; owners and user data are untouched.
     */
    public final void update(QihooAccount account) {
        this.account = account;
    }
    
    public final void add(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (!lookup(packageName)) {
                this.packages.add(packageName);
            }
        }
    }
    
    /**
     * Removes at most one occurrence, which suffices because add and the JSON constructor never
     * store duplicates. The return tells callers whether this entry was owned by packageName.
     */
    public final boolean remove(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < this.packages.size(); i++) {
                if (this.packages.get(i).equals(packageName)) {
                    this.packages.remove(i);
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Writes the account's own fields plus userdata and packages arrays. Each owner is written
     * with its current uid from infos, and an owner missing from infos is left out, so it
     * disappears on the next load. A JSONException is logged and the partly filled object is still
     * returned.
     */
    public final JSONObject buildJSON(List<PackageInfo> infos) {
        JSONObject jo = account.toJSONObject();
        try {
            JSONArray userJa = buildJSONObjectFromUserData(mUserDataQueue);
            jo.put("userdata", userJa);

            JSONArray ja = new JSONArray();
            for (String pkg : packages) {
                for (PackageInfo info : infos) {
                    if (pkg.equals(info.packageName)) {
                        if (info.applicationInfo != null) {
                            JSONObject oi = new JSONObject();
                            oi.put("pkg", pkg);
                            oi.put("uid", info.applicationInfo.uid);
                            ja.put(oi);
                        }
                    }
                }
            }
            jo.put("packages", ja);
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return jo;
    }

    /**
     * Array order follows the queue's iterator, which PriorityBlockingQueue doesn't promise to be
     * priority order; loading re-offers every entry, so the order is rebuilt there.
     */
    private JSONArray buildJSONObjectFromUserData(PriorityBlockingQueue<UserDataEntry> userDataQueue) 
            throws JSONException {
        JSONArray ja = new JSONArray();
        if (userDataQueue != null) {
            Iterator<UserDataEntry> entryIterator = userDataQueue.iterator();
            while (entryIterator.hasNext()) {
                UserDataEntry entry = entryIterator.next();
                JSONObject jObj = entry.toJSONObject();
                ja.put(jObj);
            }
        }
        return ja;
    }
    
    /**
     * An equal entry, per UserDataEntry.equals, is taken out first so the new one replaces it
     * rather than sitting beside it. Then, at 64 entries, the head is polled before the offer: 64
     * entries plus a new key evicts one and leaves 64.
     */
    public void addUserData(String key, String value) {
        UserDataEntry entry = new UserDataEntry(key, value);
        boolean contains = mUserDataQueue.contains(entry);
        if (contains) {
            mUserDataQueue.remove(entry);
        }
        if (mUserDataQueue.size() >= MAX_USER_DATA_COUNT) {
            mUserDataQueue.poll();
        }
        mUserDataQueue.offer(entry);
    }
    
    /**
     * Returns the first entry with this key in iterator order, or null. The entry is removed, its
     * timestamp refreshed and then re-offered, because a priority queue does not reposition an
     * element whose fields change in place.
     */
    public String getUserData(String key) {
        if (key != null) {
            UserDataEntry selectEntry = null;
            Iterator<UserDataEntry> iterator = mUserDataQueue.iterator();
            while (iterator.hasNext()) {
                UserDataEntry entry = iterator.next();
                if (key.equals(entry.mKey)) {
                    selectEntry = entry;
                    break;
                }
            }
            if (selectEntry != null) {
                mUserDataQueue.remove(selectEntry);
                selectEntry.updateTimestamp();
                mUserDataQueue.offer(selectEntry);
                return selectEntry.mValue;
            }
        }
        return null;
    }
    
    /**
     * Malformed items are skipped one at a time rather than abandoning the rest. Afterwards the
     * queue is trimmed to 64 by polling heads, in case the stored array was larger.
     */
    private void initUserData(JSONArray ja) {
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject obj = ja.getJSONObject(i);
                    UserDataEntry entry = new UserDataEntry(obj);
                    mUserDataQueue.offer(entry);
                } catch (JSONException e) {
                    if (BuildEnv.LOGE_ENABLED) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            
            while (mUserDataQueue.size() > MAX_USER_DATA_COUNT) {
                mUserDataQueue.poll();
            }
        }
    }
}
