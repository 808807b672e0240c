/*
 * Defines the cross-process account service contract and the Binder plumbing behind it, written in
 * the shape of aidl-generated code. A caller gets an IQihooAccountManager from Stub.asInterface.
 * In the same process that is the service object itself; otherwise it is a Proxy that packs each
 * call's arguments into a Parcel and sends them with a transaction code. The service side extends
 * Stub, whose onTransact reads the same arguments in the same order, calls the matching abstract
 * method and writes any return value into the reply. Every operation also carries the caller's
 * package name and an optional IQihooAmResponse callback binder.
 */
package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * SSO 帐号服务接口(按 aidl 生成代码的形式写成)
 */
public interface IQihooAccountManager extends IInterface {

    /**
     * Service-side base class. A subclass supplies the eight operations, and the constructor
     * registers it under DESCRIPTOR so that same-process lookups find it directly.
     */
    public static abstract class Stub extends Binder implements IQihooAccountManager {

        /**
         * Interface token. Proxy writes it at the head of every request and onTransact checks it
         * with enforceInterface, so both ends must use the same text.
         */
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAccountManager";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must match on both sides.
         * Renumbering or reordering them makes a peer built with the old table run the wrong
         * method and misread its arguments.
         */
        static final int TRANSACTION_authClient = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_attachAccount = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_detachAccount = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getUserData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setUserData = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Without attachInterface, queryLocalInterface would not find this object, and
            // same-process callers would get a Proxy that marshals every call through onTransact.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process and implements the interface, and otherwise a Proxy around the remote binder.
         */
        public static IQihooAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IQihooAccountManager) {
                return (IQihooAccountManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; no interface token is checked for it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_authClient: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // The callback arrives as a raw binder and is wrapped back into an
                    // IQihooAmResponse. A null binder stays null, so implementations must allow a
                    // missing callback.
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    this.authClient(packageName, response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    QihooAccount[] result = this.getAccounts(packageName, response);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the accounts as a return value. A null
                    // array is written as a length marker that createTypedArray on the Proxy side
                    // turns back into null.
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_addAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle options = null;
                    // An int flag comes before the optional Bundle: 0 means null, and any other
                    // value means a Bundle follows. This mirrors the Proxy's 1/0 marker.
                    if (data.readInt() != 0) {
                        options = Bundle.CREATOR.createFromParcel(data);
                    }
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    this.addAccount(options, packageName, response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    // readAccount uses the same flag-then-fields layout as writeAccount, so a null
                    // account arrives as null.
                    QihooAccount account = readAccount(data);
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    this.removeAccount(account, packageName, response);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_attachAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    QihooAccount account = readAccount(data);
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.attachAccount(account, packageName, response);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_detachAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    QihooAccount account = readAccount(data);
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.detachAccount(account, packageName, response);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    QihooAccount account = readAccount(data);
                    // The key is read before the package name because the Proxy writes them in
                    // that order. Both are plain strings, so swapping the order on one side would
                    // silently exchange them.
                    String key = data.readString();
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    String result = this.getUserData(account, key, packageName, response);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    QihooAccount account = readAccount(data);
                    String key = data.readString();
                    // Key, value and package name are three consecutive strings with no
                    // separators, so the read order is the only thing that tells them apart.
                    String value = data.readString();
                    String packageName = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    this.setUserData(account, key, value, packageName, response);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Reads the presence flag and, when it is non-zero, the account fields through
         * QihooAccount.CREATOR; otherwise it returns null.
         */
        private static QihooAccount readAccount(Parcel data) {
            return data.readInt() != 0 ? QihooAccount.CREATOR.createFromParcel(data) : null;
        }

        /**
         * Writes 1 followed by the account fields, or just 0 for null, which is the layout
         * readAccount expects.
         */
        private static void writeAccount(Parcel data, QihooAccount account) {
            if (account != null) {
                data.writeInt(1);
                account.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        /**
         * Lets callers pass a null callback: writeStrongBinder then writes a null binder, which
         * asInterface on the far side turns back into null.
         */
        private static IBinder binderOf(IQihooAmResponse response) {
            return response != null ? response.asBinder() : null;
        }

        private static class Proxy implements IQihooAccountManager {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy, so the binder is what gets passed on
                // or compared.
                return mRemote;
            }

            @Override
            public void authClient(String packageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    // Flag 0 makes this a blocking two-way call: the thread waits until the
                    // service's onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_authClient, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws. Neither may be touched after this.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public QihooAccount[] getAccounts(String packageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    // The array is read only after readException, so an error reply is never
                    // parsed as account data.
                    return reply.createTypedArray(QihooAccount.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAccount(Bundle options, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 marker must precede the Bundle because onTransact reads the int
                    // first to decide whether to unparcel one.
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_addAccount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeAccount(QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeAccount(data, account);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_removeAccount, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean attachAccount(QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeAccount(data, account);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_attachAccount, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, matching the stub's 1/0 encoding.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean detachAccount(QihooAccount account, String packageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeAccount(data, account);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_detachAccount, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserData(QihooAccount account, String key, String packageName,
                    IQihooAmResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeAccount(data, account);
                    data.writeString(key);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_getUserData, data, reply, 0);
                    reply.readException();
                    // Returns whatever string the service wrote, which may be null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserData(QihooAccount account, String key, String value, String packageName,
                    IQihooAmResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeAccount(data, account);
                    data.writeString(key);
                    data.writeString(value);
                    data.writeString(packageName);
                    data.writeStrongBinder(binderOf(response));
                    mRemote.transact(Stub.TRANSACTION_setUserData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Each operation takes the calling package name and an optional callback. Where there is a
     * return value, it comes back in the same transaction's reply.
     */
    void authClient(String packageName, IQihooAmResponse response) throws RemoteException;

    QihooAccount[] getAccounts(String packageName, IQihooAmResponse response) throws RemoteException;

    void addAccount(Bundle options, String packageName, IQihooAmResponse response) throws RemoteException;

    void removeAccount(QihooAccount account, String packageName, IQihooAmResponse response) throws RemoteException;

    boolean attachAccount(QihooAccount account, String packageName, IQihooAmResponse response) throws RemoteException;

    boolean detachAccount(QihooAccount account, String packageName, IQihooAmResponse response) throws RemoteException;

    String getUserData(QihooAccount account, String key, String packageName, IQihooAmResponse response)
            throws RemoteException;

    void setUserData(QihooAccount account, String key, String value, String packageName, IQihooAmResponse response)
            throws RemoteException;
}
