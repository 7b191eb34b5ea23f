package com.dralerio.droidplugin.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a plugin process: the manager reaches the process hosting a component
 * through it.
 */
public interface PluginClient extends IInterface {

    int getServiceType(String type) throws RemoteException;

    void bindService(PluginClient client, IBinder connection, ComponentName service) throws RemoteException;

    void unbindService(PluginClient client, IBinder connection) throws RemoteException;

    boolean stopService(ComponentName service, int callingUid) throws RemoteException;

    void dealPendingIntent(int what, IBinder token, Bundle extras) throws RemoteException;

    void sendResult(IBinder resultTo, String resultWho, int requestCode, Intent data) throws RemoteException;

    void kill() throws RemoteException;

    abstract class ClientStub extends Binder implements PluginClient {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.core.PluginClient";

        static final int TRANSACTION_getServiceType = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_bindService = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unbindService = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_dealPendingIntent = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendResult = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_kill = IBinder.FIRST_CALL_TRANSACTION + 6;

        public ClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginClient) {
                return (PluginClient) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getServiceType || code > TRANSACTION_kill) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getServiceType:
                    int type = getServiceType(data.readString());
                    reply.writeNoException();
                    reply.writeInt(type);
                    return true;
                case TRANSACTION_bindService:
                    bindService(asInterface(data.readStrongBinder()), data.readStrongBinder(),
                            data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_unbindService:
                    unbindService(asInterface(data.readStrongBinder()), data.readStrongBinder());
                    break;
                case TRANSACTION_stopService:
                    boolean stopped = stopService(data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null,
                            data.readInt());
                    reply.writeNoException();
                    reply.writeInt(stopped ? 1 : 0);
                    return true;
                case TRANSACTION_dealPendingIntent:
                    dealPendingIntent(data.readInt(), data.readStrongBinder(), data.readBundle(getClass().getClassLoader()));
                    break;
                case TRANSACTION_sendResult:
                    sendResult(data.readStrongBinder(), data.readString(), data.readInt(),
                            data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    break;
                default:
                    kill();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements PluginClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static void writeOptional(Parcel data, ComponentName name) {
                data.writeInt(name != null ? 1 : 0);
                if (name != null) {
                    name.writeToParcel(data, 0);
                }
            }

            @Override
            public int getServiceType(String type) throws RemoteException {
                Parcel data = start();
                data.writeString(type);
                Parcel reply = call(TRANSACTION_getServiceType, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void bindService(PluginClient client, IBinder connection, ComponentName service) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(client != null ? client.asBinder() : null);
                data.writeStrongBinder(connection);
                writeOptional(data, service);
                call(TRANSACTION_bindService, data).recycle();
            }

            @Override
            public void unbindService(PluginClient client, IBinder connection) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(client != null ? client.asBinder() : null);
                data.writeStrongBinder(connection);
                call(TRANSACTION_unbindService, data).recycle();
            }

            @Override
            public boolean stopService(ComponentName service, int callingUid) throws RemoteException {
                Parcel data = start();
                writeOptional(data, service);
                data.writeInt(callingUid);
                Parcel reply = call(TRANSACTION_stopService, data);
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void dealPendingIntent(int what, IBinder token, Bundle extras) throws RemoteException {
                Parcel data = start();
                data.writeInt(what);
                data.writeStrongBinder(token);
                data.writeBundle(extras);
                call(TRANSACTION_dealPendingIntent, data).recycle();
            }

            @Override
            public void sendResult(IBinder resultTo, String resultWho, int requestCode, Intent intent) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(resultTo);
                data.writeString(resultWho);
                data.writeInt(requestCode);
                data.writeInt(intent != null ? 1 : 0);
                if (intent != null) {
                    intent.writeToParcel(data, 0);
                }
                call(TRANSACTION_sendResult, data).recycle();
            }

            @Override
            public void kill() throws RemoteException {
                call(TRANSACTION_kill, start()).recycle();
            }
        }
    }
}
