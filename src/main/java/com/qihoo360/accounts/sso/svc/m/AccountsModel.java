/*
 * Keeps the in-memory list of stored accounts shared by client packages, each entry recording
 * which packages have attached to it, and mirrors it to the encrypted store and to listeners. The
 * constructor loads the list through JsonStore and, when nothing was stored, seeds it from the
 * host callback's saved accounts. Every public method is synchronized on the model. Each change to
 * the list is followed by a full rewrite via storeAccountsLocked and, in most cases, an
 * ACCOUNTS_UPDATED broadcast carrying a reason code and the changed account's hash. Entries lose
 * packages through the detach calls and are dropped once none remain; removeAccount drops an entry
 * outright and also clears it from the host's backup.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

import java.util.ArrayList;

public class AccountsModel {
    private static final String TAG = "ACCOUNT.AccountsModel";

    private final Context mContext;
    /**
     * Entries are unique by account equality, because insertAccountIntoCacheLocked refuses
     * duplicates, so each lookup loop can stop at its first match.
     */
    private final ArrayList<JsonAccount> mAccounts = new ArrayList<JsonAccount>();

    /**
     * Loads stored accounts first and consults the host only when that yields an empty list, e.g.
     * on first run or when the stored text could not be decrypted or parsed.
     */
    public AccountsModel(Context context) {
        mContext = context;
        JsonStore.loadAccounts(mContext, mAccounts);
        if (mAccounts.size() <= 0) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "no accounts, try from host");
            }
            // Stays null when there is no host callback or the call throws; any Throwable from the
            // host is logged and swallowed, so construction still completes with an empty list.
            QihooAccount[] accounts = null;
            try {
                if (QihooServiceController.sServiceHostCallback != null) {
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "loading accounts from host");
                    }
                    accounts = QihooServiceController.sServiceHostCallback.getSavedAccounts(mContext);
                    if (BuildEnv.LOGD_ENABLED) {
                        Log.d(TAG, "found accounts: " + (accounts != null ? accounts.length : -1));
                    }
                }
            } catch (Throwable e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Each host account gets this process's own package name as its owner, since the host
            // supplies no owner list; duplicates are skipped by insertAccountIntoCacheLocked, and
            // the result is persisted once after the loop.
            if (accounts != null && accounts.length > 0) {
                String packageName = mContext.getPackageName();
                for (int i = 0; i < accounts.length; i++) {
                    insertAccountIntoCacheLocked(accounts[i], packageName);
                }
                storeAccountsLocked();
            }
        } 
    }
    
    /**
     * Builds an array whose index i matches list index i, holding a new account object made from
     * each stored one. Its mOwned is set to whether packageName is in that entry's owner list, so
     * a null or empty packageName leaves every mOwned false.
     */
    public synchronized QihooAccount[] getAccounts(String packageName) {
        QihooAccount[] array = new QihooAccount[mAccounts.size()];
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            QihooAccount account = new QihooAccount(acc.getAccount());
            account.mOwned = acc.lookup(packageName);
            array[i] = account;
        }
        return array;
    }

    /**
     * Returns false only for a null account. A new account is added with packageName as its only
     * owner and broadcast with reason 1. A known one has its stored object replaced, gains
     * packageName if absent, is pushed to the host backup when the host already holds it, and is
     * broadcast with reason 3. The store is rewritten in both cases.
     */
    public synchronized boolean attachAccount(QihooAccount account, String packageName) {
        boolean result = true;
        if (account == null) {
            result = false;
        } else {
            boolean added = false;
            if (!lookupAccountCacheLocked(account)) {
                insertAccountIntoCacheLocked(account, packageName);
                added = true;
            } else {
                updateAccountFromCacheLocked(account, packageName);
                updateBackupAccount(account);
            }
            storeAccountsLocked();
            sendAccountsChangedBroadcast(added ? 1 
                    : 3, account.hashCode());
        }
        return result;
    }

    /**
     * Succeeds only when the account is stored and packageName is among its owners. Removing the
     * last owner drops the whole entry, which the size comparison detects: size 3 before and 2
     * after gives reason 2, while an entry that keeps other owners gives reason 3.
     */
    public synchronized boolean detachAccount(QihooAccount account, String packageName) {
        boolean result = false;
        if (account != null) {
            if (lookupAccountCacheLocked(account, packageName)) {
                boolean removed = false;
                int size1 = mAccounts.size();
                removeAccountRefFromCacheLocked(account, packageName);
                int size2 = mAccounts.size();
                if (size2 != size1) {
                    removed = true;
                }
                storeAccountsLocked();
                sendAccountsChangedBroadcast(removed ? 2 
                        : 3, account.hashCode());
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Strips packageName from every entry. With A owned by {p1, p2} and B by {p1}, detaching p1
     * leaves A with {p2} and drops B, so the size falls from 2 to 1 and a reason-2 broadcast is
     * sent. The account hash is 0 because several entries may change at once.
     */
    public synchronized boolean detachAccount(String packageName) {
        boolean result = false;
        int size1 = mAccounts.size();
        boolean flag = removeAccountRefFromCacheLocked(packageName);
        int size2 = mAccounts.size();
        
        boolean removed = false;
        if (size2 != size1) {
            removed = true;
        }

        // Nothing is written when no entry referenced the package; an entry that only lost an
        // owner is stored but not broadcast.
        if (flag) {
            storeAccountsLocked();
            if (removed) {
                sendAccountsChangedBroadcast(2,
                        0);
            }
            result = true;
        }

        return result;
    }
    
    /**
     * Drops the entry whatever packages still own it, unlike detachAccount, and also deletes the
     * account from the host's backup if the host holds it.
     */
    public synchronized boolean removeAccount(QihooAccount account) {
        boolean result = false;
        if (account != null && lookupAccountCacheLocked(account)) {
            boolean rc = removeAccountFromCacheLocked(account);
            if (rc) {
                storeAccountsLocked();
                removeFromBackup(account);
                sendAccountsChangedBroadcast(2,
                        account.hashCode());
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Accounts that are not stored are ignored. Otherwise the pair goes into that entry's bounded
     * user-data queue, the store is rewritten and reason 4 is broadcast.
     */
    public synchronized void setUserData(QihooAccount account, String key, String value) {
        if (account != null) {
            JsonAccount jAccount = lookupAccountCacheLooked(account);
            if (jAccount != null) {
                jAccount.addUserData(key, value);
                storeAccountsLocked();
                sendAccountsChangedBroadcast(4,
                        account.hashCode());
            }
        }
    }
    
    /**
     * Reading is not a pure lookup: JsonAccount.getUserData re-queues the entry with a new
     * timestamp, and that change is only persisted by the next write.
     */
    public synchronized String getUserData(QihooAccount account, String key) {
        String result = null;
        if (account != null) {
            JsonAccount jAccount = lookupAccountCacheLooked(account);
            if (jAccount != null) {
                result = jAccount.getUserData(key);
            }
        }
        return result;
    }
    
    /**
     * All lookups scan from the end and rely on JsonAccount.equals accepting an account object,
     * which compares the wrapped accounts.
     */
    private final boolean lookupAccountCacheLocked(QihooAccount account) {
        boolean found = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    
    /**
     * True only when the account is stored and packageName is one of its owners; an empty
     * packageName never matches.
     */
    private final boolean lookupAccountCacheLocked(QihooAccount account, String packageName) {
        boolean found = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                if (acc.lookup(packageName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Same scan as lookupAccountCacheLocked, but it returns the matching entry, or null, so
     * callers can reach its user data.
     */
    private final JsonAccount lookupAccountCacheLooked(QihooAccount account) {
        JsonAccount found = null;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                found = acc;
                break;
            }
        }
        return found;
    }
    
    /**
     * Does nothing when the account is already stored, so in that case packageName is not added;
     * attachAccount uses updateAccountFromCacheLocked for known accounts instead.
     */
    private final void insertAccountIntoCacheLocked(QihooAccount account, String packageName) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                return;
            }
        }
        JsonAccount acc = new JsonAccount(account, packageName);
        mAccounts.add(acc);
    }
    
    /**
     * Replaces the stored account object with the caller's, so newer fields win, while keeping the
     * entry's owners and user data; JsonAccount.add ignores an empty or repeated package.
     */
    private final boolean updateAccountFromCacheLocked(QihooAccount account, String packageName) {
        boolean found = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                acc.update(account);
                acc.add(packageName);
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Removes the first equal entry regardless of its owners; because entries are unique, no other
     * copy remains.
     */
    private final boolean removeAccountFromCacheLocked(QihooAccount account) {
        boolean found = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                mAccounts.remove(i);
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns true whenever the account matches, even if packageName wasn't an owner. An entry
     * left with zero owners is removed, so no ownerless account stays listed.
     */
    private final boolean removeAccountRefFromCacheLocked(QihooAccount account, String packageName) {
        boolean found = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            if (acc.equals(account)) {
                found = true;
                acc.remove(packageName);
                if (acc.getPackages() <= 0) {
                    mAccounts.remove(i);
                }
                break;
            }
        }
        return found;
    }
    
    /**
     * Walks backwards so mAccounts.remove(i) doesn't shift entries not yet visited. Any entry with
     * no owners after the step is dropped, and the return says whether at least one entry actually
     * lost packageName.
     */
    private final boolean removeAccountRefFromCacheLocked(String packageName) {
        boolean flag = false;
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            JsonAccount acc = mAccounts.get(i);
            boolean rc = acc.remove(packageName);
            if (rc) {
                flag = true;
            }
            if (acc.getPackages() <= 0) {
                mAccounts.remove(i);
            }
        }
        return flag;
    }
    
    /**
     * Writes the whole list on each call. Serialization omits owner packages that are no longer
     * installed.
     */
    private final void storeAccountsLocked() {
        JsonStore.storeAccounts(mContext, mAccounts);
    }
    
    /**
     * As used by the callers here, reason is 1 for an added entry, 2 for a removed one, 3 when a
     * kept entry is updated or loses an owner, and 4 for user data. The second extra is the
     * account's hashCode, or 0 when several entries may have changed.
     */
    private final void sendAccountsChangedBroadcast(int reason, int changedAccountHashcode) {
        Intent intent = new Intent("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
        intent.putExtra("reason", reason);
        intent.putExtra("key_accounts_changed_account", changedAccountHashcode);
        mContext.sendBroadcast(intent);
    }

    /**
     * Touches the host only when it reports the account as saved, so accounts the host never held
     * aren't sent to it.
     */
    private void removeFromBackup(QihooAccount account) {
        if (QihooServiceController.sServiceHostCallback != null) {
            if (QihooServiceController.sServiceHostCallback.isAccountSaved(mContext, account)) {
                QihooServiceController.sServiceHostCallback.removeAccount(mContext, account);
            }
        }
    }

    /**
     * Passes the updated account to the host's addAccount only if the host already holds it,
     * keeping that copy current without adding new ones.
     */
    private void updateBackupAccount(QihooAccount account) {
        if (QihooServiceController.sServiceHostCallback != null) {
            if (QihooServiceController.sServiceHostCallback.isAccountSaved(mContext, account)) {
                QihooServiceController.sServiceHostCallback.addAccount(mContext, account);
            }
        }
    }

}
