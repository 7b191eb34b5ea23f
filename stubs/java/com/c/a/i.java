package com.c.a;

/**
 * Stand-in for the Facebook ad SDK under its shipped names (no registry serves it): the ad listener.
 */
public interface i {
    void onError(a_2 ad, h error);

    void onAdLoaded(a_2 ad);

    void onAdClicked(a_2 ad);
}
