package com.norbelor.multiaccount.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestHelper {

    /** Lowercase hex MD5 of the UTF-8 text; null gives null. */
    public static String digest(String text) {
        return hash("MD5", text);
    }

    /** Lowercase hex SHA-1 of the UTF-8 text; null gives null. */
    public static String hashData(String text) {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
