package com.calsario.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. Call it off the
 * main thread; it fails where no such service answers within ten seconds.
 */
class AdIdProvider {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        String getId() {
            return id;
        }

        boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    static AdInfo getAdInfo(Context context) throws Exception {
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    queue.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("no advertising-id service");
        }
        try {
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("advertising-id service did not answer");
            }
            Parcel reply = transact(binder, 1, false);
            String id = reply.readString();
            reply.recycle();
            reply = transact(binder, 2, true);
            boolean limited = reply.readInt() != 0;
            reply.recycle();
            return new AdInfo(id, limited);
        } finally {
            context.unbindService(connection);
        }
    }

    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withFlag) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}
