package com.c.a;

/**
 * Stand-in for the Facebook ad SDK under its shipped names (no registry serves it): an ad.
 */
public interface a_2 {
}
