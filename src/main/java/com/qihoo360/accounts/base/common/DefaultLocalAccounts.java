/*
 * Keeps the local account list as one JSON array string in private SharedPreferences. Each call
 * loads the whole list. Writes change the list in memory and commit it back. No state is held
 * between calls. Matching in contains and remove depends on QihooAccount's equals.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 默认的本地帐号存储: 以 JSON 数组存在 SharedPreferences 中
 */
public class DefaultLocalAccounts implements ILocalAccountsCallback {

    private static final String TAG = "ACCOUNT.DefaultLocalAccounts";

    private static final String PREF_NAME = "qihoo360_accounts_local";

    private static final String KEY_ACCOUNTS = "accounts";

    public DefaultLocalAccounts() {
    }

    @Override
    public QihooAccount[] getSavedAccounts(Context context) {
        ArrayList<QihooAccount> accounts = load(context);
        return accounts.toArray(new QihooAccount[accounts.size()]);
    }

    @Override
    public boolean isAccountSaved(Context context, QihooAccount account) {
        return load(context).contains(account);
    }

    @Override
    public void addAccount(Context context, QihooAccount account) {
        ArrayList<QihooAccount> accounts = load(context);
        // Removing first turns add into a move to the end: an account already saved is not
        // duplicated and becomes the last entry.
        accounts.remove(account);
        accounts.add(account);
        save(context, accounts);
    }

    @Override
    public void removeAccount(Context context, QihooAccount account) {
        ArrayList<QihooAccount> accounts = load(context);
        // Writes only when an entry was actually removed.
        if (accounts.remove(account)) {
            save(context, accounts);
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static ArrayList<QihooAccount> load(Context context) {
        ArrayList<QihooAccount> accounts = new ArrayList<QihooAccount>();
        try {
            // A missing key reads as "[]", giving an empty list. If parsing fails partway, the
            // accounts read before the failure are returned and the rest are skipped.
            JSONArray ja = new JSONArray(getPrefs(context).getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < ja.length(); i++) {
                accounts.add(new QihooAccount(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return accounts;
    }

    private static void save(Context context, ArrayList<QihooAccount> accounts) {
        JSONArray ja = new JSONArray();
        for (QihooAccount account : accounts) {
            ja.put(account.toJSONObject());
        }
        // commit() writes synchronously before returning.
        getPrefs(context).edit().putString(KEY_ACCOUNTS, ja.toString()).commit();
    }
}
