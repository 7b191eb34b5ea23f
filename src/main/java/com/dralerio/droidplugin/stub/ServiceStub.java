package com.dralerio.droidplugin.stub;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.dralerio.droidplugin.core.PluginProcessClient;

/**
 * The stub service of each ":Plugin<n>" process; a clone's services run in its place.
 */
public class ServiceStub extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The clone's service that the intent names gets the original intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceInfo target = intent != null ? (ServiceInfo) intent.getParcelableExtra("target_info") : null;
        Service service = target != null ? PluginProcessClient.getInstance().service(getBaseContext(), target) : null;
        if (service != null) {
            return service.onStartCommand(intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent"), flags, startId);
        }
        return START_NOT_STICKY;
    }

    public static class P0 extends ServiceStub {
    }

    public static class P1 extends ServiceStub {
    }

    public static class P2 extends ServiceStub {
    }

    public static class P3 extends ServiceStub {
    }

    public static class P4 extends ServiceStub {
    }

    public static class P5 extends ServiceStub {
    }

    public static class P6 extends ServiceStub {
    }

    public static class P7 extends ServiceStub {
    }

    public static class P8 extends ServiceStub {
    }

    public static class P9 extends ServiceStub {
    }
}
