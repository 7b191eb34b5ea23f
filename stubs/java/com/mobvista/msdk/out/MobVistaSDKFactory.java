package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): one SDK object per process.
 */
public class MobVistaSDKFactory {
    private static MobVistaSDK sdk;

    public static synchronized MobVistaSDK getMobVistaSDK() {
        if (sdk == null) {
            sdk = new MobVistaSDK();
        }
        return sdk;
    }
}
