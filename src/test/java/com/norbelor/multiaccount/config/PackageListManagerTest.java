/*
 * Tests PackageListManager's forbidden, recommended and dependency lists against the stub server's
 * config file. The first request queues the fetched lists on the main looper. Later requests
 * within a day answer from memory without a new fetch. With the server stopped and memory cleared,
 * the lists still come back from what the first fetch stored. forget() clears the static caches
 * and the updating flag before and after each test, so no test sees another's state.
 */
package com.norbelor.multiaccount.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norbelor.multiaccount.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PackageListManagerTest {
    // What stubs/server/data/multiaccountconf-1106.json holds.
    static final HashSet<String> BLACK = new HashSet<>(Arrays.asList("com.snapchat.android", "com.pinterest", "com.example.banking"));
    static final HashSet<String> WHITE = new HashSet<>(Arrays.asList("com.whatsapp", "com.facebook.katana", "com.instagram.android", "org.telegram.messenger"));

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        forget();
    }

    @After
    public void tearDown() throws Exception {
        forget();
        // The test stops the server partway through, so tearDown starts it again for whatever runs
        // next.
        StubServer.start();
    }

    /**
     * These fields are static, so without this reset a list cached by one test would answer the
     * next test's first call and no fetch would happen.
     */
    private static void forget() {
        PackageListManager.forbiddenPackages = null;
        PackageListManager.recommendPackages = null;
        PackageListManager.dependencyMap = null;
        PackageListManager.updating = false;
    }

    @Test
    public void fetchesTheListsStoresThemAndAnswersFromTheStoreWhenTheServerIsDown() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        PackageListManager.getFobiddenPackages(context, true);
        assertFalse("a fetch posts its lists to the main looper", main.isIdle());
        main.idle();
        assertEquals(BLACK, PackageListManager.getFobiddenPackages(context, true));
        assertTrue("no second fetch within a day", main.isIdle());
        assertEquals(WHITE, PackageListManager.getRecommendPackages(context, true));
        List<String> deps = PackageListManager.getPackageDependencies(context, "com.facebook.orca", true);
        assertTrue(deps.containsAll(Arrays.asList("com.facebook.katana", "com.facebook.services", "com.google.android.gms")));
        assertTrue(main.isIdle());

        StubServer.stop();
        forget();
        // Setting the last-update time in pref_cs to 0 puts the next calls outside the one-day
        // window, so they try a fetch with the server down. The asserts show the lists are still
        // returned from the stored copy.
        PrefUtils.setLongPref(context, "pref_cs", "pref_last_update_time", 0L);
        assertEquals(BLACK, PackageListManager.getFobiddenPackages(context, true));
        assertEquals(WHITE, PackageListManager.getRecommendPackages(context, true));
        assertTrue(PackageListManager.getPackageDependencies(context, "com.facebook.orca", true).contains("com.facebook.services"));
        // Running whatever the failed fetch posted, then asking again with false, shows the
        // failure leaves the stored forbidden list in place.
        main.idle();
        assertEquals(BLACK, PackageListManager.getFobiddenPackages(context, false));
    }
}
