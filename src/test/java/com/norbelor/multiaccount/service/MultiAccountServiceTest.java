/*
 * Tests MultiAccountService through its binder, obtained in-process from onBind and asInterface.
 * The caller's identity is set through ShadowBinder's calling uid and the package name the shadow
 * package manager reports for that uid. Calls from the app's own uid get answers and start
 * DispatchActivity or MainActivity. Callers that are refused (another package, a uid with no name,
 * an unsigned launcher, an EC-signed launcher) get -1, null or false, and nothing starts. The last
 * test finds PagerService among the services started at application startup and checks that
 * creating it goes foreground.
 */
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
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import com.norbelor.multiaccount.DispatchActivity;
import com.norbelor.multiaccount.MainActivity;
import com.norbelor.multiaccount.MainScreenTest;
import com.norbelor.multiaccount.util.CertificateUtils;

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
    // a certificate whose key is EC (keytool -keyalg EC), as DER
    private static final byte[] EC_CERT = Base64.decode("MIIBQDCB5qADAgECAgkA/2JnIAXxz5EwCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMIbGF1bmNoZXIwIBcNMjYxMjE3"
            + "MDE1NTEzWhgPMjEyNjExMjMwMTU1MTNaMBMxETAPBgNVBAMTCGxhdW5jaGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0D"
            + "AQcDQgAE9tBntiuqybYKmRYh0XAd4nownF321hcl0seiFozqazhxGCp/uVa5Bx762GH3kySemhrs697TvGQ9Qc+G"
            + "hzVDzKMhMB8wHQYDVR0OBBYEFOWZzrAJaNC90PIoYA6L1p8JBTVVMAoGCCqGSM49BAMCA0kAMEYCIQCOaOMJMBUH"
            + "hAjbhLsetym55xHhQ9SxWSlafSfCZGy7wwIhANM3RIq94UnFIYfzIu3lTf269lVj4TsefAxdxv16QCV/", Base64.DEFAULT);

    private Application app;
    private com.norbelor.multiaccount.IMultiAccountService binder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MultiAccountService service = Robolectric.setupService(MultiAccountService.class);
        // The binder is the service's own object, so calls run synchronously on the test thread
        // and read the calling uid set through ShadowBinder.
        binder = com.norbelor.multiaccount.IMultiAccountService.ServiceStub.asInterface(service.onBind(new Intent()));
        // Maps the process's own uid to the app's package, so calls made without caller() come
        // from the app itself; answersTheAppItself relies on this.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
    }

    /**
     * Sets both the uid the service reads as its caller and the package name reported for that
     * uid; passing null leaves the uid without a name.
     */
    private void caller(int uid, String name) {
        ShadowBinder.setCallingUid(uid);
        shadowOf(app.getPackageManager()).setNameForUid(uid, name);
    }

    @Test
    public void answersTheAppItself() throws Exception {
        // The app is installed as a host app and cloned, so queryInstalledApps returns exactly
        // this one package.
        MainScreenTest.hostApp(app, "com.example.chat", 10071);
        MainScreenTest.clone(app, "com.example.chat");

        assertEquals(1, binder.getVersion());
        assertEquals(List.of("com.example.chat"), binder.queryInstalledApps());
        // The package is not launched directly: the next started activity is DispatchActivity,
        // carrying the package name as extra_package_name.
        assertTrue(binder.startThirdPartyActivity("com.example.chat"));
        Intent dispatch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, DispatchActivity.class), dispatch.getComponent());
        assertEquals("com.example.chat", dispatch.getStringExtra("extra_package_name"));
        Bundle args = new Bundle();
        args.putString("extra_package_name", "com.example.notes");
        // The first argument comes back as extra_jump on the MainActivity intent, and the bundle's
        // extra_package_name is carried over too.
        assertTrue(binder.startMainActivity(1, args));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), main.getComponent());
        assertEquals(1, main.getIntExtra("extra_jump", 0));
        assertEquals("com.example.notes", main.getStringExtra("extra_package_name"));
    }

    @Test
    public void refusesOtherCallers() throws Exception {
        caller(10090, "com.example.other");
        // A refused caller gets the sentinel for each method (-1, null, false), and the null
        // asserted below shows no activity was started.
        assertEquals(-1, binder.getVersion());
        assertNull(binder.queryInstalledApps());
        assertFalse(binder.startThirdPartyActivity("com.example.chat"));
        assertFalse(binder.startMainActivity(0, null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a uid that has no name, and a launcher that is not signed
        caller(10091, null);
        assertEquals(-1, binder.getVersion());
        // A package named as the launcher but installed with no signatures is still refused.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.norbelor.launcher";
        shadowOf(app.getPackageManager()).installPackage(launcher);
        caller(10092, "com.norbelor.launcher");
        assertEquals(-1, binder.getVersion());
        // nor one signed with a key that has no modulus to read
        assertEquals("", CertificateUtils.getPublicKey(EC_CERT));
        // Reinstalling replaces the unsigned entry with one signed by the EC certificate, whose
        // key yields no modulus; this caller is refused as well.
        launcher.signatures = new Signature[] {new Signature(EC_CERT)};
        shadowOf(app.getPackageManager()).installPackage(launcher);
        assertEquals(-1, binder.getVersion());
    }

    @Test
    public void theAppStartsTheHeartbeatServiceInTheForeground() {
        // Idling runs the application's startup, which starts services. The loop pops started
        // services until it reaches PagerService; if none is found, started becomes null and
        // getComponent throws NullPointerException.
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
