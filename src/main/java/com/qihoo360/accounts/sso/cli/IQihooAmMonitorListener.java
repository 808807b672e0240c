/*
 * Two callbacks: one carries a reason and an account hash when accounts change, and the other
 * carries the serial number of a canceled request.
 */
package com.qihoo360.accounts.sso.cli;

/**
 * {@link QihooAmMonitor} 的回调: 帐号变化、操作取消
 */
public interface IQihooAmMonitorListener {

    void onAccountsChanged(int reason, int accountHashCode);

    void onOperationCanceled(long requestSN);
}
