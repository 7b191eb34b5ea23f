/*
 * Hand-written Binder stub and proxy for the install callback. asInterface returns the local
 * object or wraps a remote binder in CallbackProxy. Each proxy call writes the interface token,
 * the package name and one int, and sends them one-way. onTransact on the receiving side checks
 * the token, reads the fields back in the same order and dispatches to the subclass. Codes and
 * parcel layout must match on both sides, or calls land on the wrong method.
 */
package com.dralerio.droidplugin.g;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the plugin manager reports an install to its caller, who may live
 * in another process. The calls are one-way: the manager does not wait for the caller.
 */
public interface IInstallCallback extends IInterface {
    void onStarted(String packageName) throws RemoteException;

    void onProgress(String packageName, int progress) throws RemoteException;

    void onFinished(String packageName, boolean success) throws RemoteException;

    /**
     * Callers extend this and override the three calls.
     */
    public static abstract class Stub extends Binder implements IInstallCallback {
        /**
         * Used in attachInterface, in the interface token of each call and in the
         * INTERFACE_TRANSACTION reply; a caller built with another string fails enforceInterface.
         */
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.IInstallCallback";

        /**
         * Codes start at FIRST_CALL_TRANSACTION so they stay clear of the system codes, such as
         * INTERFACE_TRANSACTION; their order is part of the protocol.
         */
        static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns this
            // and callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object in the same process, else a proxy.
         */
        public static IInstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInstallCallback) {
                return (IInstallCallback) iin;
            }
            // A binder from another process has no local interface and gets the parceling proxy.
            return new CallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStarted:
                    // Throws SecurityException when the parcel's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onStarted(data.readString());
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readString(), data.readInt());
                    return true;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    // The proxy writes 1 or 0, and any nonzero value is read as true.
                    onFinished(data.readString(), data.readInt() != 0);
                    return true;
            }
            // Other codes go to Binder, which handles the standard system codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CallbackProxy implements IInstallCallback {
            private IBinder binder;

            CallbackProxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onStarted(String packageName) throws RemoteException {
                send(TRANSACTION_onStarted, packageName, 0);
            }

            @Override
            public void onProgress(String packageName, int progress) throws RemoteException {
                send(TRANSACTION_onProgress, packageName, progress);
            }

            @Override
            public void onFinished(String packageName, boolean success) throws RemoteException {
                send(TRANSACTION_onFinished, packageName, success ? 1 : 0);
            }

            // onStarted reads no int, so the one written for it is left unread.
            private void send(int code, String packageName, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(value);
                    // FLAG_ONEWAY with a null reply returns without waiting, so exceptions thrown
                    // by the callback do not come back here. The finally block recycles the parcel
                    // even if transact throws.
                    binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
