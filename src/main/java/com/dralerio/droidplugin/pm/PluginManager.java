/*
 * Declares the plugin manager's calls and carries them across a binder. ManagerStub decodes each
 * incoming transaction by its code and calls the abstract method that a service subclass supplies.
 * ManagerProxy, which asInterface hands out for a remote binder, encodes the same arguments into a
 * parcel and decodes the reply. Both ends rely on one layout per code: an interface token, the
 * arguments in a fixed order, an exception header, then the result. Nullable parcelables travel
 * behind a 1/0 marker, bundles through writeBundle, and callbacks and tokens as strong binders.
 */
package com.dralerio.droidplugin.pm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralerio.droidplugin.g.IInstallCallback;

import java.util.List;

/**
 * Binder interface of the plugin manager service: the apps installed into the framework, and the
 * start of their activities. Every call can throw RemoteException if the service's process dies.
 */
public interface PluginManager extends IInterface {
    /**
     * Arrives through a typed list, so an empty result is an empty list, and a null list on the
     * service side reaches the caller as null.
     */
    List<PackageInfo> getInstalledPackages(int flags) throws RemoteException;

    /** Null if the package is not installed into the framework. */
    PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException;

    /**
     * Null when the package has no launcher activity on record, carried with the 1/0 marker.
     */
    Intent getLaunchIntentForPackage(String packageName) throws RemoteException;

    /** Installs a host app; the callback hears the outcome once the copy is done. */
    void installPackageFromSys(PackageInfo hostInfo, IInstallCallback callback) throws RemoteException;

    /** False if the package was not installed. */
    boolean deletePackage(String packageName, int flags) throws RemoteException;

    /**
     * Never null across the binder unless the service returns null; the service side gives an
     * empty array for an unknown package.
     */
    String[] getRelevantPackages(String packageName) throws RemoteException;

    /**
     * The token and request code travel as given, so a null token reaches the service as a null
     * binder.
     */
    boolean startActivityByService(Intent intent, IBinder token, int requestCode, Bundle extras) throws RemoteException;

    /**
     * The userId comes first in the parcel and the resolved type may be null.
     */
    List<ResolveInfo> queryIntentReceivers(int userId, Intent intent, String resolvedType, int flags) throws RemoteException;

    /** Sends the intent to the installed apps' receivers; options may carry the sender's result state. */
    int broadcastIntent(int userId, Intent intent, String resolvedType, Bundle options, String[] requiredPermissions) throws RemoteException;

    /**
     * True when the service started a stub service for the intent.
     */
    boolean startServiceByService(Intent intent) throws RemoteException;

    /** Hands a PendingIntent's result request to the plugin process that waits for it. */
    int dealPendingActivityIntent(int type, int pid, IBinder token, Bundle extras) throws RemoteException;

    /** The installed activity the intent names, or null. */
    ActivityInfo resolveActivityInfo(int userId, Intent intent, int flags) throws RemoteException;

    /** The stub that runs the activity; its launchMode holds the flags for the stub's intent. */
    ActivityInfo selectStubActivityInfo(ActivityInfo targetInfo, Intent intent, IBinder token, int requestCode) throws RemoteException;

    /** A plugin process runs the package: its client, which the manager also watches for its death. */
    void onProcessBound(String stubProcess, String targetProcess, String packageName, int vuid, IBinder client) throws RemoteException;

    /**
     * The calling process's pid is not sent; the service takes it from the binder call.
     */
    void onActivityCreated(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException;

    /**
     * Same parcel layout as onActivityCreated; only the transaction code differs.
     */
    void onActivityDestroyed(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException;

    /** The result of the activity of the token, for the activity that started it. */
    boolean sendResult(IBinder who, int resultCode, Intent data) throws RemoteException;

    /**
     * Base of the service side: a subclass implements the calls, and onTransact turns each parcel
     * into one of them.
     */
    public static abstract class ManagerStub extends Binder implements PluginManager {
        /**
         * Written first by every proxy request and checked by enforceInterface; it is also the key
         * under which attachInterface registers the local object.
         */
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.IPluginManager";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION to TRANSACTION_sendResult.
         * onTransact's range check depends on that, and both ends must use the same numbers.
         */
        static final int TRANSACTION_getInstalledPackages = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_getPackageInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_getLaunchIntentForPackage = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_installPackageFromSys = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_deletePackage = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_getRelevantPackages = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_startActivityByService = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_queryIntentReceivers = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_broadcastIntent = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_startServiceByService = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_dealPendingActivityIntent = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_resolveActivityInfo = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_selectStubActivityInfo = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_onProcessBound = IBinder.FIRST_CALL_TRANSACTION + 13;

        static final int TRANSACTION_onActivityCreated = IBinder.FIRST_CALL_TRANSACTION + 14;

        static final int TRANSACTION_onActivityDestroyed = IBinder.FIRST_CALL_TRANSACTION + 15;

        /**
         * Last code of the range; a call added after it needs the range check in onTransact
         * widened.
         */
        static final int TRANSACTION_sendResult = IBinder.FIRST_CALL_TRANSACTION + 16;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * return it, so asInterface skips the proxy there.
         */
        public ManagerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object in the service's own process, else a proxy.
         */
        public static PluginManager asInterface(IBinder obj) {
            // A null binder gives a null manager rather than a proxy that would fail on its first
            // call.
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder was created in this process and attached under
            // DESCRIPTOR; the instanceof check also rejects any other interface found there.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PluginManager) {
                return (PluginManager) iin;
            }
            // A remote binder gets a new proxy on each call; proxies keep no state beyond the
            // binder.
            return new ManagerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder; the proxy instead returns the remote one.
            return this;
        }

        // A 1/0 marker tells whether a parcelable follows, so that null travels too.
        static void writeNullable(Parcel parcel, Parcelable value) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Must read a field written by writeNullable. A null intent writes only the 0, and this
         * returns null without calling the creator, so the next field starts right after that int.
         */
        static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface-name query is answered before enforceInterface, since that
            // query carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range, such as the framework's ping or dump, go to Binder's
            // default handling.
            if (code < TRANSACTION_getInstalledPackages || code > TRANSACTION_sendResult) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token that the proxy's request wrote; a parcel without the matching
            // descriptor makes it throw instead of running a call.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // Each case reads the arguments in the order the proxy wrote them, then writes the
                // exception header that the proxy's readException consumes, then the result.
                case TRANSACTION_getInstalledPackages: {
                    List<PackageInfo> result = getInstalledPackages(data.readInt());
                    reply.writeNoException();
                    // A null list is written as a -1 count, which the proxy's createTypedArrayList
                    // turns back into null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_getPackageInfo: {
                    PackageInfo result = getPackageInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    writeNullable(reply, result);
                    return true;
                }
                case TRANSACTION_getLaunchIntentForPackage: {
                    Intent result = getLaunchIntentForPackage(data.readString());
                    reply.writeNoException();
                    writeNullable(reply, result);
                    return true;
                }
                case TRANSACTION_installPackageFromSys: {
                    PackageInfo hostInfo = readNullable(data, PackageInfo.CREATOR);
                    // The callback arrives as a strong binder and is wrapped again as an
                    // IInstallCallback here; the reply returns once installPackageFromSys returns.
                    installPackageFromSys(hostInfo, IInstallCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deletePackage: {
                    boolean result = deletePackage(data.readString(), data.readInt());
                    reply.writeNoException();
                    // Booleans go as 1 or 0, and the proxy treats any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getRelevantPackages: {
                    String[] result = getRelevantPackages(data.readString());
                    reply.writeNoException();
                    // writeStringArray marks a null array with a -1 length, so null survives the
                    // trip.
                    reply.writeStringArray(result);
                    return true;
                }
                case TRANSACTION_startActivityByService: {
                    // The reads follow the proxy's write order: intent, token, request code,
                    // extras.
                    Intent intent = readNullable(data, Intent.CREATOR);
                    IBinder token = data.readStrongBinder();
                    int requestCode = data.readInt();
                    Bundle extras = readNullable(data, Bundle.CREATOR);
                    boolean result = startActivityByService(intent, token, requestCode, extras);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryIntentReceivers: {
                    int userId = data.readInt();
                    Intent intent = readNullable(data, Intent.CREATOR);
                    // Java evaluates arguments left to right, so the resolved type is read before
                    // the flags, matching the proxy's order.
                    List<ResolveInfo> result = queryIntentReceivers(userId, intent, data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_broadcastIntent: {
                    int userId = data.readInt();
                    Intent intent = readNullable(data, Intent.CREATOR);
                    String resolvedType = data.readString();
                    // Options travel with writeBundle, not the 1/0 marker; readBundle needs a
                    // class loader for any custom parcelables inside them.
                    Bundle options = data.readBundle(getClass().getClassLoader());
                    // The permission array is the last field the proxy writes.
                    int result = broadcastIntent(userId, intent, resolvedType, options, data.createStringArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_startServiceByService: {
                    boolean result = startServiceByService(readNullable(data, Intent.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dealPendingActivityIntent: {
                    int type = data.readInt();
                    int pid = data.readInt();
                    IBinder token = data.readStrongBinder();
                    // Extras also travel with writeBundle, so they are read with readBundle, the
                    // fourth field after type, pid and token.
                    int result = dealPendingActivityIntent(type, pid, token, data.readBundle(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_resolveActivityInfo: {
                    int userId = data.readInt();
                    Intent intent = readNullable(data, Intent.CREATOR);
                    ActivityInfo result = resolveActivityInfo(userId, intent, data.readInt());
                    reply.writeNoException();
                    writeNullable(reply, result);
                    return true;
                }
                case TRANSACTION_onProcessBound: {
                    // Left-to-right argument evaluation keeps these reads in the proxy's order:
                    // stub process, target process, package, vuid, client.
                    onProcessBound(data.readString(), data.readString(), data.readString(), data.readInt(), data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                // Created and destroyed share one layout: plugin activity, stub activity, token,
                // then vuid.
                case TRANSACTION_onActivityCreated:
                case TRANSACTION_onActivityDestroyed: {
                    ActivityInfo pluginActivity = readNullable(data, ActivityInfo.CREATOR);
                    ActivityInfo stubActivity = readNullable(data, ActivityInfo.CREATOR);
                    IBinder token = data.readStrongBinder();
                    // The vuid is the last field, so it is read inside the branch after the token.
                    if (code == TRANSACTION_onActivityCreated) {
                        onActivityCreated(pluginActivity, stubActivity, token, data.readInt());
                    } else {
                        onActivityDestroyed(pluginActivity, stubActivity, token, data.readInt());
                    }
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendResult: {
                    IBinder who = data.readStrongBinder();
                    // The result code comes before the nullable intent, as sendResult in the proxy
                    // writes them.
                    boolean result = sendResult(who, data.readInt(), readNullable(data, Intent.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // The one in-range code without its own case is
                // TRANSACTION_selectStubActivityInfo, so this branch decodes that call.
                default: {
                    ActivityInfo targetInfo = readNullable(data, ActivityInfo.CREATOR);
                    Intent intent = readNullable(data, Intent.CREATOR);
                    IBinder token = data.readStrongBinder();
                    ActivityInfo result = selectStubActivityInfo(targetInfo, intent, token, data.readInt());
                    reply.writeNoException();
                    // A null stub choice is sent as a 0 marker, and the proxy's readNullable
                    // returns null for it.
                    writeNullable(reply, result);
                    return true;
                }
            }
        }

        /**
         * Client side: each method builds a request, writes its arguments, runs call and reads the
         * result before recycling the reply.
         */
        private static class ManagerProxy implements PluginManager {
            private IBinder binder;

            ManagerProxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            // Runs the call and hands back the reply after its exception header; the caller reads
            // the result and recycles the reply.
            private Parcel call(int code, Parcel data) throws RemoteException {
                // Taken from the parcel pool; the answered flag decides whether call or its caller
                // recycles it.
                Parcel reply = Parcel.obtain();
                boolean answered = false;
                try {
                    // Flags 0 makes the call synchronous, so transact blocks until the service's
                    // onTransact has written the reply.
                    binder.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote in place of the no-exception
                    // header. answered then stays false, so the reply is recycled before the
                    // exception leaves.
                    reply.readException();
                    answered = true;
                    return reply;
                } finally {
                    // The request is always recycled here, so no caller may touch data after
                    // passing it to call.
                    data.recycle();
                    if (!answered) {
                        reply.recycle();
                    }
                }
            }

            /**
             * Every request starts with the interface token that the stub's enforceInterface
             * reads.
             */
            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
                Parcel data = request();
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_getInstalledPackages, data);
                try {
                    // createTypedArrayList reads the count that writeTypedList wrote, so a -1
                    // count gives null.
                    return reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_getPackageInfo, data);
                try {
                    // Pairs with writeNullable on the service side; a 0 marker means the package
                    // is not installed.
                    return readNullable(reply, PackageInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Intent getLaunchIntentForPackage(String packageName) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_getLaunchIntentForPackage, data);
                try {
                    return readNullable(reply, Intent.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void installPackageFromSys(PackageInfo hostInfo, IInstallCallback callback) throws RemoteException {
                Parcel data = request();
                writeNullable(data, hostInfo);
                // Sends the callback's binder so the service can call back into this process; a
                // null callback goes as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // The call still waits for the service's reply, so a remote exception reaches the
                // caller; the empty reply is recycled at once.
                call(TRANSACTION_installPackageFromSys, data).recycle();
            }

            @Override
            public boolean deletePackage(String packageName, int flags) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_deletePackage, data);
                try {
                    // Any non-zero int reads as true, matching the 1/0 the stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String[] getRelevantPackages(String packageName) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_getRelevantPackages, data);
                try {
                    // Returns null when the service sent a null array.
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean startActivityByService(Intent intent, IBinder token, int requestCode, Bundle extras) throws RemoteException {
                Parcel data = request();
                writeNullable(data, intent);
                data.writeStrongBinder(token);
                data.writeInt(requestCode);
                writeNullable(data, extras);
                Parcel reply = call(TRANSACTION_startActivityByService, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<ResolveInfo> queryIntentReceivers(int userId, Intent intent, String resolvedType, int flags) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                writeNullable(data, intent);
                data.writeString(resolvedType);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_queryIntentReceivers, data);
                try {
                    return reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int broadcastIntent(int userId, Intent intent, String resolvedType, Bundle options, String[] requiredPermissions) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                writeNullable(data, intent);
                data.writeString(resolvedType);
                // Options go through writeBundle, which the stub reads back with readBundle; a
                // null bundle is encoded by writeBundle itself.
                data.writeBundle(options);
                data.writeStringArray(requiredPermissions);
                Parcel reply = call(TRANSACTION_broadcastIntent, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean startServiceByService(Intent intent) throws RemoteException {
                Parcel data = request();
                writeNullable(data, intent);
                Parcel reply = call(TRANSACTION_startServiceByService, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int dealPendingActivityIntent(int type, int pid, IBinder token, Bundle extras) throws RemoteException {
                Parcel data = request();
                data.writeInt(type);
                data.writeInt(pid);
                data.writeStrongBinder(token);
                // Extras use writeBundle to match the stub's readBundle, not the 1/0 marker.
                data.writeBundle(extras);
                Parcel reply = call(TRANSACTION_dealPendingActivityIntent, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ActivityInfo resolveActivityInfo(int userId, Intent intent, int flags) throws RemoteException {
                Parcel data = request();
                data.writeInt(userId);
                writeNullable(data, intent);
                data.writeInt(flags);
                Parcel reply = call(TRANSACTION_resolveActivityInfo, data);
                try {
                    return readNullable(reply, ActivityInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ActivityInfo selectStubActivityInfo(ActivityInfo targetInfo, Intent intent, IBinder token, int requestCode) throws RemoteException {
                Parcel data = request();
                writeNullable(data, targetInfo);
                writeNullable(data, intent);
                data.writeStrongBinder(token);
                // The request code goes last, after the token, as the stub's default branch reads
                // it.
                data.writeInt(requestCode);
                Parcel reply = call(TRANSACTION_selectStubActivityInfo, data);
                try {
                    return readNullable(reply, ActivityInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onProcessBound(String stubProcess, String targetProcess, String packageName, int vuid, IBinder client) throws RemoteException {
                Parcel data = request();
                data.writeString(stubProcess);
                data.writeString(targetProcess);
                data.writeString(packageName);
                data.writeInt(vuid);
                data.writeStrongBinder(client);
                // Waits for the reply although nothing comes back, so the caller knows the service
                // has recorded the binding.
                call(TRANSACTION_onProcessBound, data).recycle();
            }

            /**
             * Shared writer for the two activity events; the code picks which one the stub's
             * shared case calls.
             */
            private void activityCall(int code, ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException {
                Parcel data = request();
                writeNullable(data, pluginActivity);
                writeNullable(data, stubActivity);
                data.writeStrongBinder(token);
                data.writeInt(vuid);
                // The reply carries only the exception header, so it is recycled unread.
                call(code, data).recycle();
            }

            @Override
            public void onActivityCreated(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException {
                activityCall(TRANSACTION_onActivityCreated, pluginActivity, stubActivity, token, vuid);
            }

            @Override
            public void onActivityDestroyed(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) throws RemoteException {
                activityCall(TRANSACTION_onActivityDestroyed, pluginActivity, stubActivity, token, vuid);
            }

            @Override
            public boolean sendResult(IBinder who, int resultCode, Intent intent) throws RemoteException {
                Parcel data = request();
                // Token first, then the result code and the nullable intent, in the order the
                // stub's case reads them.
                data.writeStrongBinder(who);
                data.writeInt(resultCode);
                writeNullable(data, intent);
                Parcel reply = call(TRANSACTION_sendResult, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
