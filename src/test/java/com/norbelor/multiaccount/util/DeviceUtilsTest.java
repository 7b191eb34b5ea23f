/*
 * Checks that DeviceUtils.isUsageAccessNecessary returns true on the platform release the tests
 * run on.
 */
package com.norbelor.multiaccount.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void usageAccessIsNeededOnReleasesAfterLollipop() {
        // the test's platform is release "15"
        assertTrue(DeviceUtils.isUsageAccessNecessary());
    }
}
