/*
 * Base for SMS registration helpers. It keeps the context and client auth key given at
 * construction, and the phone number and password given through the setters, in protected fields.
 * ParameterNotSetException is the unchecked error for registering before the phone number or
 * password is set.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.base.env.BuildEnv;

abstract class BaseSmsRegister {

	protected final static boolean DEBUG = BuildEnv.DEBUG;

    public final static class ParameterNotSetException extends RuntimeException
    {
        private static final long serialVersionUID = 3393988522223117682L;

        public ParameterNotSetException()
        {
            super();
        }

        public ParameterNotSetException(String s)
        {
            super(s);
        }


        /**
         * Always returns the same fixed text, so a message passed to the String constructor is not
         * what getMessage reports.
         */
        @Override
        public String getMessage()
        {
            return "Parameter 'PhoneNumber' or 'Password' not set before call register";
        }
    }

	protected String mPhoneNumber;
	protected String mPassword;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction needs a thread with a Looper, such as the main thread.
	 */
	protected Handler mHandler = new Handler();
    protected Context mContext;
    protected ClientAuthKey mAuthKey;
	
    public BaseSmsRegister(Context context, ClientAuthKey authKey){
    	mContext = context;
    	mAuthKey = authKey;
    }
	
	public void setPhoneNumber(String phone)
	{
		this.mPhoneNumber = phone;
	}
	
	public void setPassword(String password)
	{
		this.mPassword = password;
	}
	
	public void setPhoneNumberAndPassword(String phone, String password)
	{
		this.mPhoneNumber = phone;
		this.mPassword = password;
	}
	
}
