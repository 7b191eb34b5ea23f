/*
 * Checks isSystemSettingKey with a real Settings.System constant and an invented name, under plain
 * JUnit without the Robolectric runner.
 */
package com.dralerio.whitelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;

public class SystemSettingsKeysTest {

    @Test
    public void knowsTheKeysOfSettingsSystem() {
        assertTrue(SystemSettingsKeys.isSystemSettingKey(Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(SystemSettingsKeys.isSystemSettingKey("not_a_setting"));
    }
}
