package com.dralerio.droidplugin.manager;

import static com.dralerio.droidplugin.manager.CloneFixture.CLONE;
import static com.dralerio.droidplugin.manager.CloneFixture.PLUGIN0;
import static com.dralerio.droidplugin.manager.CloneFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralerio.droidplugin.core.PluginClient;
import com.dralerio.droidplugin.g.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityManagerTest {
    private CloneFixture fixture;
    private PluginActivityManager manager;

    @Before
    public void setUp() throws Exception {
        fixture = new CloneFixture();
        manager = fixture.manager;
    }

    /** a plugin process's client that notes the calls it gets */
    static class Client extends PluginClient.ClientStub {
        final List<String> calls = new ArrayList<String>();
        final CountDownLatch killed = new CountDownLatch(1);

        public int getServiceType(String type) {
            return 0;
        }

        public void bindService(PluginClient client, IBinder connection, ComponentName service) {
        }

        public void unbindService(PluginClient client, IBinder connection) {
        }

        public boolean stopService(ComponentName service, int callingUid) {
            return false;
        }

        public void dealPendingIntent(int what, IBinder token, android.os.Bundle extras) {
        }

        public void sendResult(IBinder resultTo, String resultWho, int requestCode, Intent data) {
            calls.add("result " + requestCode + " " + data.getAction() + " to " + (resultTo != null));
        }

        public void kill() {
            killed.countDown();
        }
    }

    // starts the clone's activity through the client, and answers the stub intent it ends in
    private Intent launch(Intent intent, IBinder token, int requestCode) {
        b.getInstance().startActivityByService(intent, token, requestCode, null);
        idle();
        return shadowOf(fixture.app).getNextStartedActivity();
    }

    private static ActivityInfo activity(String process, String name, int launchMode) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = process;
        info.processName = process;
        info.name = name;
        info.launchMode = launchMode;
        return info;
    }

    private void bind(int pid, String process, Client client) {
        manager.onProcessBound(pid, 10001, process, CLONE, CLONE, client, 0);
    }

    @Test
    public void launchStartsStubOfPlugin0WithTheCloneIntentAndActivity() {
        Intent launchIntent = b.getInstance().getLaunchIntentForPackage(CLONE);
        Intent stub = launch(launchIntent, null, -1);

        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0Standard", stub.getComponent().getClassName());
        Intent old = stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        assertEquals(launchIntent.getComponent(), old.getComponent());
        ActivityInfo target = stub.getParcelableExtra("target_info");
        assertEquals(CLONE + ".MainActivity", target.name);
        assertTrue((stub.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void boundProcessRunsTheNextActivityOfItsPackage() {
        manager.resolveActivity(0, 0, activity("com.other", "com.other.Main", ActivityInfo.LAUNCH_MULTIPLE), new Intent(), null, -1);
        bind(4001, "com.norbelor.multiaccount:Plugin1", new Client());

        Intent stub = launch(new Intent().setClassName(CLONE, CLONE + ".DetailActivity"), null, -1);

        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P1Standard", stub.getComponent().getClassName());
    }

    @Test
    public void deathOfAProcessFreesItsStub() throws Exception {
        final IBinder.DeathRecipient[] death = new IBinder.DeathRecipient[1];
        IBinder token = new Binder() {
            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {
                death[0] = recipient;
            }
        };
        manager.resolveActivity(0, 0, activity(CLONE, CLONE + ".MainActivity", ActivityInfo.LAUNCH_MULTIPLE), new Intent(), null, -1);
        bind(4001, PLUGIN0, new Client());
        assertTrue(manager.registerCallback(4001, 10001, null, token));
        ActivityInfo other = activity("com.other", "com.other.Main", ActivityInfo.LAUNCH_MULTIPLE);
        assertEquals("com.norbelor.multiaccount:Plugin1", manager.resolveActivityInfo(activity("com.third", "com.third.Main", 0)).processName);

        death[0].binderDied();

        assertEquals(PLUGIN0, manager.resolveActivity(0, 0, other, new Intent(), null, -1).processName);
        assertEquals(null, manager.getProcessName(4001));
    }

    @Test
    public void killReachesTheClientOfTheProcess() throws Exception {
        Client client = new Client();
        launch(b.getInstance().getLaunchIntentForPackage(CLONE), null, -1);
        bind(4001, PLUGIN0, client);

        assertEquals(1, manager.killProcessesForPackage(CLONE));
        idle();

        assertTrue(client.killed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void resultGoesToTheCallerThroughItsClient() {
        Client client = new Client();
        IBinder callerToken = new Binder();
        IBinder calledToken = new Binder();
        ActivityInfo stub = launch(b.getInstance().getLaunchIntentForPackage(CLONE), null, -1).getParcelableExtra("target_info");
        bind(4001, PLUGIN0, client);
        ActivityInfo main = activity(CLONE, CLONE + ".MainActivity", 0);
        ActivityInfo detail = activity(CLONE, CLONE + ".DetailActivity", 0);
        manager.onActivityCreated(4001, 10001, main, stub, callerToken);
        launch(new Intent().setClassName(CLONE, CLONE + ".DetailActivity"), callerToken, 7);
        manager.onActivityCreated(4001, 10001, detail, stub, calledToken);

        assertEquals(new ComponentName(CLONE, CLONE + ".MainActivity"), manager.getCallingActivity(calledToken));
        manager.sendResult(calledToken, 7, new Intent("done"));
        idle();

        assertEquals("[result 7 done to true]", client.calls.toString());
    }

    @Test
    public void stubFollowsLaunchModeAndTranslucency() {
        ActivityInfo singleTask = activity(CLONE, CLONE + ".MainActivity", ActivityInfo.LAUNCH_SINGLE_TASK);
        ActivityInfo translucentTop = activity(CLONE, CLONE + ".DetailActivity", ActivityInfo.LAUNCH_SINGLE_TOP);
        translucentTop.theme = android.R.style.Theme_Translucent;

        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0SingleTask",
                manager.resolveActivity(0, 0, singleTask, new Intent(), null, -1).name);
        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0TranslucentSingleTop",
                manager.resolveActivity(0, 0, translucentTop, new Intent(), null, -1).name);
    }

    @Test
    public void noFreeProcessLeftIsARemoteException() {
        for (int i = 0; i < 10; i++) {
            manager.resolveActivity(0, 0, activity("com.app" + i, "Main", 0), new Intent(), null, -1);
        }
        try {
            manager.resolveActivity(0, 0, activity("com.app10", "Main", 0), new Intent(), null, -1);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof RemoteException);
        }
    }
}
