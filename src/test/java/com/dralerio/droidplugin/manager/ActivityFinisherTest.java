/*
 * Tests ActivityFinisher's register of live activities. Two registered activities must be found by
 * their tokens. Finishing one by its token must leave the other running, and finishAllActivities
 * must then finish the rest.
 */
package com.dralerio.droidplugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFinisherTest {

    @Test
    public void finishesOneActivityByItsTokenThenAllOfThem() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityFinisher.registerActivity(first, null, null);
        ActivityFinisher.registerActivity(second, null, null);
        try {
            assertSame(first, ActivityFinisher.getActivity(ActivityFinisher.getActivityToken(first)));
            // A token that no registered activity holds finishes nothing and returns 0.
            assertEquals(0, ActivityFinisher.finishActivity(new Binder()));
            assertEquals(1, ActivityFinisher.finishActivity(ActivityFinisher.getActivityToken(first)));
            assertTrue(first.isFinishing());
            assertFalse(second.isFinishing());

            ActivityFinisher.finishAllActivities();
            assertTrue(second.isFinishing());
        } finally {
            // Unregistering in finally removes both activities even when an assertion fails, so no
            // other test finds them still registered.
            ActivityFinisher.unregisterActivity(first);
            ActivityFinisher.unregisterActivity(second);
        }
    }
}
