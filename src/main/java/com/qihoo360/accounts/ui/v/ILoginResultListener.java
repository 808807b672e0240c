/*
 * Receives a login outcome: codes and a description on error, or a token on success.
 */
package com.qihoo360.accounts.ui.v;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface ILoginResultListener {

	void onLoginError(int resultcode, int versioncode, String resultdesc);

	void onLoginSuccess(UserTokenInfo tokenInfo);

}
