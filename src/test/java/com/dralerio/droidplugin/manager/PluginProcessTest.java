/*
 * Runs as the Plugin0 process and checks each step of a clone's life. It covers launching the
 * clone's activity, returning a result to its caller, delivering a connectivity change to its
 * receiver, and running and stopping its service. It also checks that deleting a running clone
 * ends its process and frees its stubs. The binder's calling pid is set to 4001 before the fixture
 * is built, so the manager sees these calls as coming from the plugin process. MainActivity.CALLS
 * collects what the clone's components report. After each test, PluginEnvironment.pluginId is set
 * back to -1.
 */
package com.dralerio.droidplugin.manager;

import static com.dralerio.droidplugin.manager.CloneFixture.CLONE;
import static com.dralerio.droidplugin.manager.CloneFixture.PLUGIN0;
import static com.dralerio.droidplugin.manager.CloneFixture.idle;
import static com.norbelor.multiaccount.MainScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.allerix.bridge.PendingIntentActivityBridge;
import com.allerix.sysbroadcast.NetStatReceiver;
import com.android.internal.os.ParcelBinder;
import com.dralerio.droidplugin.core.PluginConstants;
import com.dralerio.droidplugin.core.PluginProcessClient;
import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.droidplugin.hook.usermanager.UserManagerHookTest;
import com.dralerio.droidplugin.reflect.ReflectUtils;
import com.dralerio.droidplugin.stub.ServiceStub;
import com.dralerio.helper.compat.ActivityThreadCompat;
import com.dralerio.whitelist.PluginEnvironment;
import com.example.clone.MainActivity;
import com.norbelor.multiaccount.config.AppActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * A run as the process com.norbelor.multiaccount:Plugin0, whose calls the binder reports as those of
 * pid 4001, with the plugin manager service in the same run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserManagerHookTest.PluginZeroApp.class)
public class PluginProcessTest {
    private static final int PID = 4001;
    private CloneFixture fixture;

    @Before
    public void setUp() throws Exception {
        // Must come before the fixture, so every manager call made while it is built already sees
        // pid 4001.
        ShadowBinder.setCallingPid(PID);
        // CALLS is static and shared by every test, so it is emptied before each one.
        MainActivity.CALLS.clear();
        fixture = new CloneFixture();
    }

    @After
    public void leavePluginSlot() {
        ReflectionHelpers.setStaticField(PluginEnvironment.class, "pluginId", -1);
    }

    // Android's part: the activity that the stub intent names, made and run through the
    // instrumentation that the process put in place
    private static ActivityController<Activity> run(Intent stub) throws Exception {
        // The instrumentation the process installed on its ActivityThread, which turns a stub
        // class name into the clone's activity.
        Instrumentation instrumentation = (Instrumentation) ReflectUtils.getField(
                ActivityThreadCompat.currentActivityThread(), "mInstrumentation");
        Activity activity = instrumentation.newActivity(PluginProcessTest.class.getClassLoader(),
                stub.getComponent().getClassName(), stub);
        // setup takes the activity through create, start and resume.
        return ActivityController.of(activity, stub).setup();
    }

    private Intent nextStub() {
        idle();
        // Idles first, so the posted start of the stub activity has been recorded.
        return shadowOf(fixture.app).getNextStartedActivity();
    }

    @Test
    public void aCellsStartRunsTheCloneActivityWithItsIntentAndTheManagerKnowsItsProcess() throws Exception {
        AppActions.doStartActivity(fixture.app, CLONE);

        Activity clone = run(nextStub()).get();

        assertEquals(MainActivity.class, clone.getClass());
        assertEquals(new ComponentName(CLONE, CLONE + ".MainActivity"), clone.getIntent().getComponent());
        assertEquals(Arrays.asList("main " + CLONE + ".MainActivity"), MainActivity.CALLS);
        // The manager must have recorded pid 4001 as the Plugin0 process.
        assertEquals(PLUGIN0, fixture.manager.getProcessName(PID));
        assertEquals(CLONE, PluginConstants.PACKAGE_NAME);
    }

    @Test
    public void resultOfACloneActivityComesBackToItsCaller() throws Exception {
        PluginManagerClient.getInstance().startActivityByService(PluginManagerClient.getInstance().getLaunchIntentForPackage(CLONE), null, -1, null);
        Activity caller = run(nextStub()).get();
        Bundle calling = new Bundle();
        // The calling info names request code 7, the plugin pid and the caller's activity token,
        // wrapped so it can travel in a bundle.
        calling.putInt("com.allerix.bridge.pending.calling.requestcode", 7);
        calling.putInt("com.allerix.bridge.pending.calling.pid", PID);
        calling.putParcelable("com.allerix.bridge.pending.calling.activity.token",
                new ParcelBinder(ActivityFinisher.getActivityToken(caller)));
        Robolectric.buildActivity(PendingIntentActivityBridge.class, new Intent()
                .putExtra("com.dralerio.droidplugin.OldIntent", new Intent().setClassName(CLONE, CLONE + ".DetailActivity"))
                .putExtra("com.allerix.bridge.pending.calling.info", calling)).setup();

        // the detail activity sets its result and finishes; Android pauses it. Robolectric keeps the
        // result in its shadow, so here it goes where Android keeps it.
        ActivityController<Activity> detail = run(nextStub());
        ShadowActivity shadow = shadowOf(detail.get());
        ReflectionHelpers.setField(detail.get(), "mResultCode", shadow.getResultCode());
        ReflectionHelpers.setField(detail.get(), "mResultData", shadow.getResultIntent());
        // Pausing the finished detail activity sends its result, and idling delivers it to the
        // caller.
        detail.pause();
        idle();

        // Entry 0 is the caller's own start; entry 1 must be the result with code 7, RESULT_OK and
        // data done.
        assertEquals("result 7 " + Activity.RESULT_OK + " done", MainActivity.CALLS.get(1));
    }

    @Test
    public void connectivityChangeReachesTheCloneReceiver() throws Exception {
        new NetStatReceiver().onReceive(fixture.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The change reaches the clone's receiver on another thread, so the test polls until the
        // call is recorded.
        waitUntil(() -> MainActivity.CALLS.contains("net " + ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void cloneServiceRunsAndStopsThroughTheClient() throws Exception {
        PluginManagerClient.getInstance().startServiceByService(new Intent("sync").setClassName(CLONE, CLONE + ".SyncService"));
        // Android's part: the stub service is created and started
        Robolectric.buildService(ServiceStub.P0.class, shadowOf(fixture.app).getNextStartedService()).create().startCommand(0, 1);
        // Creating and starting the stub runs the clone's service, which reports its creation and
        // the sync command.
        assertEquals(Arrays.asList("sync created", "sync sync"), MainActivity.CALLS);

        // The clone's first declared service is stopped through the manager, and idling lets its
        // destruction run.
        assertTrue(fixture.manager.stopService(null, PluginManagerClient.getInstance().getPackageInfo(CLONE, 0).services[0], 0));
        idle();

        assertEquals("sync destroyed", MainActivity.CALLS.get(2));
    }

    @Test
    public void removingARunningCloneEndsItsProcessAndFreesItsStubs() throws Exception {
        PluginManagerClient.getInstance().startActivityByService(PluginManagerClient.getInstance().getLaunchIntentForPackage(CLONE), null, -1, null);
        run(nextStub());
        // A second clone is installed so that a launch can show the freed slot.
        fixture.install("target/clone2.apk");

        // Deleting the running clone must kill this process, which Robolectric records.
        PluginManagerClient.getInstance().deletePackage(CLONE, 0, null);
        idle();
        waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        // Android's part: the process is gone, and with it its client binder
        for (IBinder.DeathRecipient recipient : ((ShadowBinder) Shadow.extract((Binder) PluginProcessClient.getInstance())).getDeathRecipients()) {
            recipient.binderDied();
        }

        PluginManagerClient.getInstance().startActivityByService(PluginManagerClient.getInstance().getLaunchIntentForPackage("com.example.clone2"), null, -1, null);
        // The second clone gets the Plugin0 standard stub, so the slot of the deleted clone has
        // been freed.
        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0Standard", nextStub().getComponent().getClassName());
    }
}
