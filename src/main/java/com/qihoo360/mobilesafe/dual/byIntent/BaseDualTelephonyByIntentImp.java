/*
 * Snapshots the dual-card phone list into an Intent so that another component can read card
 * availability and IMSI without live telephony access. On the sending side, putIntoIntent copies
 * each card of a live telephony into a PhoneCardImp and writes the list as a parcelable extra. On
 * the receiving side, the Intent constructor reads that list back, and getPhoneCardsList serves
 * it. Every other telephony and phone operation goes through notSupported, which does nothing
 * while DEBUG is false, so those methods return 0, false or null.
 */
package com.qihoo360.mobilesafe.dual.byIntent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.qihoo360.mobilesafe.dual.base.BaseDualPhone;
import com.qihoo360.mobilesafe.dual.base.BaseDualTelephony;
import com.qihoo360.mobilesafe.dual.base.DualPhoneStateListener;

import java.util.ArrayList;

public class BaseDualTelephonyByIntentImp extends BaseDualTelephony {

    private static final boolean DEBUG = false;

    /**
     * Holds the snapshot cards; null when the receiving Intent carried no list under the key.
     */
    ArrayList<PhoneCardImp> mPhoneCardList;

    private static final String KEY_PHONE_CARD_LIST = "tpeif_pcl";

    /**
     * Sender side: builds the snapshot from the given telephony and writes it into the same Intent
     * it returns.
     */
    static public Intent putIntoIntent(Intent intent, BaseDualTelephony defaultInstance) {
        final BaseDualTelephonyByIntentImp imp = new BaseDualTelephonyByIntentImp(defaultInstance);
        return imp.putToIntent(intent);
    }


    public BaseDualTelephonyByIntentImp(Intent intent) {
        // Elements are rebuilt through PhoneCardImp.CREATOR; an absent extra leaves the field
        // null.
        mPhoneCardList = intent.getParcelableArrayListExtra(KEY_PHONE_CARD_LIST);
    }

    private BaseDualTelephonyByIntentImp(BaseDualTelephony defaultInstance) {
        // A null list here would make the loop throw NullPointerException.
        final ArrayList<BaseDualPhone> plist = defaultInstance.getPhoneCardsList();
        mPhoneCardList = new ArrayList<PhoneCardImp>();
        for (BaseDualPhone pc : plist) {
            // Each live card is reduced to its availability flag and IMSI at this moment; later
            // changes on the live card are not reflected.
            mPhoneCardList.add(new PhoneCardImp(pc));
        }
    }

    @Override
    public ArrayList<BaseDualPhone> getPhoneCardsList() {
        // A fresh list is returned so callers can add or remove entries without altering the
        // stored snapshot, though the card objects themselves are shared. This needs
        // mPhoneCardList to be non-null: addAll throws NullPointerException if the Intent
        // constructor found no list.
        final ArrayList<BaseDualPhone> pcl = new ArrayList<BaseDualPhone>();
        pcl.addAll(mPhoneCardList);
        return pcl;
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        notSupported();
        return null;
    }

    @Override
    public int getCurrentNetCard(Context context) {
        notSupported();
        return 0;
    }

    @Override
    public Object getSmsFragmentText(String text) {
        notSupported();
        return null;
    }

    @Override
    public int getCurrentMobileState(final Context context) {
        notSupported();
        return 0;
    }

    @Override
    public void listen(DualPhoneStateListener listener, int events) {
        notSupported();
    }

    @Override
    public boolean setMobileDataState(Context context, boolean open, boolean immediately) {
        notSupported();
        return false;
    }

    @Override
    public int beginMMSConnectivity(Context context, int simId) {
        notSupported();
        return 0;
    }

    @Override
    public void endMMSConnectivity(Context context, int simId) {
        notSupported();
    }

    @Override
    public int getConnectActionCardId(Intent intent) {
        notSupported();
        return 0;
    }

    @Override
    public ArrayList<DualPhoneStateListener> getAllPhoneStateListeners() {
        notSupported();
        return null;
    }

    private Intent putToIntent(Intent intent) {
        // Accepted because PhoneCardImp is Parcelable; the receiver must read with the same key.
        intent.putParcelableArrayListExtra(KEY_PHONE_CARD_LIST, mPhoneCardList);
        return intent;
    }

    /**
     * Only throws when DEBUG is true; as set, it is a no-op.
     */
    private static void notSupported() {
        if (DEBUG) {
            throw new RuntimeException("Not supported !");
        }
    }

    /**
     * A parcelable value snapshot of one card in which only availability and IMSI survive; every
     * other phone operation goes through notSupported and returns 0, false or null.
     */
    public static class PhoneCardImp extends BaseDualPhone
            implements
                android.os.Parcelable {

        /**
         * Stored as an int, 1 for available and 0 otherwise, so it can be written with writeInt.
         */
        private final int mIsAvailable;
        private final String mImsi;

        public PhoneCardImp(BaseDualPhone pc) {
            mIsAvailable = pc.isAvailable() ? 1 : 0;
            mImsi = pc.getIMSI();
        }

        @Override
        public int getPhoneType() {
            notSupported();
            return 0;
        }

        @Override
        public boolean isAvailable() {
            // Any value other than 1, including an unexpected one read from a parcel, counts as
            // unavailable.
            return mIsAvailable == 1;
        }

        @Override
        public void listen(PhoneStateListener listener, int events) {
            notSupported();
        }

        @Override
        public ITelephony getTelephonyService() {
            notSupported();
            return null;
        }

        @Override
        public String getIMEI() {
            notSupported();
            return null;
        }

        @Override
        public String getIMSI() {
            // May be null if the source card reported no IMSI; writeString and readString carry
            // null through.
            return mImsi;
        }

        @Override
        public void endCall() throws RemoteException {
            notSupported();
        }

        @Override
        public boolean hangUpCall() throws RemoteException {
            notSupported();
            return false;
        }

        @Override
        public boolean isRinging() throws RemoteException {
            notSupported();
            return false;
        }

        @Override
        public void dailPhone(Context c, String number) {
            notSupported();
        }

        @Override
        public boolean phoneCall(Context c, String number) {
            notSupported();
            return false;
        }

        @Override
        public void silenceRinger() throws RemoteException {
            notSupported();
        }

        @Override
        public void answerRingingCall() throws RemoteException {
            notSupported();
        }

        @Override
        public boolean sendTextMessage(String destinationAddress, String scAddress, String text,
                PendingIntent sentIntent, PendingIntent deliveryIntent) {
            notSupported();
            return false;
        }

        @Override
        public boolean sendMultipartTextMessage(String destinationAddress, String scAddress,
                ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
                ArrayList<PendingIntent> deliveryIntents) {
            notSupported();
            return false;
        }

        @Override
        public SmsMessageBase[] getSmsMessage(final Object[] pdus) {
            notSupported();
            return null;
        }

        @Override
        public boolean hasIccCard() {
            notSupported();
            return false;
        }

        @Override
        public int getCardState() {
            notSupported();
            return 0;
        }

        @Override
        public String getCardOperator() {
            notSupported();
            return null;
        }

        @Override
        public int getCallState() throws RemoteException {
            notSupported();
            return 0;
        }

        @Override
        public int getNetworkType() {
            notSupported();
            return 0;
        }

        @Override
        public int getDataState() {
            notSupported();
            return 0;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flg) {
            // The field order here must match the Parcel constructor, which reads the int first
            // and then the string.
            out.writeInt(mIsAvailable);
            out.writeString(mImsi);
        }

        /**
         * Android needs this static field to rebuild each list element when the Intent extra is
         * read.
         */
        public static final Creator<PhoneCardImp> CREATOR = new Creator<PhoneCardImp>() {

            @Override
            public PhoneCardImp createFromParcel(Parcel in) {
                return new PhoneCardImp(in);
            }

            @Override
            public PhoneCardImp[] newArray(int size) {
                return new PhoneCardImp[size];
            }

        };


        /**
         * Reads fields in the same order writeToParcel wrote them; reordering either side would
         * mix up the values.
         */
        public PhoneCardImp(Parcel in) {
            mIsAvailable = in.readInt();
            mImsi = in.readString();
        }



    }


}
