package com.norbelor.multiaccount.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class WallpaperMonitorService extends Service {

	public static void keepInMemory(Context context, int key) {
		Intent intent = new Intent(context, WallpaperMonitorService.class);
		intent.putExtra("extra_action", 5);
                intent.putExtra("extra_lock_key", key);
		context.startService(intent);
	}

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = intent != null ? intent.getIntExtra(
                "extra_action", -1) : -1;

		switch (action) {
			case 5:
                int key = intent.getIntExtra("extra_lock_key", 410401);
                startForeground(key, new Notification());
                stopForeground(true);
				return START_NOT_STICKY;
			default:
				break;
		}

		return START_STICKY;
	}
}
