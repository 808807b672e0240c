/*
 * Process-wide static switches and settings for the account service. Enabled status is stored as
 * the absence of a stop-flag file, so it persists across processes. The other settings are auth
 * toggles, debug options, an auth key triple and the host callback, and they live only in static
 * fields. Defaults leave the auth checks on and the debug options off. openDebugMode turns every
 * debug option on at once.
 */
package com.qihoo360.accounts.sso.svc;

import android.content.Context;

import com.qihoo360.accounts.base.common.DefaultLocalAccounts;
import com.qihoo360.accounts.base.common.ILocalAccountsCallback;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;

import java.io.File;

public class QihooServiceController {
    private static boolean sEnableCsAuth         = true;
    private static boolean sAuthServerEnabled    = true;
    private static boolean sAuthClientEnabled    = true;
    private static boolean sDebugCertEnabled     = false;
    private static boolean sDebugBindSelfEnabled = false;

    private static String  sAuthKeyFrom;
    private static String  sAuthKeySignKey;
    private static String  sAuthKeyCryptKey;

    /**
     * Public and mutable; set through installServiceHost or initSSO, and null until one of them
     * runs.
     */
    public static ILocalAccountsCallback sServiceHostCallback;

    public static final boolean isServiceEnabled(Context context) {
        File f = ServiceFileUtils.getStopFlagFile(context);
        // Enabled means the stop-flag file is absent.
        return !f.exists();
    }

    /**
     * Acts only when the status actually changes, so asking for the current status does nothing.
     * Either change also deletes the in-use flag and the accounts file, so toggling clears stored
     * accounts. Enabling removes the stop flag and disabling creates it.
     */
    public static final void controlServiceStatus(Context context, boolean enabled) {
        if (enabled) {
            if (!isServiceEnabled(context)) {
                ServiceFileUtils.deleteStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        } else {
            if (isServiceEnabled(context)) {
                ServiceFileUtils.initStopFlagFile(context);
                ServiceFileUtils.deleteInuseFlagFile(context);
                ServiceFileUtils.deleteAccountsFile(context);
            }
        }
    }

    public static final void installServiceHost(ILocalAccountsCallback cb) {
        sServiceHostCallback = cb;
    }

    public static final void enableCsAuthInDebugMode(boolean enabled) {
        sEnableCsAuth = enabled;
    }

    public static final void disableAuthServerInDebugMode() {
        sAuthServerEnabled = false;
    }

    public static final void disableAuthClientInDebugMode() {
        sAuthClientEnabled = false;
    }

    public static final void enableDebugCertInDebugMode() {
        sDebugCertEnabled = true;
    }

    public static final void enableBindSelfInDebugMode() {
        sDebugBindSelfEnabled = true;
    }

    public static final boolean isCsAuthEnabled() {
        return sEnableCsAuth;
    }

    public static final boolean isAuthServerEnabled() {
        return sAuthServerEnabled;
    }

    public static final boolean isAuthClientEnabled() {
        return sAuthClientEnabled;
    }

    public static final boolean isDebugCertEnabled() {
        return sDebugCertEnabled;
    }

    public static final boolean isDebugBindSelfEnabled() {
        return sDebugBindSelfEnabled;
    }

    /**
     * Same as initAuthKeyParameter, but also installs a new DefaultLocalAccounts as host callback,
     * replacing any earlier one.
     */
    public static final void initSSO(String appAuthFrom, String appAuthKey, String appCryptKey) {
        sAuthKeyFrom    = appAuthFrom;
        sAuthKeySignKey = appAuthKey;
        sAuthKeyCryptKey = appCryptKey;
        QihooServiceController.installServiceHost(new DefaultLocalAccounts());
    }

    /**
     * Sets only the keys and leaves the host callback as it was.
     */
    public static final void initAuthKeyParameter(String appAuthFrom, String appAuthKey, String appCryptKey) {
        sAuthKeyFrom    = appAuthFrom;
        sAuthKeySignKey = appAuthKey;
        sAuthKeyCryptKey = appCryptKey;
    }

    public static final String getAuthKeyFrom() {
        return sAuthKeyFrom;
    }

    public static final String getAuthKeySignKey() {
        return sAuthKeySignKey;
    }

    public static final String getAuthKeyCryptKey() {
        return sAuthKeyCryptKey;
    }

    /**
     * Calls BuildEnv.enableDebug before changing the switches. None of the switches set here can
     * be turned back except sEnableCsAuth, through enableCsAuthInDebugMode(true).
     */
    public static final void openDebugMode() {
        BuildEnv.enableDebug();

        // Disable client-server auth in debug mode
        QihooServiceController.enableCsAuthInDebugMode(false);
        // Enable debug certificate
        QihooServiceController.enableDebugCertInDebugMode();
        // Disable server side auth
        QihooServiceController.disableAuthServerInDebugMode();
        // Disable client side auth
        QihooServiceController.disableAuthClientInDebugMode();
        QihooServiceController.enableBindSelfInDebugMode();
    }
}
