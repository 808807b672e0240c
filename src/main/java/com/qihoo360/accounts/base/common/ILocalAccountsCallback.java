/*
 * Contract for a host-side account store with read, membership, add and remove operations; each
 * receives the Context to work with.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * 宿主应用自己保存的帐号, SSO 帐号库为空时用来初始化
 */
public interface ILocalAccountsCallback {

    QihooAccount[] getSavedAccounts(Context context);

    boolean isAccountSaved(Context context, QihooAccount account);

    void addAccount(Context context, QihooAccount account);

    void removeAccount(Context context, QihooAccount account);
}
