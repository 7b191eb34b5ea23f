package com.mobvista.msdk;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): only the members the app calls.
 */
public class MobVistaConstans {
    public static boolean DEBUG = false;
}
