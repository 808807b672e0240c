package com.qihoo360.mobilesafe.dual.base;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.qihoo360.mobilesafe.dual.DualMainEntry;

import java.util.ArrayList;

abstract public class BaseDualPhone {
	
	public abstract boolean hasIccCard();
	
	public abstract int getCardState();
	
    /**
     * Returns the alphabetic name of current registered operator.
     *<p>
     * Availability: Only when user is registered to a network. Result may be
     * unreliable on CDMA networks (use {@link #getPhoneType()} to determine if
     * on a CDMA network).
     */
	public abstract String getCardOperator();

	/** Returns a constant indicating the device phone type.
    *
    * @see #PHONE_TYPE_NONE
    * @see #PHONE_TYPE_GSM
    * @see #PHONE_TYPE_CDMA
    * @see #PHONE_TYPE_SIP
    */
	public abstract int getPhoneType();
    
	
    /**
     * Returns the unique subscriber ID, for example, the IMSI for a GSM phone.
     * Return null if it is unavailable.
     * <p>
     * <p>Requires Permission:
     *   {@link android.Manifest.permission#READ_PHONE_STATE Manifest.permission.READ_PHONE_STATE}
     */
    public abstract String getIMSI();

    /**
     * Returns the unique device ID, for example, the IMEI for GSM phones. Return null if device ID
     * is not available.
     * <p>
     * <p>Requires Permission:
     *   {@link android.Manifest.permission#READ_PHONE_STATE READ_PHONE_STATE}
     */
    public abstract String getIMEI();
	
    /**
     * 获取SimCard的序列号
     * @return
     */
    public String getSimSerialNumber() {
    	// Only index 0 reads a serial, because TelephonyManager's getter has no slot argument.
    	// Other cards get an empty string. This needs DualMainEntry's app context to be set first.
    	if(index != 0) return "";
    	TelephonyManager tm = (TelephonyManager) DualMainEntry.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    
    /**
     * Returns the ISO country code equivalent of the current registered
     * operator's MCC (Mobile Country Code).
     * <p>
     * Availability: Only when user is registered to a network. Result may be
     * unreliable on CDMA networks (use {@link #getPhoneType()} to determine if
     * on a CDMA network).
     */
    public String getNetworkCountryIso() {
    	// This is not per card: every index returns the same TelephonyManager value.
    	TelephonyManager tm = (TelephonyManager) DualMainEntry.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }
    
    /**
     * Returns the ISO country code equivalent for the SIM provider's country code.
     */
    public String getSimCountryIso() {
    	// This is not per card: every index returns the same TelephonyManager value.
    	TelephonyManager tm = (TelephonyManager) DualMainEntry.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    /**
     * Returns a constant indicating the state of the device data connection.
     *
     * @see #DATA_DISCONNECTED
     * @see #DATA_CONNECTING
     * @see #DATA_CONNECTED
     * @see #DATA_SUSPENDED
     */
    abstract public int getDataState();
    
    // This code is used for fragmentation
    public abstract SmsMessageBase[] getSmsMessage(Object[] rawPdus);
    
	abstract public void listen(PhoneStateListener listener, int events);
	
	abstract public void endCall() throws RemoteException;
	abstract public boolean hangUpCall()throws RemoteException;
	abstract public void answerRingingCall()throws RemoteException;
	abstract public void silenceRinger()throws RemoteException;
	abstract public boolean isRinging()throws RemoteException;
	abstract public int getCallState()throws RemoteException;

	abstract public boolean sendMultipartTextMessage(String destinationAddress,String scAddress,ArrayList<String> parts,ArrayList<PendingIntent> sentIntents,ArrayList<PendingIntent> deliveryIntents);
	abstract public boolean sendTextMessage(String destinationAddress,String scAddress,String text,PendingIntent sentIntent,PendingIntent deliveryIntent);
	
	/**
	 * Defaults to a plain phoneCall with the same number.
	 */
	public boolean phoneCallForwarding(Context c, String number) {
	    return phoneCall(c, number);
	}
	
	abstract public boolean phoneCall(Context c, String number);
	
	abstract public void dailPhone(Context c,String number);
	
    /**
     * Returns a constant indicating the radio technology (network type)
     * currently in use on the device for data transmission.
     * @return the network type
     */
	public abstract int getNetworkType();
	
	public abstract ITelephony getTelephonyService() ;
	
	public abstract boolean isAvailable();
	
	/**
	 * Slot index of this card, 0 by default.
	 */
	protected int index = 0;
	
}
