package com.norbelor.multiaccount.support.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.msdk.out.MvWallActivity;
import com.norbelor.analytics.StatsFacade;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.SplashActivity;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.support.mobvista.MobvistaWallHelper;
import com.norbelor.multiaccount.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The ad jobs against the server stand-in: the online config, the splash queue and its waterfall,
 * the interstitial, the ad stats and the app wall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdJobsTest.Stats.class)
public class AdJobsTest {

    /** Notes what reaches StatsFacade: event, offer id and error code. */
    @Implements(StatsFacade.class)
    public static class Stats {
        static final List<String> logged = new ArrayList<>();

        @Implementation
        public static void log(Context context, String event, Map<String, String> params) {
            synchronized (logged) {
                logged.add(event + " " + params.get("I") + " " + params.get("P"));
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        synchronized (Stats.logged) {
            Stats.logged.clear();
        }
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void configIsFetchedStoredAndKeptOn304() throws Exception {
        AdTests.reset(null);
        assertEquals(99, AdConfigManager.loadAdConfig(app).getMax("splash", 99));
        AdTests.waitFor(() -> !AdConfigManager.getInstance(app).fetching);
        assertTrue(PrefUtils.getStringPref(app, "appsg", "pref_online_config", "").contains("\"hash\":\"h1\""));
        AdConfigManager.AdConfig fetched = AdConfigManager.loadAdConfig(app);
        assertEquals(1, fetched.getMax("splash", 99));

        // Two hours on, the client sends the hash it holds; the server's 304 keeps the config.
        AdConfigManager.getInstance(app).resetTimestampWhenUpgrade(app);
        assertSame(fetched, AdConfigManager.loadAdConfig(app));
        AdTests.waitFor(() -> !AdConfigManager.getInstance(app).fetching);
        assertSame(fetched, AdConfigManager.loadAdConfig(app));
    }

    @Test
    public void splashQueuePreloadsThroughTheWaterfallWithItsImages() throws Exception {
        // fb first (its stand-in has no fill), then the own server's ad.
        AdTests.reset(AdTests.SPLASH_CONFIG.replace("{\"an\":100}", "{\"fb\":100,\"an\":0}"));
        AdPreloader queue = new AdPreloader(app, "splash");
        queue.setPreloadEnable(true, true);
        queue.setPreloadImage(true, true);
        queue.preloadIfNecessary();
        AdTests.waitFor(() -> queue.hasPreloadAd() && Stats.logged.size() == 3);

        HolaNativeAd ad = queue.peekPreloadedAd();
        assertTrue(ad.isAdType("an"));
        assertEquals("Star Garden", ad.getTitle().toString());
        assertTrue(HolaNativeAd.getCacheFilePath(app, ad.getIconUrl()).isFile());
        assertTrue(HolaNativeAd.getCacheFilePath(app, ad.getCoverUrl()).isFile());
        // Ad stats: a request and a no-fill error for fb, then a request for the own ad.
        assertEquals(List.of("A9 fb 1", "AA fb 1001", "A9 an 1"), Stats.logged);
    }

    @Test
    public void splashShowsTheAdCountsTheShowAndOpensTheLinkOnAClick() throws Exception {
        AdTests.reset(AdTests.SPLASH_CONFIG);
        new File(StubServer.DATA_DIR, "ads-hits.log").delete();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.initFactoryIfNecessary(caller);
        AdPreloader queue = (AdPreloader) AdTests.get(SplashActivity.class, "adFactory");
        AdTests.waitFor(queue::hasPreloadAd);

        assertTrue(SplashActivity.show(caller));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SplashActivity.SPLASH_REQUEST_CODE, started.requestCode);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        ImageView blur = splash.findViewById(R.id.blur_bg);
        AdTests.waitFor(() -> blur.getDrawable() != null && splash.findViewById(R.id.progress).getWidth() > 0);
        assertEquals("Star Garden", ((TextView) splash.findViewById(R.id.name)).getText().toString());
        assertEquals("Install", ((TextView) splash.findViewById(R.id.calltoaction)).getText().toString());
        assertTrue(Stats.logged.contains("A0 an-7 -1"));

        splash.findViewById(R.id.calltoaction).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/landing?id=7&p=splash", view.getDataString());
        assertTrue(Stats.logged.contains("A3 an-7 -1"));
        AdTests.waitFor(() -> StubServer.kept("ads-hits.log").contains("/clk?id=7&p=splash"));

        splash.findViewById(R.id.close).performClick();
        assertTrue(splash.isFinishing());
        // The queue refills, but one show a day is the cap.
        AdTests.waitFor(queue::hasPreloadAd);
        assertFalse(SplashActivity.show(caller));
    }

    @Test
    public void withTheServerDownNothingShows() throws Exception {
        StubServer.stop();
        AdTests.reset(AdTests.SPLASH_CONFIG);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.initFactoryIfNecessary(caller);
        AdPreloader queue = (AdPreloader) AdTests.get(SplashActivity.class, "adFactory");
        AdTests.waitFor(() -> queue.preloadingAd == null);

        assertFalse(SplashActivity.show(caller));
    }

    @Test
    public void theWallCellOpensTheWall() {
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        MobvistaWallHelper.newInstance(grid, new Handler()).clickWall();
        Intent wall = shadowOf(grid).getNextStartedActivity();
        assertEquals(MvWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(AdPlacements.MvPlacement.UNIT_ID_WALL, wall.getStringExtra("unit_id"));
    }
}
