/*
 * Gives the base for device-specific dual-SIM telephony: card, call-state and mobile-data
 * constants, MMS connectivity, listener registration and data switching. Helpers keyed by
 * SysIdType map call, SMS and MMS records and intents to a SIM id. Here these helpers are harmless
 * defaults that report card 0, leave projections unchanged, and give empty or null extra values,
 * so only subclasses that override them tell the cards apart.
 */
package com.qihoo360.mobilesafe.dual.base;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.android.internal.telephony.ITelephony;

import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseDualTelephony {
	
	
	public static final int CARD_ID1 = 0;
	public static final int CARD_ID2 = 1;
	public static final int CARD_UNKNOWN = -1;
	public static final int CALL_CARD_NOT_SUPPORT = -2;
	/**
	 * Shares the value -1 with CARD_UNKNOWN.
	 */
	public static final int CALL_CARD_NOT_GET = -1;

	// phone call state
	public static final int CALL_STATE_IDLE = 0;
	/** A ringing call exists. */
	public static final int CALL_STATE_RINGING = 1;
	/** At least one call exists that is dialing, active, or on hold,
  and no calls are ringing or waiting. */
	public static final int CALL_STATE_OFFHOOK = 2;
	
    /**
     * Returned when the mobile data state cannot be read; otherwise the value is 0 or 1 below.
     */
    public static final int MOBILE_STATE_CANNOT_GET = -1;

    public static final int MOBILE_STATE_DISCONNECTED = 0;
    public static final int MOBILE_STATE_CONNECTED = 1;
    
	/**
	 * Selects which kind of record, call, SMS or MMS, the SIM-id helpers act on.
	 */
	public static enum SysIdType {
	    CALL,
	    SMS,
	    MMS
	}

	/**
	 * Clamps any id into the valid range. For example, -1 (CARD_UNKNOWN) becomes 0, and 5 becomes
	 * 1.
	 */
	protected int checkSimId(int cardid) {
		if (cardid < CARD_ID1) {
			cardid = CARD_ID1;
		} else if (cardid > CARD_ID2) {
			cardid = CARD_ID2;
		}
		return cardid;
	}

	public abstract int getConnectActionCardId(Intent intent);

	/**
	 * The base ignores cardid and asks ConnectivityManager for a route on the given network type.
	 * A refused route is thrown as IOException, with the raw int address in the message.
	 */
	public void requestRouteToHost(Context mContext, int addressType, int int0, int cardid)
             throws IOException {
        final ConnectivityManager connMgr = (ConnectivityManager)
        mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!connMgr.requestRouteToHost(addressType, int0)) {
	        throw new IOException("Cannot establish route to proxy " + int0);
	    }
	}

	public String[] addSimIdColumnToProjection(SysIdType idType, String[] projection) {
		// By default no SIM id column is added; the projection is returned as given.
		return projection;
	}

	abstract public int beginMMSConnectivity(Context context, int cardId);

	abstract public void endMMSConnectivity(Context context, int cardId) ;

	public int getSimId(SysIdType idType, Cursor cursor) {
		// Every record is reported as card 0 unless a subclass overrides this.
		return 0;
	}
	
	public int getSimId(SysIdType idType, Cursor cursor, int cardId) {
		return 0;
	}

	public void setSimId(SysIdType idType, ContentValues values, int cardId) {
	}

	public String getExpandValues(SysIdType idType, Uri uri, Cursor cursor) {
		return "";
	}

	public void setExpandValues(SysIdType idType, Uri uri, ContentValues values, String expandValues) {
	}

	/**
	 * Intents are likewise reported as card 0 by default.
	 */
	public int getSimIdFromIntent(SysIdType idType, Intent intent) {
	    return 0;
	}
	
	public String getExpandValueBySimId(SysIdType idType, int simId) {
	    return null;
	}
	
    abstract public int getCurrentNetCard(Context mContext);

	abstract public ArrayList<DualPhoneStateListener> getAllPhoneStateListeners();


	abstract public ArrayList<BaseDualPhone> getPhoneCardsList();

	abstract public ITelephony getDefaultTelephonyService();

	abstract public Object getSmsFragmentText(String str);

	public boolean doIpcallWithSdk14() {
		return false;
	}

	abstract public void listen(DualPhoneStateListener listener1, int events);
	
	public int getCurrentNetCardWithUnknowMotoxt800State(Context mContext) {
	    // By default the card is reported as unknown.
	    return CARD_UNKNOWN;
	}

    abstract public int getCurrentMobileState(Context mContext);

    abstract public boolean setMobileDataState(Context ctx, boolean mDataEnabled, boolean force); 
}
