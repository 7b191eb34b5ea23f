package com.norbelor.multiaccount.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.norbelor.multiaccount.DispatchActivity;
import com.norbelor.multiaccount.MainActivity;
import com.norbelor.multiaccount.MainScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiAccountServiceTest {
    private Application app;
    private com.norbelor.multiaccount.MultiAccountService binder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MultiAccountService service = Robolectric.setupService(MultiAccountService.class);
        binder = com.norbelor.multiaccount.MultiAccountService.ServiceStub.asInterface(service.onBind(new Intent()));
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
    }

    private void caller(int uid, String name) {
        ShadowBinder.setCallingUid(uid);
        shadowOf(app.getPackageManager()).setNameForUid(uid, name);
    }

    @Test
    public void answersTheAppItself() throws Exception {
        MainScreenTest.hostApp(app, "com.example.chat", 10071);
        MainScreenTest.clone(app, "com.example.chat");

        assertEquals(1, binder.getVersion());
        assertEquals(List.of("com.example.chat"), binder.queryInstalledApps());
        assertTrue(binder.startThirdPartyActivity("com.example.chat"));
        Intent dispatch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, DispatchActivity.class), dispatch.getComponent());
        assertEquals("com.example.chat", dispatch.getStringExtra("extra_package_name"));
        Bundle args = new Bundle();
        args.putString("extra_package_name", "com.example.notes");
        assertTrue(binder.startMainActivity(1, args));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), main.getComponent());
        assertEquals(1, main.getIntExtra("extra_jump", 0));
        assertEquals("com.example.notes", main.getStringExtra("extra_package_name"));
    }

    @Test
    public void refusesOtherCallers() throws Exception {
        caller(10090, "com.example.other");
        assertEquals(-1, binder.getVersion());
        assertNull(binder.queryInstalledApps());
        assertFalse(binder.startThirdPartyActivity("com.example.chat"));
        assertFalse(binder.startMainActivity(0, null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a uid that has no name, and a launcher that is not signed
        caller(10091, null);
        assertEquals(-1, binder.getVersion());
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.norbelor.launcher";
        shadowOf(app.getPackageManager()).installPackage(launcher);
        caller(10092, "com.norbelor.launcher");
        assertEquals(-1, binder.getVersion());
    }

    @Test
    public void theAppStartsTheHeartbeatServiceInTheForeground() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, PagerService.class).equals(started.getComponent()));

        // (the heartbeat itself, StatsReporter's, is tested there: it keeps a day's count in memory)
        PagerService pager = Robolectric.buildService(PagerService.class, started).create().get();
        assertEquals(410401, shadowOf(pager).getLastForegroundNotificationId());
        assertFalse(shadowOf(pager).isForegroundStopped());
        assertEquals(new ComponentName(app, WallpaperMonitorService.class), shadowOf(app).getNextStartedService().getComponent());
    }
}
