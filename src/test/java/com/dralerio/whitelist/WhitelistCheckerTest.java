/*
 * Checks that WhitelistChecker passes the com.google.android.gms and com.android.vending clones
 * and no other. Each case attaches PluginConstants instance 0 to a package in turn, and the
 * attachment is cleared after every test.
 */
package com.dralerio.whitelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralerio.droidplugin.core.PluginConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Robolectric drops the final of Settings.System's fields, so the key check finds no key here
// (SystemSettingsKeysTest checks it on the plain classes).
@RunWith(RobolectricTestRunner.class)
public class WhitelistCheckerTest {

    private static void hostClone(String packageName) {
        // Passing null as the package name is how leaveClone clears the attached clone.
        PluginConstants.getInstance(0).attach(RuntimeEnvironment.getApplication(), 0, packageName, null);
    }

    @After
    public void leaveClone() {
        hostClone(null);
    }

    @Test
    public void whitelistsGoogleAndStoreClonesOnly() {
        hostClone("com.google.android.gms");
        assertTrue(WhitelistChecker.isWhitelisted(false, null));
        // Since the key check finds nothing here, the gms package alone must let even an unknown
        // setting through.
        assertTrue(WhitelistChecker.isWhitelisted(true, "not_a_setting"));

        hostClone("com.android.vending");
        assertTrue(WhitelistChecker.isWhitelisted(false, null));
        hostClone("com.example.clone");
        assertFalse(WhitelistChecker.isWhitelisted(false, null));
    }
}
