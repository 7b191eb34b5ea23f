/*
 * Tests the ad code against the stub server, which is started before each test and stopped after.
 * AdTests.reset installs a given online config or none, and AdTests.waitFor and
 * MainScreenTest.waitUntil poll for asynchronous loads. Several tests build a waterfall over named
 * sources and watch its listener, or drive SplashActivity's static preload queue from a plain
 * caller activity. Ad stats are read back from the channel SDK's recorded events and from the
 * server's hit log.
 */
package com.norbelor.multiaccount.support.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.adapter.CampaignAdapter;
import com.calsario.channel.ChannelDatabase;
import com.calsario.channel.ChannelSdkTest;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvWallActivity;
import com.norbelor.multiaccount.MainScreenTest;
import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.SplashActivity;
import com.norbelor.multiaccount.support.ad.gg.nativead.GgNativeSdkDescriptor;
import com.norbelor.multiaccount.support.ad.loader.AdSettings;
import com.norbelor.multiaccount.support.ad.loader.HolaNativeAd;
import com.norbelor.multiaccount.support.mobvista.MobvistaWallHelper;
import com.norbelor.multiaccount.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The ad jobs against the server stand-in: the online config, the splash queue and its waterfall,
 * the interstitial, the ad stats and the app wall.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * All tests share the application Robolectric creates for the test, which the static managers
     * and preferences read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The ad stats the channel SDK keeps: event, offer id and error code. */
    private List<String> adStats() throws Exception {
        List<String> stats = new ArrayList<>();
        for (String event : ChannelSdkTest.events(app)) {
            String[] keyAndLabel = event.split(" ", 2);
            if (keyAndLabel[0].startsWith("A")) {
                JSONObject params = new JSONArray(keyAndLabel[1]).getJSONObject(0);
                stats.add(keyAndLabel[0] + " " + params.get("I") + " " + params.get("P"));
            }
        }
        return stats;
    }

    @Test
    public void configIsFetchedStoredAndKeptOn304() throws Exception {
        AdTests.reset(null);
        // With no config in place, getMax falls back to the default of 99, and this load starts
        // the fetch that the next line waits out.
        assertEquals(99, AdConfigManager.loadAdConfig(app).getMax("splash", 99));
        AdTests.waitFor(() -> !AdConfigManager.getInstance(app).fetching);
        assertTrue(PrefUtils.getStringPref(app, "appsg", "pref_online_config", "").contains("\"hash\":\"h1\""));
        AdConfigManager.AdConfig fetched = AdConfigManager.loadAdConfig(app);
        // The fetched config is stored under pref_online_config with hash h1 and caps splash at 1.
        assertEquals(1, fetched.getMax("splash", 99));

        // Two hours on, the client sends the hash it holds; the server's 304 keeps the config.
        AdConfigManager.getInstance(app).resetTimestampWhenUpgrade(app);
        // assertSame checks that the loaded object is the same instance both before and after the
        // 304 fetch, so the fetch neither reparses nor replaces the config.
        assertSame(fetched, AdConfigManager.loadAdConfig(app));
        AdTests.waitFor(() -> !AdConfigManager.getInstance(app).fetching);
        assertSame(fetched, AdConfigManager.loadAdConfig(app));
    }

    @Test
    public void splashQueuePreloadsThroughTheWaterfallWithItsImages() throws Exception {
        // fb first (its stand-in has no fill), then the own server's ad.
        AdTests.reset(AdTests.SPLASH_CONFIG.replace("{\"an\":100}", "{\"fb\":100,\"an\":0}"));
        AdPreloader queue = new AdPreloader(app, "splash");
        // With image preloading on, the asserts below expect both icon and cover cached on disk by
        // the time hasPreloadAd is true.
        queue.setPreloadEnable(true, true);
        queue.setPreloadImage(true, true);
        queue.preloadIfNecessary();
        AdTests.waitFor(queue::hasPreloadAd);

        HolaNativeAd ad = queue.peekPreloadedAd();
        // fb has no fill, so the waterfall falls through to the an source, which yields the
        // server's own ad.
        assertTrue(ad.isAdType("an"));
        assertEquals("Star Garden", ad.getTitle().toString());
        assertTrue(HolaNativeAd.getCacheFilePath(app, ad.getIconUrl()).isFile());
        assertTrue(HolaNativeAd.getCacheFilePath(app, ad.getCoverUrl()).isFile());
    }

    @Test
    public void splashShowsTheAdCountsTheShowAndOpensTheLinkOnAClickKeepingItsStats() throws Exception {
        AdTests.reset(AdTests.SPLASH_CONFIG.replace("{\"an\":100}", "{\"fb\":100,\"an\":0}"));
        // Deleting the hits log first means the click check below can only match this test's hits.
        new File(StubServer.DATA_DIR, "ads-hits.log").delete();
        AdTests.waitFor(() -> ChannelDatabase.getFileData(app, "sql_keys") != null); // App's start asked for the key config
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.initPreloaderIfNecessary(caller);
        // initPreloaderIfNecessary keeps the queue in a static SplashActivity field, which is read
        // here by reflection.
        AdPreloader queue = (AdPreloader) AdTests.get(SplashActivity.class, "adPreloader");
        AdTests.waitFor(queue::hasPreloadAd);

        // show only starts SplashActivity for result from the caller. Robolectric does not launch
        // it, so the test builds it from the recorded intent.
        assertTrue(SplashActivity.show(caller));
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SplashActivity.SPLASH_REQUEST_CODE, started.requestCode);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        ImageView blur = splash.findViewById(R.id.blur_bg);
        // Both the blurred background and the progress bar's layout arrive asynchronously, so the
        // text checks wait for them.
        AdTests.waitFor(() -> blur.getDrawable() != null && splash.findViewById(R.id.progress).getWidth() > 0);
        assertEquals("Star Garden", ((TextView) splash.findViewById(R.id.name)).getText().toString());
        assertEquals("Install", ((TextView) splash.findViewById(R.id.calltoaction)).getText().toString());

        splash.findViewById(R.id.calltoaction).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.example/landing?id=7&p=splash", view.getDataString());
        // Ad stats: a request and a no-fill error for fb, then the own ad's request, show and click.
        MainScreenTest.waitUntil(() -> adStats().containsAll(List.of("A9 fb 1", "AA fb 1001", "A9 an 1", "A0 an-7 -1", "A3 an-7 -1")));
        // The click is reported to the server asynchronously, so the hits log is polled until it
        // holds the click path.
        AdTests.waitFor(() -> StubServer.kept("ads-hits.log").contains("/clk?id=7&p=splash"));

        splash.findViewById(R.id.close).performClick();
        assertTrue(splash.isFinishing());
        // The queue refills, but one show a day is the cap.
        AdTests.waitFor(queue::hasPreloadAd);
        assertFalse(SplashActivity.show(caller));
    }

    /** A waterfall over the given sources, loading, whose final errors go to errors. */
    private HolaNativeAd waterfall(List<String> errors, String... sources) {
        HolaNativeAd ad = new HolaNativeAd(app, "splash");
        ad.setupPendingLoadList(new ArrayList<>(List.of(sources)));
        ad.setAdListener(new HolaNativeAd.AdLoadListener() {
            @Override
            public void onAdLoaded(HolaNativeAd loaded) {
            }

            @Override
            public void onAdClicked(HolaNativeAd clicked) {
            }

            @Override
            public void onError(HolaNativeAd failed, String error) {
                errors.add(error);
            }
        });
        ad.loadAd();
        return ad;
    }

    @Test
    public void aLateErrorOfAnEarlierSourceLeavesTheCurrentSourcesTimeout() throws Exception {
        AdTests.reset(AdTests.SPLASH_CONFIG);
        List<MvNativeAd> sources = new ArrayList<>();
        // Every source the waterfall creates becomes an MvNativeAd whose loadAd never answers.
        // They are collected in creation order so the test can later fire the first one's listener
        // by hand.
        AdSettings.setCustomAdAccessFactory((key, adKey, placement) -> {
            MvNativeAd source = new MvNativeAd(app, adKey, placement, key) {
                @Override
                public void loadAd() {
                    // an SDK that does not answer
                }
            };
            sources.add(source);
            return source;
        });
        List<String> errors = new ArrayList<>();
        waterfall(errors, "mv", "mv");
        // Advancing the main looper by one load timeout times out the first source, and the
        // waterfall moves on to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSettings.getLoadTimeout()));
        // The first source timed out and the second is asked; then the first one's error comes.
        sources.get(0).adListener.onError(sources.get(0), 1, "late");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSettings.getLoadTimeout()));
        // Exactly one error arrives: the timeout. The late error from the first source reaches no
        // listener and does not cut short the second source's wait.
        assertEquals(List.of("HolaNativeAd load timeout"), errors);
    }

    @Test
    public void mvResultsReachTheWaterfallAndTheViews() throws Exception {
        AdTests.reset(AdTests.SPLASH_CONFIG);
        new MvNativeAd(app, "splash", "", "mv").destroy(); // no unit, so no SDK handler to release

        List<String> errors = new ArrayList<>();
        HolaNativeAd empty = waterfall(errors, "mv");
        // An empty campaign list fails the load, and the waterfall's only source reports the
        // size-0 message.
        new MvLoadListener((MvNativeAd) empty.getCurrentNativeAd()).onAdLoaded(new ArrayList<>(), 2);
        assertEquals(List.of("mobvista errorcode:campaign list size 0"), errors);

        // A multi-template result sends its own shown stat; its views are registered all the same.
        HolaNativeAd multi = waterfall(errors, "mv");
        new MvLoadListener((MvNativeAd) multi.getCurrentNativeAd()).onAdLoaded(List.of(new CampaignAdapter(new Campaign())), 3);
        // The views are wrapped in a new ArrayList because the method receives a mutable list.
        multi.registerViewForInteraction(new View(app), new ArrayList<>(List.of(new View(app))));
        assertTrue(multi.hasRegisterInteraction());
    }

    @Test
    public void theCoverKeepsItsDeclaredRatioWhenAnImageIsSet() {
        // A ratio of 0.5 with an exact width of 200 and an unspecified height measures the height
        // as 200 × 0.5 = 100.
        CoverImageView cover = new CoverImageView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.coverRatio, "0.5").build());
        cover.setImageDrawable(new ColorDrawable(Color.GRAY));
        cover.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(100, cover.getMeasuredHeight());
    }

    @Test
    public void sdkCleanUpKeepsTheReleasedVersionAndDropsOlderOnes() throws Exception {
        GgNativeSdkDescriptor sdk = new GgNativeSdkDescriptor();
        File released = sdk.getTargetPath(app);
        // The older name is made by swapping "-1.jar" for "-0.jar" in the released name. If the
        // released name did not end that way, both names would match, the second createNewFile
        // would return false, and the assert would fail.
        File older = new File(released.getParentFile(), released.getName().replace("-1.jar", "-0.jar"));
        assertTrue(released.createNewFile() && older.createNewFile());
        sdk.doClean(app);
        assertTrue(released.exists());
        assertFalse(older.exists());
    }

    @Test
    public void aSplashTheSystemBringsBackInANewProcessCloses() throws Exception {
        AdTests.reset(AdTests.SPLASH_CONFIG); // no ad queue, as in a process that was restarted
        // With no preload queue, SplashActivity finishes during setup instead of showing anything.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withTheServerDownNothingShows() throws Exception {
        // The server is stopped before reset, so neither the config nor any ad can load; the test
        // waits until the queue has stopped loading.
        StubServer.stop();
        AdTests.reset(AdTests.SPLASH_CONFIG);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SplashActivity.initPreloaderIfNecessary(caller);
        AdPreloader queue = (AdPreloader) AdTests.get(SplashActivity.class, "adPreloader");
        AdTests.waitFor(() -> queue.preloadingAd == null);

        assertFalse(SplashActivity.show(caller));
    }

    @Test
    public void theWallCellOpensTheWall() {
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        // clickWall starts MvWallActivity from the given activity, passing the wall placement's
        // unit id as unit_id.
        MobvistaWallHelper.newInstance(grid, new Handler()).clickWall();
        Intent wall = shadowOf(grid).getNextStartedActivity();
        assertEquals(MvWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(AdPlacements.MvPlacement.UNIT_ID_WALL, wall.getStringExtra("unit_id"));
    }
}
