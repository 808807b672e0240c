/*
 * Gives the base for a device-specific dual-SIM environment: card ids, card-type codes, APN
 * queries and settings screens. Subclasses supply the abstract APN and operator methods. The
 * defaults report two cards and APN-setting support, give no per-card APN intent, and say MMS is
 * not received.
 */
package com.qihoo360.mobilesafe.dual.base;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public abstract class BaseDualEnv {
	public static final int CARD_ID1 = 0;
	public static final int CARD_ID2 = 1;
	public static final int CARD_UNKNOWN = -1;
	public static final int CARD_MTK4_ERROR = -6;
	
	public static final int DUAL_CARD = 1;
	public static final int DUAL_MODEL = 2;

	/*
     * CARD type
     */
	public static final int CARDTYPE_CDMA = 0;
	public static final int CARDTYPE_GSM = 1; 
	public static final int CARDTYPE_CARD1 = 2; 
	public static final int CARDTYPE_CARD2 = 3; 
	/**
	 * Returned when the card type cannot be identified.
	 */
	public static final int CARDTYPE_UNKNOWN = 4; // can not identify

	
	public static final String TAG = "BaseDualEnv";
	
	
    
	//return how many cards you got
	public int getCardCount() {
		return 2;
	}
	
	abstract public Intent getApnSetIntent();

	public Intent getApnSetIntent(int cardId) {
		// The base class offers no per-card APN screen.
		return null;
	}

	abstract public void setPrefApn(Context mContext, int cardId, int position);
	
	
	/**
	 * query the APN list of the given card
	 */
	abstract public Cursor getApnCursor(Context context, int cardId, String simFrom, String[] projection, String selection, String[] selectionArgs, String sortOrder);
	
	abstract public Uri getCarrierUri(int cardId);
	
	abstract public Uri getPreferAPNUri(int cardId);
    
	abstract public String getOperatorNumeric(int cardId);
	
	abstract public int getCardType(int cardId);

    public boolean isSupportApnSet() {
        return true;
    }

    /**
     * This is for different system's implement
     * @return
     */
	public Intent getDataConnectionIntent() {
	    // Opens the general system Settings screen. FLAG_ACTIVITY_NEW_TASK lets it be started from
	    // a non-Activity context.
	    Intent intentDataConnect = new Intent(android.provider.Settings.ACTION_SETTINGS);
	    intentDataConnect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    return intentDataConnect;
	}
	
	public boolean isReceiveMMS() {
		return false;
	}
}
