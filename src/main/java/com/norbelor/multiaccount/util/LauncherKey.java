/*
 * Builds the launcher public key string on first use by interleaving string and integer parts
 * under a bit mask. It then caches the result in a static field, so later calls return the same
 * String.
 */
package com.norbelor.multiaccount.util;

public class LauncherKey {
    private static String publicKey = null;

    public static String getLauncherPublicKey() {
        // A null field means the key has not been built yet.
        if (publicKey == null) {
            publicKey = buildLauncherKey();
        }
        return publicKey;
    }

    private static String buildLauncherKey() {
        String[] strs = {}; //part 1
        int[] ints = {}; //part 2
        long mask = 2684315321768675657L;

        return combineParts(strs, ints, mask);
    }

    // Interleaves the parts: each low bit of the mask picks the next int (1) or the next string (0).
    private static String combineParts(String[] strs, int[] ints, long mask) {
        StringBuilder sb = new StringBuilder();
        StringBuilder mi = new StringBuilder();//mask
        int sPos = 0;
        int iPos = 0;

        // Each pass consumes one mask bit, so bit k decides element k. For example, low bits 0
        // then 1 with strs {"a"} and ints {7} give "a7".
        while (iPos < ints.length || sPos < strs.length) {
            Object obj = null;

            if ((mask & 1) == 1) {
                mi.insert(0, (mask & 1));
                obj = Integer.valueOf(ints[iPos++]);
            } else {
                mi.insert(0, (mask & 1));
                obj = strs[sPos++];
            }
            // Appending an Integer writes its decimal digits, so 42 becomes "42".
            sb.append(obj);
            mask >>= 1;
        }

        return sb.toString();
    }
}
