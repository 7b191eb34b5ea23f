package com.norbelor.multiaccount.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norbelor.multiaccount.support.stats.StatsReporter;

public class PagerService extends Service {

	public static final String EXTRA_MOTION = "extra_motion";

	public PagerService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			startForeground(410401,
					new Notification());
			WallpaperMonitorService.keepInMemory(this, 410401);
		} catch (Throwable ignore) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//start report
		StatsReporter.reportHeart(this);
		String motion = intent != null ? intent.getStringExtra(EXTRA_MOTION)
				: null;

		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		stopForeground(true);
		
		super.onDestroy();
	}
}
