/*
 * Exercises the plugin manager service through the PluginManagerClient singleton under
 * Robolectric. setUp registers two host apps on the shadow package manager. Each test idles the
 * main looper first so the client's bind completes before any call reaches the service. install
 * drives installPackageFromSys with a Callback that logs events and opens a latch when the install
 * finishes, then idles again so the service's broadcasts are recorded. The tests compare callback
 * logs, sent broadcasts, client answers, files under the Plugin directory and what a freshly set
 * up service instance reads back.
 */
package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralerio.droidplugin.g.IInstallCallback;
import com.dralerio.droidplugin.g.PluginManagerClient;
import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.MainScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerServiceTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        // The cast holds because the Robolectric application here is the app's App class, and
        // App.getApp() is expected to return this same object.
        app = (App) RuntimeEnvironment.getApplication();
        // The chat APK gets 200 * 1024 = 204800 bytes so the copy's length can be checked, while
        // notes uses the 3-byte default. Both share uid 10071, and chat's relevant packages are
        // expected to name notes.
        MainScreenTest.hostApp(app, "com.example.chat", 10071, 200 * 1024);
        MainScreenTest.hostApp(app, "com.example.notes", 10071);
    }

    /**
     * Logs each callback as text in call order, keeping only the number for progress, and counts
     * the latch down in onFinished so a waiter can tell the install is over.
     */
    private static class Callback extends IInstallCallback.Stub {
        final List<String> calls = new ArrayList<String>();
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public void onStarted(String pkg) {
            calls.add("started " + pkg);
        }

        @Override
        public void onProgress(String pkg, int progress) {
            calls.add("progress " + progress);
        }

        @Override
        public void onFinished(String pkg, boolean success) {
            calls.add("finished " + pkg + " " + success);
            finished.countDown();
        }
    }

    // the host's part of the bind that the app's start asked for, and the broadcasts sent
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Callback install(String pkg) throws Exception {
        idle();
        PackageInfo hostInfo = app.getPackageManager().getPackageInfo(pkg, 0);
        Callback callback = new Callback();
        PluginManagerClient.getInstance().installPackageFromSys(hostInfo, callback);
        // The timeout makes a lost onFinished fail the test after 10 seconds instead of blocking
        // it.
        assertTrue(callback.finished.await(10, TimeUnit.SECONDS));
        idle();
        return callback;
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction() + " " + intent.getData());
        }
        return sent;
    }

    private static List<String> names(List<PackageInfo> packages) {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : packages) {
            names.add(info.packageName);
        }
        return names;
    }

    @Test
    public void startConnectsTheClient() {
        final List<IBinder> heard = new ArrayList<IBinder>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                heard.add(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The connection is added before idling, so the bind that idle completes reports to it,
        // and the size check below expects exactly one report.
        PluginManagerClient.getInstance().addServiceConnection(connection);
        idle();
        PluginManagerClient.getInstance().removeServiceConnection(connection);

        assertSame(app, App.getApp());
        assertTrue(app.isDefaultProcess(app));
        assertTrue(PluginManagerClient.getInstance().isConnected());
        assertEquals(1, heard.size());
        // Client and service run in the one Robolectric process, so the binder handed over is the
        // PluginManager object itself.
        assertTrue(heard.get(0) instanceof PluginManager);
    }

    @Test
    public void installCopiesRecordsAndAnnounces() throws Exception {
        Callback callback = install("com.example.chat");

        assertEquals("started com.example.chat", callback.calls.get(0));
        // Entries 1 to 4 must be exactly these progress values in this order, with 100 last and
        // nothing else between started and finished.
        assertEquals(List.of("progress 32", "progress 64", "progress 96", "progress 100"), callback.calls.subList(1, 5));
        assertEquals("finished com.example.chat true", callback.calls.get(5));
        // Exactly one broadcast may be sent: the add, carrying the package URI.
        assertEquals(List.of("com.dralerio.doirplugin.PACKAGE_ADDED package:com.example.chat"), broadcasts());
        assertEquals(List.of("com.example.chat"), names(PluginManagerClient.getInstance().getInstalledPackages(0)));
        File copy = new File(PluginManagerClient.getInstance().getPackageInfo("com.example.chat", 0).applicationInfo.sourceDir);
        // The copy must sit at Plugin/<package>/base.apk in the app's private directory and keep
        // the source length of 204800 bytes.
        assertEquals(new File(app.getDir("Plugin", 0), "com.example.chat/base.apk"), copy);
        assertEquals(200 * 1024, copy.length());
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Main"),
                PluginManagerClient.getInstance().getLaunchIntentForPackage("com.example.chat").getComponent());
        assertTrue(PluginManagerClient.getInstance().isPluginPackage("com.example.chat"));
        assertFalse(PluginManagerClient.getInstance().isPluginPackage("com.example.notes"));
        // Only the host app notes is relevant to chat, and chat itself is not listed.
        assertArrayEquals(new String[] {"com.example.notes"}, PluginManagerClient.getInstance().getRelevantPackages("com.example.chat"));

        // a second start of the app reads the record back
        PluginManagerService again = Robolectric.setupService(PluginManagerService.class);
        // The new instance must list the same package and report the same sourceDir path as the
        // first copy.
        assertEquals(List.of("com.example.chat"), names(again.getPluginManager().getInstalledPackages(0)));
        assertEquals(copy.getPath(), again.getPluginManager().getPackageInfo("com.example.chat", 0).applicationInfo.sourceDir);
    }

    @Test
    public void removeDropsFilesAndRecord() throws Exception {
        install("com.example.chat");
        // Cleared so that the assertion below sees only what the delete sends.
        shadowOf(app).clearBroadcastIntents();

        // The callback is null, so the outcome is read after idle from the broadcasts, the client,
        // the disk and a new service instance.
        PluginManagerClient.getInstance().deletePackage("com.example.chat", 0, null);
        idle();

        assertEquals(List.of("com.dralerio.doirplugin.PACKAGE_REMOVED package:com.example.chat"), broadcasts());
        assertEquals(List.of(), PluginManagerClient.getInstance().getInstalledPackages(0));
        assertFalse(new File(app.getDir("Plugin", 0), "com.example.chat").exists());
        assertEquals(List.of(), Robolectric.setupService(PluginManagerService.class).getPluginManager().getInstalledPackages(0));
    }

    @Test
    public void failuresChangeNothing() throws Exception {
        // This PackageInfo has only a name, with no applicationInfo and no entry on the shadow
        // package manager. The install is expected to start and then finish with false, with no
        // progress in between.
        PackageInfo gone = new PackageInfo();
        gone.packageName = "com.example.gone";
        Callback callback = new Callback();
        idle();
        PluginManagerClient.getInstance().installPackageFromSys(gone, callback);
        assertTrue(callback.finished.await(10, TimeUnit.SECONDS));
        Callback deleted = new Callback();
        // notes is a host app that was never cloned. Its delete must report false through
        // onFinished only, without onStarted, and this is checked after idle rather than through
        // the latch.
        PluginManagerClient.getInstance().deletePackage("com.example.notes", 0, deleted);
        idle();

        assertEquals(List.of("started com.example.gone", "finished com.example.gone false"), callback.calls);
        assertEquals(List.of("finished com.example.notes false"), deleted.calls);
        assertEquals(List.of(), broadcasts());
        assertEquals(List.of(), PluginManagerClient.getInstance().getInstalledPackages(0));
        // A host app that is not a plugin gets no launch intent from the client and cannot be
        // started through startActivityByService.
        assertNull(PluginManagerClient.getInstance().getLaunchIntentForPackage("com.example.notes"));
        assertFalse(PluginManagerClient.getInstance().startActivityByService(new Intent().setClassName("com.example.notes", "com.example.notes.Main"), null, -1, null));
    }

    @Test
    public void disconnectedClientAnswersNothing() throws Exception {
        idle();
        // Calling the client's onServiceDisconnected directly drops the connection that idle just
        // made.
        PluginManagerClient.getInstance().onServiceDisconnected(new ComponentName(app, PluginManagerService.class));

        assertFalse(PluginManagerClient.getInstance().isConnected());
        assertNull(PluginManagerClient.getInstance().getPackageInfo("com.example.chat", 0));
        assertFalse(PluginManagerClient.getInstance().startActivityByService(new Intent(), null, -1, null));
        // The lookups above answer null or false, but listing installed packages while
        // disconnected must throw RemoteException.
        try {
            PluginManagerClient.getInstance().getInstalledPackages(0);
            fail();
        } catch (RemoteException expected) {
        }
    }
}
