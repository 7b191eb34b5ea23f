/*
 * Robolectric tests of the channel SDK. They cover its start-up requests for keys, user id and
 * activation, how it stores events, uploads them to the local StubServer and keeps a clock offset,
 * and its per-network upload rules. They also cover its retry interval, account sign-in and
 * binding, the install report and the encoding of labels and counters. Each test starts with the
 * 60-second upload interval and a running StubServer, and ends by stopping the server and clearing
 * the ChannelManager singleton. advance drives the main looper and the SDK's own looper together,
 * so posts between the two threads run in one call.
 */
package com.calsario.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The interval is a static that the back-off test grows up to half an hour, so every test
        // sets it back to 60000 before the SDK starts.
        ChannelConfig.intervalMillis = 60000;
        context = RuntimeEnvironment.getApplication();
        // Uploads and reports land in files under the stub server, which the tests read back with
        // StubServer.kept.
        StubServer.start();
    }

    /** The next test's App starts with a new SDK singleton, as a new process would. */
    @After
    public void tearDown() throws Exception {
        StubServer.stop();
        // The field is private and static, so reflection clears it; without this the next test
        // would reuse the SDK state built by this one.
        Field instance = ChannelManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the SDK's clock run on by ms and waits until its thread and the main thread are idle. */
    static void advance(long ms) {
        // Runs the main-looper tasks due within the next ms milliseconds and moves Robolectric's
        // clock that far, which fires the SDK's scheduled uploads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The SDK's looper is picked out by its thread name, and work the main looper just posted
        // there is run to completion.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("channelSDK".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        // A second pass over the main looper runs callbacks that the SDK thread posted back to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The events the SDK keeps, each as its key and decoded label. */
    public static List<String> events(Context context) {
        List<String> events = new ArrayList<>();
        // The database answers null rather than an empty list when nothing matches, so the loop
        // falls back to an empty list.
        List<EventRecord> rows = ChannelDatabase.loadEventsByState(context, 0);
        for (EventRecord row : rows != null ? rows : new ArrayList<EventRecord>()) {
            events.add(row.getKey() + " " + Codec.decrypt(row.getValue()));
        }
        return events;
    }

    @Test
    public void startGetsKeysUserIdAndTheActivationThenUploadsAndRetriesWhenServerIsDown() throws Exception {
        advance(1000); // App's start asked for both; the user id's broadcast reports the activation again
        // After one second the user id has arrived, the activation flag is stored, and the test
        // expects a further reportActivate to return false.
        assertFalse(ChannelManager.getInstance().getUserId(context).isEmpty());
        assertTrue(PrefUtils.getBooleanPref(context, "pref_activated", false));
        assertFalse(StatsReporter.reportActivate(context));

        // A time bound of Long.MAX_VALUE / 2 with rule 0 selects every stored event; only the
        // activation event, key D01, is expected.
        List<EventRecord> rows = ChannelDatabase.loadEventsByTime(context, Long.MAX_VALUE / 2, 0);
        assertEquals(1, rows.size());
        // A connectivity broadcast wakes the uploader, and 61 s passes the 60 s interval, so one
        // upload cycle runs.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(61000);
        assertTrue(StubServer.kept("channel-events.txt").contains("\"date\":" + rows.get(0).getDate() + ",\"key\":\"D01\""));
        // A successful upload deletes the sent rows and stores the server's clock offset under
        // sql_offset_time.
        assertNull(ChannelDatabase.loadEventsByTime(context, Long.MAX_VALUE / 2, 0));
        assertNotNull(ChannelDatabase.getFileData(context, "sql_offset_time"));

        // With the server down, the D05 event fails to upload and stays; the test expects its time
        // to be held at 6 × 3600000 = 21600000 ms.
        StubServer.stop();
        StatsReporter.reportStat("D05", "label");
        advance(61000);
        rows = ChannelDatabase.loadEventsByTime(context, Long.MAX_VALUE / 2, 0);
        assertEquals(1, rows.size());
        assertEquals(6 * 3600000L, rows.get(0).getTime());
        StubServer.start();
        // Six hours on: the SDK's clock is the wall clock plus this offset.
        ChannelDatabase.saveFileData(context, "sql_offset_time", String.valueOf(6 * 3600000L + 60000));
        // The SDK's clock now reads 21660000 ms, past the held row's time, and 73 s covers the
        // interval, which one failure raised to 72 s.
        advance(73000);
        assertTrue(StubServer.kept("channel-events.txt").contains("\"date\":" + rows.get(0).getDate()));
        assertNull(ChannelDatabase.loadEventsByTime(context, Long.MAX_VALUE / 2, 0));
    }

    @Test
    public void uploadTheServerRejectsKeepsItsClockOffset() {
        advance(1000);
        // The server does not know this id, so it rejects the upload that follows.
        ChannelManager.getInstance().setUserId(context, "u-unknown"); // a user id the server never gave out
        // A one-hour offset is stored first, so the assertion below shows that the rejected upload
        // still replaced it with the server's clock, within one minute of zero.
        ChannelDatabase.saveFileData(context, "sql_offset_time", String.valueOf(3600000L));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(61000);
        assertEquals(0, ChannelUtils.getCorrectionTime(context), 60000); // the server's clock is this one
    }

    @Test
    public void sessionStartResetsPendingEventsAndListensForNetworkChanges() {
        ChannelDatabase.insertEvent(context, 1, "K", "", 0, 3, 9); // the provider's session starts 50 ms on
        // Marks the event as in flight (state 1) before the session starts.
        ChannelDatabase.updateSendState(context, ChannelDatabase.loadEventsByState(context, 0).get(0), 1);
        // 100 ms passes the session start, which moves in-flight events back to state 0, so none
        // are left in state 1.
        advance(100);
        assertNull(ChannelDatabase.loadEventsByState(context, 1));
        boolean listening = false;
        // The session must also have registered a ConnectivityReceiver with the application.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            listening |= wrapper.broadcastReceiver instanceof ConnectivityReceiver;
        }
        assertTrue(listening);
    }

    @Test
    public void accountSignInThenGameBinding() {
        ChannelManager.getInstance().guestLogin(context, "game1");
        // Sign-in and game binding are two separate requests, each completed by its own one-second
        // advance.
        advance(1000); // sign-in
        advance(1000); // binding
        assertEquals("p1", ChannelDatabase.getFileData(context, "sql_key_account_player_id"));
        assertEquals("gp1", ChannelDatabase.getFileData(context, "sql_key_account_game_player_id"));
        // The game player id is also written into the extra JSON kept under ext_key.
        assertTrue(ChannelDatabase.getFileData(context, "ext_key").contains("\"GPI\":\"gp1\""));
    }

    @Test
    public void installReportIsSentOnceWithTheUserId() throws Exception {
        // Gives the install report an Android id, the phone-state permission and a subscriber id
        // to read.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260000000000");
        advance(1000); // the user id
        // Deletes the reports file, so only the report sent in this test is checked.
        new java.io.File(StubServer.DATA_DIR, "install-reports.txt").delete();
        ChannelManager.getInstance().setPromotion(context, true, "p7", "sub");
        // 11 s lets the report be sent; is_send_install then holds "1".
        advance(11000);
        assertEquals("1", ChannelDatabase.getFileData(context, "is_send_install"));
        assertTrue(StubServer.kept("install-reports.txt").startsWith("https "));
    }

    @Test
    public void adIdFailsWhereNoServiceAnswers() throws Exception {
        // A one-element array lets the lambda hand its exception back to the test thread.
        Exception[] failure = new Exception[1];
        // The call runs on its own thread, so join can cap the wait at 20 s if nothing answers.
        Thread thread = new Thread(() -> {
            try {
                AdIdProvider.getAdInfo(context);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join(20000);
        assertNotNull(failure[0]);
    }

    @Test
    public void uploadsOnlyOnNetworksTheEventRuleAllows() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ChannelDatabase.insertEvent(context, 1, "K", "", 0, 3, 1); // rule 1: Wi-Fi only
        // Robolectric's default active network is EDGE, which ChannelUtils.getNetwork maps to type
        // 2.
        assertEquals(2, ChannelUtils.getNetwork(context)); // Robolectric's EDGE
        // The lowest rule allowed on the current network is taken from minRuleByNetwork; on EDGE
        // the Wi-Fi-only event is not selected, and the query answers null.
        assertNull(ChannelDatabase.loadEventsByTime(context, 2, ChannelConfig.minRuleByNetwork[ChannelUtils.getNetwork(context)]));
        // On a connected Wi-Fi network the same query returns the one event.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, ChannelDatabase.loadEventsByTime(context, 2, ChannelConfig.minRuleByNetwork[ChannelUtils.getNetwork(context)]).size());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ChannelUtils.isNetworkAvailable(context));
    }

    @Test
    public void failedUploadsBackOffUpToHalfAnHourAndResetOnSuccess() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is kept so that it can be restored once the failures have been
        // counted.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ChannelDatabase.getFileData(context, "userId");
        advance(100);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no network, the first upload attempt fails and the interval grows by a fifth: 60000
        // × 1.2 = 72000.
        advance(60000);
        assertEquals(72000, ChannelConfig.intervalMillis);
        // Twenty more failures would reach 72000 × 1.2^20, about 2.7 million ms, far past the cap.
        for (int i = 0; i < 20; i++) {
            advance(ChannelConfig.intervalMillis);
        }
        // The interval stops growing at 30 × 60000 = 1800000 ms.
        assertEquals(30 * 60000, ChannelConfig.intervalMillis);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // With the network back, one successful upload puts the interval back to 60000.
        advance(ChannelConfig.intervalMillis);
        assertEquals(60000, ChannelConfig.intervalMillis);
    }

    @Test
    public void statIsRecordedWithItsLabelEncoded() {
        // The key DZZ has to be listed in sql_keys before reportStat accepts it.
        ChannelDatabase.saveFileData(context, "sql_keys", "{\"DZZ\":\"1,0,9\"}");
        assertTrue(StatsReporter.reportStat("DZZ", "trace"));
        EventRecord row = ChannelDatabase.loadEventsByState(context, 0).get(0);
        // The test expects the stored row to carry event type 4 and the label encoded with Codec.
        assertEquals(4, row.getEventType());
        assertEquals("trace", Codec.decrypt(row.getValue()));
    }

    @Test
    public void codecRoundTripAndDailyCounter() {
        // Non-ASCII text and the characters +, / and = check that the Codec round trip keeps every
        // character.
        String text = "[{\"a\":\"\u00fc b+/=\"}]";
        assertEquals(text, Codec.decrypt(Codec.encrypt(text)));
        // Two increments of the same counter share one row, whose value decodes to 2.
        ChannelDatabase.incrementCounter(context, "C", 5);
        ChannelDatabase.incrementCounter(context, "C", 5);
        List<EventRecord> rows = ChannelDatabase.loadEventsByState(context, 0);
        assertEquals(1, rows.size());
        assertEquals("2", ChannelCodec.decode(rows.get(0).getValue()));
    }
}
