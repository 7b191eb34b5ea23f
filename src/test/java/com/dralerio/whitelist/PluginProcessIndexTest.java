/*
 * Checks how plugin process names are parsed into slot numbers and which slot numbers are valid.
 */
package com.dralerio.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PluginProcessIndexTest {

    @Test
    public void parsesTheSlotOfAPluginProcessOnly() {
        // Only a ":Plugin" suffix followed by digits yields a slot. No suffix, no digits, a
        // non-digit or another suffix all give -1.
        assertEquals(12, PluginProcessIndex.parsePluginId("com.norbelor.multiaccount:Plugin12"));
        assertEquals(-1, PluginProcessIndex.parsePluginId("com.norbelor.multiaccount"));
        assertEquals(-1, PluginProcessIndex.parsePluginId("com.norbelor.multiaccount:Plugin"));
        assertEquals(-1, PluginProcessIndex.parsePluginId("com.norbelor.multiaccount:PluginX"));
        assertEquals(-1, PluginProcessIndex.parsePluginId("com.norbelor.multiaccount:Other1"));
    }

    @Test
    public void validSlotsRunFrom0To59() {
        // Both ends are inclusive, giving 60 slots.
        assertTrue(PluginProcessIndex.isValidPluginId(0));
        assertTrue(PluginProcessIndex.isValidPluginId(59));
        assertFalse(PluginProcessIndex.isValidPluginId(-1));
        assertFalse(PluginProcessIndex.isValidPluginId(60));
    }
}
