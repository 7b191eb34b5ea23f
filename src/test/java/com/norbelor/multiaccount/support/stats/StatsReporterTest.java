/*
 * Checks that StatsReporter.reportHeart returns true on its first three calls in a fresh test app
 * and false on the fourth.
 */
package com.norbelor.multiaccount.support.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void heartbeatAtMostThreeTimesADay() {
        assertTrue(StatsReporter.reportHeart(context));
        assertTrue(StatsReporter.reportHeart(context));
        assertTrue(StatsReporter.reportHeart(context));
        // The fourth call is made on the same day as the first three, so the three-a-day limit
        // refuses it.
        assertFalse(StatsReporter.reportHeart(context));
    }
}
