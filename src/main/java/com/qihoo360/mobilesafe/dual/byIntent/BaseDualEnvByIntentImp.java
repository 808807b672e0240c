/*
 * Carries per-card type values from one process to another inside an Intent. The static
 * putIntoIntent writes each available card's type under its own extra key. The Intent constructor
 * reads both keys back into a two-slot array, so a card that was unavailable or never written
 * reads as -1. The card count is not carried but taken from whatever telephony DualMainEntry
 * returns, and the APN and operator queries do nothing and return null.
 */
package com.qihoo360.mobilesafe.dual.byIntent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.mobilesafe.dual.DualMainEntry;
import com.qihoo360.mobilesafe.dual.base.BaseDualEnv;
import com.qihoo360.mobilesafe.dual.base.BaseDualTelephony;
import com.qihoo360.mobilesafe.dual.base.BaseDualPhone;

import java.util.ArrayList;

public class BaseDualEnvByIntentImp extends BaseDualEnv {
    private static final boolean DEBUG = false;

    private static final String KEY_CARD_TYPE_CARD1 = "tpeif_ct_c1";
    private static final String KEY_CARD_TYPE_CARD2 = "tpeif_ct_c2";

    private final int[] mCardType = new int[2];

    /**
     * Index i holds the extra key for card i, so only card ids 0 and 1 have a key.
     */
    private static final String[] PHONE_CARD_TYPES = {KEY_CARD_TYPE_CARD1, KEY_CARD_TYPE_CARD2};

    static public Intent putIntoIntent(Context ctx, Intent intent, BaseDualEnv telephoneEnvConfig) {
        final int cardCount = DualMainEntry.getDualEnv().getCardCount();
        for (int i = 0; i < cardCount; i++) {
            // Unavailable cards are skipped, leaving their key absent so the receiver falls back
            // to -1.
            if (DualMainEntry.getPhoneCard(ctx, i).isAvailable()) intent.putExtra(PHONE_CARD_TYPES[i], telephoneEnvConfig.getCardType(i));
        }
        return intent;
    }

    public BaseDualEnvByIntentImp(Intent intent) {
        mCardType[0] = intent.getIntExtra(KEY_CARD_TYPE_CARD1, -1);
        mCardType[1] = intent.getIntExtra(KEY_CARD_TYPE_CARD2, -1);
    }


    @Override
    public int getCardCount() {
        final BaseDualTelephony tel = DualMainEntry.getDualTelephony();
        if (tel != null) {
            final ArrayList<BaseDualPhone> phones = tel.getPhoneCardsList();
            if (phones != null) {
                return phones.size();
            }
        }
        return 0;
    }

    @Override
    public int getCardType(int simId) {
        // Valid only for simId 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return mCardType[simId];
    }

    @Override
    public android.content.Intent getApnSetIntent() {
        notSupported();
        return null;
    }

    @Override
    public String getOperatorNumeric(int simId) {
        notSupported();
        return null;
    }

    @Override
    public Uri getCarrierUri(int simId) {
        notSupported();
        return null;
    }

    @Override
    public Uri getPreferAPNUri(int simId) {
        notSupported();
        return null;
    }

    @Override
    public Cursor getApnCursor(Context context, int simId, String withUriAppend, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        notSupported();
        return null;
    }

    @Override
    public void setPrefApn(Context context, int simId, int prefId) {
        notSupported();
    }

    /**
     * With DEBUG false this returns without effect, so callers fall through to their null or no-op
     * return.
     */
    private static void notSupported() {
        if (DEBUG) {
            throw new RuntimeException("Not supported !");
        }
    }
}
