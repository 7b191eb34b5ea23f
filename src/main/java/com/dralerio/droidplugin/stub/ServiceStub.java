package com.dralerio.droidplugin.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The stub service of each ":Plugin<n>" process; a clone's services run in its place.
 */
public class ServiceStub extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
