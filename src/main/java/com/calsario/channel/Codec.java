package com.calsario.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The SDK's encoding of event labels, device info and counters (UTF-8 in URL-safe Base64), and
 * its hash of transaction ids.
 */
class Codec {

    static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    static String decrypt(String text) {
        return new String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    static String encode(String text) {
        return encrypt(text);
    }

    /**
     * MD5 hex digest of salt and text.
     */
    static String hash(String salt, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((salt + text).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
