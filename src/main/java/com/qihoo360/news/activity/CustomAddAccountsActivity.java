/*
 * Extends the account library's add-account screen. It passes an empty init bundle, and after a
 * successful login or registration it toasts the account name, stores the account through
 * `ManagerLoginAccount` and closes.
 */
package com.qihoo360.news.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.news.utils.ManagerLoginAccount;

public class CustomAddAccountsActivity extends AddAccountActivity  {
    protected long mRequestId;

    
    
    @Override
    protected void onFinished() {
    	super.onFinished();
    }



	@Override
	protected void closeDialogs() {
		super.closeDialogs();
	}

	@Override
	protected void showCustomDialog(String title, String msg) {
		super.showCustomDialog(title, msg);
	}

	@Override
	protected Bundle getInitParam() {
		Bundle initBundle = new Bundle();
		return initBundle;
	}

	@Override
	public void handleLoginSuccess(UserTokenInfo info) {
		Toast.makeText(this,"登入成功,帐户名：" + info.u,Toast.LENGTH_LONG).show();
		// The account is stored before `finish()`, so it is saved by the time the screen closes.
		ManagerLoginAccount.store(this, info.toQihooAccount());
		this.finish();
	}

	@Override
	public void handleRegisterSuccess(UserTokenInfo info) {
		Toast.makeText(this,"注册成功：" + "帐户名：" + info.u,Toast.LENGTH_LONG).show();
		ManagerLoginAccount.store(this, info.toQihooAccount());
		this.finish();
	}
}
