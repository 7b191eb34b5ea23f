package com.b.a;

/**
 * Stand-in for the DU ad SDK under its shipped names (no registry serves it): the ad listener.
 */
public interface c_2 {
    void onError(e_2 ad, a_2 error);

    void onClick(e_2 ad);

    void onAdLoaded(e_2 ad);
}
