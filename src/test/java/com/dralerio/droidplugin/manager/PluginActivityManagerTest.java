/*
 * Tests how PluginActivityManager chooses stub activities, runs out of process slots, and follows
 * caller links for results. activity builds an ActivityInfo whose package and process names are
 * the same. In each test, the fixture's manager has the clone installed.
 */
package com.dralerio.droidplugin.manager;

import static com.dralerio.droidplugin.manager.CloneFixture.CLONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityManagerTest {
    private CloneFixture fixture;
    private PluginActivityManager manager;

    @Before
    public void setUp() throws Exception {
        fixture = new CloneFixture();
        manager = fixture.manager;
    }

    private static ActivityInfo activity(String process, String name, int launchMode) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = process;
        info.processName = process;
        info.name = name;
        info.launchMode = launchMode;
        return info;
    }

    @Test
    public void stubFollowsLaunchModeAndTranslucency() {
        ActivityInfo singleTask = activity(CLONE, CLONE + ".MainActivity", ActivityInfo.LAUNCH_SINGLE_TASK);
        ActivityInfo translucentTop = activity(CLONE, CLONE + ".DetailActivity", ActivityInfo.LAUNCH_SINGLE_TOP);
        // A translucent theme together with singleTop selects the translucent singleTop stub.
        translucentTop.theme = android.R.style.Theme_Translucent;

        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0SingleTask",
                manager.resolveActivity(0, 0, singleTask, new Intent(), null, -1).name);
        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0TranslucentSingleTop",
                manager.resolveActivity(0, 0, translucentTop, new Intent(), null, -1).name);
    }

    @Test
    public void noFreeProcessLeftIsARemoteException() {
        // Ten distinct packages each take a process; the test expects the eleventh to find none
        // free.
        for (int i = 0; i < 10; i++) {
            manager.resolveActivity(0, 0, activity("com.app" + i, "Main", 0), new Intent(), null, -1);
        }
        try {
            manager.resolveActivity(0, 0, activity("com.app10", "Main", 0), new Intent(), null, -1);
            fail();
        } catch (Exception e) {
            // Running out of processes is reported to the caller as a RemoteException.
            assertTrue(e instanceof RemoteException);
        }
    }

    @Test
    public void resultForACallerWhoseProcessHasNoClientOrForAnUnknownTokenIsDropped() {
        IBinder callerToken = new Binder();
        IBinder calledToken = new Binder();
        ActivityInfo main = activity(CLONE, CLONE + ".MainActivity", 0);
        ActivityInfo detail = activity(CLONE, CLONE + ".DetailActivity", 0);
        ActivityInfo stub = manager.resolveActivity(0, 0, main, new Intent(), null, -1);
        // Records the main activity as created in pid 4001, uid 10001 with callerToken.
        manager.onActivityCreated(4001, 10001, main, stub, callerToken);
        // Starting the detail activity with callerToken and request code 7 links it to the main
        // activity as its caller.
        manager.resolveActivity(0, 0, detail, new Intent(), callerToken, 7);
        manager.onActivityCreated(4001, 10001, detail, stub, calledToken);
        assertEquals(new ComponentName(CLONE, CLONE + ".MainActivity"), manager.getCallingActivity(calledToken));

        // The test only checks that both results are dropped without an exception: the caller's
        // process has no bound client, and a new Binder is not a known token.
        manager.sendResult(calledToken, 7, new Intent("done"));
        manager.sendResult(new Binder(), 7, new Intent("done"));
        CloneFixture.idle();
    }
}
