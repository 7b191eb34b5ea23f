package com.norbelor.multiaccount.support.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbelor.multiaccount.SplashActivity;
import com.norbelor.multiaccount.util.PrefUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the ad tests: the ad code keeps its state in statics, which outlive a test in
 * Robolectric's sandbox, so each test starts from none and from the given online config.
 */
final class AdTests {

    /** The stand-in's config (stubs/server/data/ads/adscfg.json): the splash shows one own ad a day. */
    static final String SPLASH_CONFIG = "{\"splash\":{\"percent\":{\"an\":100},\"global_cache\":false,"
            + "\"duration\":5,\"gap\":0,\"step\":1,\"max\":1,\"delay\":0},\"global\":{\"hash\":\"h1\"}}";

    static void reset(String adConfig) throws Exception {
        set(AdConfigManager.class, "instance", null);
        set(FbPreloadManager.class, "instance", null);
        set(SplashActivity.class, "adPreloader", null);
        for (String counter : new String[] {"lastShowTimestamp", "stepCount", "lastShowDate", "dailyShowCount"}) {
            Field field = SplashActivity.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? (Object) (long) -1 : (Object) (-1));
        }
        if (adConfig != null) {
            PrefUtils.setStringPref(RuntimeEnvironment.getApplication(), "appsg", "pref_online_config", "{\"ad\":" + adConfig + "}");
            PrefUtils.setLongPref(RuntimeEnvironment.getApplication(), "appsg", "pref_online_config_time", System.currentTimeMillis());
        }
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; the loads run on threads of their own. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
