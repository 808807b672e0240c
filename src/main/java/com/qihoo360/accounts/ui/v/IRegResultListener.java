/*
 * Receives a registration outcome: a token on success, or codes and a description on error.
 */
package com.qihoo360.accounts.ui.v;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRegResultListener {
	void onRegisterSuccess(UserTokenInfo tokenInfo);

	void onRegisterError(int resultcode, int versioncode, String resultdesc);

}
