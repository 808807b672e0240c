/*
 * Carries an error number that is set at construction, plus a list of CsAuthResult entries that
 * other code fills in.
 */
package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

public class AuthInfo extends GeneralInfo {
    public static final int NOT_INITIALIZE = -1;
    public List<CsAuthResult> mAppList;

    public AuthInfo(int err) {
        this.errno = err;
    }
}
