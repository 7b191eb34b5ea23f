/*
 * Tests how the plugin activity manager routes broadcasts for cloned apps. It covers dynamic
 * receivers of a plugin process, ordered broadcasts with their result state, and boot broadcasts
 * with and without initiative_start. It also covers the receiver, service and activity
 * PendingIntent bridges. Each test binds pid 4001, uid 10001 as the Plugin0 process of the clone.
 * Broadcasts are sent from a separate thread, so stubBroadcasts sends a marked intent and waits
 * until it appears. Every stub broadcast sent before that mark is then known to be complete.
 */
package com.dralerio.droidplugin.manager;

import static com.dralerio.droidplugin.manager.CloneFixture.CLONE;
import static com.dralerio.droidplugin.manager.CloneFixture.PLUGIN0;
import static com.dralerio.droidplugin.manager.CloneFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.allerix.bridge.PendingIntentActivityBridge;
import com.allerix.bridge.PendingIntentReceiverBridge;
import com.allerix.bridge.PendingIntentServiceBridge;
import com.allerix.sysbroadcast.NetStatReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastCenterTest {
    private static final String SMS = "android.provider.Telephony.SMS_RECEIVED";
    private CloneFixture fixture;
    private final List<String> delivered = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        fixture = new CloneFixture();
        // Binds pid 4001 and uid 10001 as the Plugin0 process running the clone, so receivers can
        // be registered for that pid.
        fixture.manager.onProcessBound(4001, 10001, PLUGIN0, CLONE, CLONE, new Binder(), 0);
    }

    /**
     * Counts the calls to stubBroadcasts, so each marker intent carries a mark number no earlier
     * call used.
     */
    private int marks;

    // the stub-receiver broadcasts sent so far, once the broadcast thread has handled all before
    // a marked broadcast to the clone's NetReceiver alone, which is left out
    private List<Intent> stubBroadcasts() throws Exception {
        int mark = ++marks;
        // The marker targets the clone's NetReceiver alone, so it passes through the same
        // broadcast thread as every earlier broadcast.
        new NetStatReceiver().onReceive(fixture.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .setClassName(CLONE, CLONE + ".NetReceiver").putExtra("mark", mark));
        // Polls up to 100 times, 50 ms apart, about 5 s in all.
        for (int i = 0; i < 100; i++) {
            List<Intent> stubs = new ArrayList<Intent>();
            // The list is copied before iterating, since the broadcast thread can add intents
            // meanwhile.
            for (Intent intent : new ArrayList<Intent>(shadowOf(fixture.app).getBroadcastIntents())) {
                // Each stub broadcast carries the intent it stands for under OldIntent.
                Intent old = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
                // The current marker ends the scan, and only stubs sent before it are returned;
                // markers from earlier calls carry a mark and are skipped.
                if (old != null && old.getIntExtra("mark", 0) == mark) {
                    return stubs;
                } else if (old != null && !old.hasExtra("mark")) {
                    stubs.add(intent);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the broadcast thread is stuck");
    }

    // a receiver binder of another process: it reaches its IIntentReceiver only through transact
    private IBinder receiver() {
        // The real receiver records each delivery as action, result code, data and ordered flag.
        final IIntentReceiver.Stub real = new IIntentReceiver.Stub() {
            @Override
            public void performReceive(Intent intent, int resultCode, String data, Bundle extras, boolean ordered,
                                       boolean sticky, int sendingUser) {
                delivered.add(intent.getAction() + " " + resultCode + " " + data + " " + ordered);
            }
        };
        // A plain Binder forwarding to onTransact means a call can only reach the receiver through
        // a parcelled transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return real.onTransact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void dynamicReceiverGetsABroadcastOnceAndNoneAfterItsProcessDied() throws Exception {
        IBinder binder = receiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        fixture.manager.registerReceiver(4001, CLONE, filter, binder, CLONE + ".TimeReceiver", null);
        // Registering the same binder twice must still lead to a single delivery.
        fixture.manager.registerReceiver(4001, CLONE, filter, binder, CLONE + ".TimeReceiver", null);

        fixture.manager.sendBroadcast(-1, new Intent(Intent.ACTION_TIME_CHANGED), null, null, null, null);
        // Waits until the first broadcast has been handled before the process dies.
        stubBroadcasts();
        // Once its process has died, the receiver is dropped, so the second broadcast delivers
        // nothing.
        fixture.manager.onProcessDied(4001, 10001);
        fixture.manager.sendBroadcast(-1, new Intent(Intent.ACTION_TIME_CHANGED), null, null, null, null);
        stubBroadcasts();

        // ACTION_TIME_CHANGED's action string is android.intent.action.TIME_SET; one non-ordered
        // delivery with code 0 and null data is expected.
        assertEquals("[android.intent.action.TIME_SET 0 null false]", delivered.toString());
    }

    @Test
    public void orderedBroadcastHandsOnItsResultState() throws Exception {
        fixture.manager.registerReceiver(4001, CLONE, new IntentFilter(SMS), receiver(), CLONE + ".SmsReceiver", null);

        // Initial result code 5 and data "data" must reach the receiver, which gets the broadcast
        // as ordered.
        fixture.app.sendOrderedBroadcast(new Intent(SMS), null, null, null, 5, "data", null);
        idle();
        stubBroadcasts();

        assertEquals("[" + SMS + " 5 data true]", delivered.toString());
    }

    // the clone of each receiver that the boot broadcast reaches through its stub
    private List<String> bootTargets(Intent boot) throws Exception {
        // Clears the recorded broadcasts, so the scan sees only this boot broadcast.
        shadowOf(fixture.app).clearBroadcastIntents();
        fixture.manager.sendBroadcast(-1, boot, null, null, null, null);
        List<String> clones = new ArrayList<String>();
        for (Intent stub : stubBroadcasts()) {
            // Each stub names the clone whose receiver it targets.
            clones.add(stub.getStringExtra("com.dralerio.droidplugin.target.receiver.packagename"));
        }
        return clones;
    }

    @Test
    public void bootWithInitiativeStartReachesBothReceiversOfTwoClonesOnly() throws Exception {
        fixture.install("target/clone2.apk");
        fixture.install("target/clone3.apk");

        // Three installed clones with two boot receivers each give 6 stubs for a plain boot
        // broadcast.
        assertEquals(6, bootTargets(new Intent(Intent.ACTION_BOOT_COMPLETED)).size());
        // With initiative_start, 4 stubs are expected, two for each of two distinct clones.
        List<String> chosen = bootTargets(new Intent(Intent.ACTION_BOOT_COMPLETED).putExtra("initiative_start", true));
        assertEquals(4, chosen.size());
        assertEquals(2, new HashSet<String>(chosen).size());
    }

    @Test
    public void receiverBridgeBroadcastsTheWrappedIntent() throws Exception {
        Intent wrapped = new Intent().setClassName(CLONE, CLONE + ".NetReceiver");
        // The receiver bridge rebroadcasts the wrapped intent as a stub broadcast that names the
        // target receiver class.
        new PendingIntentReceiverBridge().onReceive(fixture.app,
                new Intent().putExtra("com.dralerio.droidplugin.OldIntent", wrapped));

        Intent stub = stubBroadcasts().get(0);
        assertEquals(CLONE + ".NetReceiver", stub.getStringExtra("com.dralerio.droidplugin.peceiver"));
        assertEquals(wrapped.getComponent(), ((Intent) stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getComponent());
    }

    @Test
    public void serviceBridgeStartsTheStubOfTheWrappedService() {
        Intent wrapped = new Intent().setClassName(CLONE, CLONE + ".SyncService");
        // Creating the bridge service and starting it once must start the clone's stub service
        // with the wrapped intent.
        Robolectric.buildService(PendingIntentServiceBridge.class,
                new Intent().putExtra("com.dralerio.droidplugin.OldIntent", wrapped)).create().startCommand(0, 1);

        Intent stub = shadowOf(fixture.app).getNextStartedService();
        assertEquals("com.dralerio.droidplugin.stub.ServiceStub$P0", stub.getComponent().getClassName());
        assertEquals(wrapped.getComponent(), ((Intent) stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getComponent());
    }

    @Test
    public void activityBridgeStartsTheStubOfTheWrappedActivityWithItsOptions() {
        Intent wrapped = new Intent().setClassName(CLONE, CLONE + ".DetailActivity");
        Bundle calling = new Bundle();
        // Calling info for the activity bridge: request code -1, zero flag mask and values, and an
        // empty fill-in intent.
        calling.putInt("com.allerix.bridge.pending.calling.requestcode", -1);
        calling.putInt("com.allerix.bridge.pending.calling.flagsmask", 0);
        calling.putInt("com.allerix.bridge.pending.calling.flagsvalues", 0);
        calling.putParcelable("com.allerix.bridge.pending.calling.fillinintent", new Intent());
        // The options bundle must reach startActivityForResult unchanged.
        Bundle options = new Bundle();
        options.putString("option", "kept");
        Intent intent = new Intent().putExtra("com.dralerio.droidplugin.OldIntent", wrapped)
                .putExtra("com.allerix.bridge.pending.calling.info", calling)
                .putExtra("com.allerix.bridge.pending.get.options", options);

        PendingIntentActivityBridge bridge = Robolectric.buildActivity(PendingIntentActivityBridge.class, intent).setup().get();

        ShadowActivity.IntentForResult started = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0Standard", started.intent.getComponent().getClassName());
        assertEquals(wrapped.getComponent(), ((Intent) started.intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getComponent());
        assertEquals("kept", started.options.getString("option"));
    }
}
