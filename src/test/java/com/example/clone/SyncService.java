/*
 * Service of the cloned test app that logs its creation, each start with the intent's action, and
 * its destruction into MainActivity.CALLS. Binding returns null.
 */
package com.example.clone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    @Override
    public void onCreate() {
        MainActivity.CALLS.add("sync created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MainActivity.CALLS.add("sync " + intent.getAction());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        MainActivity.CALLS.add("sync destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
