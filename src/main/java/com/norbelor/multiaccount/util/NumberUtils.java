/*
 * Small parsing and joining helpers.
 */
package com.norbelor.multiaccount.util;

import java.util.Collection;

public class NumberUtils {

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            // Null, empty, non-numeric or out-of-range text gives defaultValue, so parseInt("12a",
            // 5) is 5.
            return defaultValue;
        }
    }

    /** The elements in iteration order, separated by separator. */
    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            // A null element is written as the text "null".
            builder.append(item);
        }
        return builder.toString();
    }
}
