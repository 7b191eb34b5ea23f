package com.c.a;

/**
 * Stand-in for the Facebook ad SDK under its shipped names (no registry serves it): the impression
 * listener.
 */
public interface l {
    void onLoggingImpression(a_2 ad);
}
