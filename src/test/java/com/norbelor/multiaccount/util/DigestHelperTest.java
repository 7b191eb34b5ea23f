/*
 * Checks DigestHelper.digest against the standard MD5 values of "abc" and of the empty string in
 * lowercase hex, and that a null input gives null.
 */
package com.norbelor.multiaccount.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DigestHelperTest {

    @Test
    public void digestIsLowercaseHexMd5AndNullStaysNull() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestHelper.digest("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DigestHelper.digest(""));
        assertNull(DigestHelper.digest(null));
    }
}
