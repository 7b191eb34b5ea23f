/*
 * Checks the ad rules against online configs that AdTests.reset stores before each case, read back
 * through AdSettings.getAccessConfig and AdConfigManager. The cases cover the order of the pending
 * waterfall, the priority ad's show gating, the choice of fb placement key, URL macro expansion by
 * two formatters and the fallback of values by network. Where a rule depends on time or counts,
 * the test writes the stored timestamps and counters directly through AppSgPreferences instead of
 * waiting. The network type is set through Robolectric's ConnectivityManager shadow.
 */
package com.norbelor.multiaccount.support.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.norbelor.multiaccount.support.ad.cache.AdUtils;
import com.norbelor.multiaccount.support.ad.config.AdHelper;
import com.norbelor.multiaccount.support.ad.config.AppSgPreferences;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.util.ChannelConfig;
import com.norbelor.multiaccount.util.DigestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The rules the ad jobs rest on: the waterfall's order and freeze, the priority ad's caps, the URL
 * macros and the config's fallback by network.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The priority ad block used by two tests. It is named "pr" in the waterfall, and its gap of
     * 60 is matched below against a timestamp 61000 ms old, so the gap is in seconds.
     */
    private static final String PRIORITY = "\"pr\":{\"key\":\"http://api.example/ad?pr=1\",\"gap\":60,"
            + "\"show_max\":5,\"show_max_daily\":1,\"click_max\":1}";

    @Test
    public void waterfallPutsThePriorityAdFirstGgNowhereAndFrozenSourcesLast() throws Exception {
        // Splash weights of an 100, gg 50 and so 0 give pr, an, so. The priority ad leads, gg is
        // left out although its weight is 50, and so stays in with a weight of 0.
        AdTests.reset("{\"splash\":{\"percent\":{\"an\":100,\"gg\":50,\"so\":0}},\"global\":{" + PRIORITY
                + ",\"freeze\":{\"an\":{\"enable\":1,\"step\":60,\"max\":600}}}}");
        assertEquals(List.of("pr", "an", "so"), AdSettings.getAccessConfig().getAdPendingList("splash"));
        // The global placement's pending list holds only fb under this config.
        assertEquals(List.of("fb"), AdSettings.getAccessConfig().getAdPendingList("global"));

        // A freeze that started 1 s ago and lasts 60000 ms is still running, so an moves behind so
        // to the end of the list.
        AppSgPreferences.setFreezeTimestamp(app, "an", System.currentTimeMillis() - 1000);
        AppSgPreferences.setFreezeDuration(app, "an", 60000);
        assertEquals(List.of("pr", "so", "an"), AdSettings.getAccessConfig().getAdPendingList("splash"));
    }

    @Test
    public void priorityAdStopsAtItsGapDailyAndClickCaps() throws Exception {
        // Each call to showNow reads the stored pr_t and pr_d values that setShown and the test
        // write.
        AdTests.reset("{\"global\":{" + PRIORITY + "}}");
        String key = AdConfigManager.PriorityAdConfig.getKey(app);
        assertTrue(AdConfigManager.PriorityAdConfig.showNow(app, key));

        AdConfigManager.PriorityAdConfig.setShown(app, key);
        assertFalse(AdConfigManager.PriorityAdConfig.showNow(app, key));
        AppSgPreferences.setLongPref(app, "pr_t", System.currentTimeMillis() - 61000);
        // The gap has passed (61 s against 60), but showNow is still false after one show, because
        // show_max_daily is 1.
        assertFalse(AdConfigManager.PriorityAdConfig.showNow(app, key));
        // Once the stored pr_d value is moved on by one, showNow passes again, so that value
        // decides whether the daily cap applies.
        AppSgPreferences.setIntPref(app, "pr_d", AppSgPreferences.getIntPref(app, "pr_d", 0) + 1);
        assertTrue(AdConfigManager.PriorityAdConfig.showNow(app, key));

        // click_max is 1, so a single recorded click blocks later shows.
        AdConfigManager.PriorityAdConfig.setClicked(app, key);
        assertFalse(AdConfigManager.PriorityAdConfig.showNow(app, key));
    }

    @Test
    public void fbPlacementTakesAFatKeyOnlyWhenOneIsConfigured() throws Exception {
        // With fkp at 100 and no fks list, the placement's own fbkey is the one returned.
        AdTests.reset("{\"splash\":{\"fkp\":100,\"fbkey\":\"fb-splash\"}}");
        assertEquals("fb-splash", AdSettings.getAccessConfig().getPlacement("fb", "splash"));
        // A key listed in global fks wins over the placement's fbkey.
        AdTests.reset("{\"splash\":{\"fkp\":100,\"fbkey\":\"fb-splash\"},\"global\":{\"fks\":[\"fb-fat\"]}}");
        assertEquals("fb-fat", AdSettings.getAccessConfig().getPlacement("fb", "splash"));
    }

    @Test
    public void urlMacrosTakeTheDeviceAndAdValues() throws Exception {
        // Null clears the statics but writes no config.
        AdTests.reset(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Each bracketed macro is replaced. placement takes the argument, app takes the asset pid,
        // androidid takes the secure setting, androidid_md5 takes its DigestHelper digest, and
        // random_uuid takes a fresh value.
        String url = "http://api.example/imp?p=[placement]&app=[app]&id=[androidid]&md5=[androidid_md5]&r=[random_uuid]";
        String expected = "http://api.example/imp?p=splash&app=" + ChannelConfig.getPidFromAssets(app)
                + "&id=a1b2&md5=" + DigestHelper.digest("a1b2") + "&r=";
        for (String formatted : new String[] {AdUtils.getFormatUrl(app, url, "splash"), AdHelper.getFormatUrl(app, url, "splash")}) {
            assertTrue(formatted, formatted.startsWith(expected));
            // Only the random part differs between calls, so the test checks its length (32
            // characters) and not its value.
            assertEquals(32, formatted.length() - expected.length());
        }
    }

    @Test
    public void configFallsBackFromTheNetworkEntryToThePlacement() throws Exception {
        // The wifi entry sets only gap. max is therefore read from the placement, and so is gap on
        // any other network.
        AdTests.reset("{\"splash\":{\"gap\":10,\"max\":3,\"wifi\":{\"gap\":20}}}");
        network(ConnectivityManager.TYPE_WIFI);
        // The gap of 20 in the wifi entry comes back as 20000, so getShowGap converts seconds to
        // milliseconds.
        assertEquals(20000, AdConfigManager.loadAdConfig(app).getShowGap("splash", 0));
        // The result is 3, not the default of 99: a key missing from the network entry falls back
        // to the placement.
        assertEquals(3, AdConfigManager.loadAdConfig(app).getMax("splash", 99));
        network(ConnectivityManager.TYPE_MOBILE);
        // There is no mobile entry, so the placement's gap of 10 applies, giving 10000 ms.
        assertEquals(10000, AdConfigManager.loadAdConfig(app).getShowGap("splash", 0));
    }

    /**
     * Reports a connected active network of the given type through the Robolectric shadow, which
     * the config lookup reads to choose its network entry.
     */
    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
