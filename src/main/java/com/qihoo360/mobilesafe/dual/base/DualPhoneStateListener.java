/*
 * Receives dual-SIM phone-state callbacks, each of which is given the index of the card that
 * changed. Every callback is empty, so a subclass overrides only the events it asks for. The
 * LISTEN_ flags are bits that are OR-ed into the event mask passed to BaseDualTelephony.listen.
 */
package com.qihoo360.mobilesafe.dual.base;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class DualPhoneStateListener {
	/**
	 * A combined mask works like this: LISTEN_CALL_STATE | LISTEN_SERVICE_STATE is 0x21. A mask of
	 * LISTEN_NONE stops delivery.
	 */
	public static final int LISTEN_NONE = 0x00000000;
	public static final int LISTEN_SERVICE_STATE = 0x00000001;
	public static final int LISTEN_SIGNAL_STRENGTH = 0x00000002;
	public static final int LISTEN_MESSAGE_WAITING_INDICATOR = 0x00000004;
	public static final int LISTEN_CALL_FORWARDING_INDICATOR = 0x00000008;
	public static final int LISTEN_CELL_LOCATION = 0x00000010;
	public static final int LISTEN_CALL_STATE = 0x00000020;
	public static final int LISTEN_DATA_CONNECTION_STATE = 0x00000040;
	public static final int LISTEN_DATA_ACTIVITY = 0x00000080;
	public static final int LISTEN_SIGNAL_STRENGTHS = 0x00000100;
	
    private static int id=1;
    TelephonyManager dummy;
    /**
     * Each new instance takes the next value of the static counter: the first gets 1, the next 2,
     * and so on.
     */
    final public int mId = id++;
    
    public void onServiceStateChanged(ServiceState serviceState,int cardId) {
    }

    public void onSignalStrengthChanged(int asu,int index) {
    	
    }
    
    public void onMessageWaitingIndicatorChanged(boolean mwi,int index) {
    	
    }

    public void onCallForwardingIndicatorChanged(boolean cfi,int index) {
    	
    }

    public void onCellLocationChanged(CellLocation location,int index) {
    	
    }

    public void onCallStateChanged(int state, String incomingNumber,int index) {
    	
    }
 
    public void onDataConnectionStateChanged(int state,int index) {
    	
    }

    public void onDataActivity(int direction,int index) {
    	
    }
    
    public void onSignalStrengthsChanged(SignalStrength signalStrength,int index) {
    }

    
}
