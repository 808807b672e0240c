/*
 * Saves and reads back three email strings (a URL, a name and a password) in one private
 * SharedPreferences file named qihoo360_accounts_ui. Each setter writes one key and each getter
 * reads that key back, with no instance or call order needed.
 */
package com.qihoo360.accounts.ui.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AddAccountsPreference {

	private static final String KEY_EMAIL_URL = "emailUrl";
	private static final String KEY_EMAIL_NAME = "emailName";
	private static final String KEY_EMAIL_PASSWD = "emailPasswd";

	/**
	 * commit() writes synchronously before returning, so a getter called afterwards sees the new
	 * value; its boolean result is ignored.
	 */
	public static final void setEmailUrl(Context context, String destUrl) {
		getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_URL, destUrl).commit();
	}

	/**
	 * Returns the empty default when nothing was stored under the key; the other two getters do
	 * the same.
	 */
	public static final String getEmailUrl(Context context) {
		return getRegisterSharedPreferences(context).getString(KEY_EMAIL_URL, "");
	}

	public static final void setEmailName(Context context, String name) {
		getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_NAME, name).commit();
	}

	public static final String getEmailName(Context context) {
		return getRegisterSharedPreferences(context).getString(KEY_EMAIL_NAME, "");
	}

	public static final void setEmailPasswd(Context context, String passwd) {
		getRegisterSharedPreferences(context).edit().putString(KEY_EMAIL_PASSWD, passwd).commit();
	}

	public static final String getEmailPasswd(Context context) {
		return getRegisterSharedPreferences(context).getString(KEY_EMAIL_PASSWD, "");
	}

	public static final SharedPreferences getRegisterSharedPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences("qihoo360_accounts_ui", Context.MODE_PRIVATE);
		return sp;
	}

}
