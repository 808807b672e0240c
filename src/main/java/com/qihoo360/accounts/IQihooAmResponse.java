/*
 * Defines the callback contract the account service uses to report an outcome to a client, with
 * the same Stub/Proxy split as the service interface. The client extends Stub and hands its binder
 * across. The service side wraps that binder with asInterface and calls onResult with an optional
 * Bundle, or onError with a type, code and message. Each call is a synchronous transaction whose
 * arguments are read in the order the Proxy writes them.
 */
package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * SSO 服务回调接口(按 aidl 生成代码的形式写成)
 */
public interface IQihooAmResponse extends IInterface {

    public static abstract class Stub extends Binder implements IQihooAmResponse {

        /**
         * Token written by the Proxy and enforced by onTransact. A request carrying a different
         * interface's token is rejected by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAmResponse";

        /**
         * The two callback codes; both ends must agree on these offsets.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process callback comes back as the implementing object, a remote one wrapped in a
         * Proxy, and null as null.
         */
        public static IQihooAmResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IQihooAmResponse) {
                return (IQihooAmResponse) iin;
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = null;
                    // A 0 flag means onResult was sent a null Bundle, and the implementation then
                    // receives null.
                    if (data.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onResult(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The type and code are read as two ints in the order the Proxy writes them,
                    // followed by the message, which may be null.
                    int errorType = data.readInt();
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    this.onError(errorType, errorCode, errorMsg);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IQihooAmResponse {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The call blocks until the client's onResult has run, so a slow callback
                    // holds up the service thread that reports it.
                    mRemote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorType, int errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorType);
                    data.writeInt(errorCode);
                    data.writeString(errorMsg);
                    mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    // An exception thrown by the client's onError is rethrown here in the calling
                    // process.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorType, int errorCode, String errorMsg) throws RemoteException;
}
