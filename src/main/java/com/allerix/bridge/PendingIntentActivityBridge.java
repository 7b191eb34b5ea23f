/*
 * Invisible trampoline activity that hands its launching intent to the pending-intent distribution
 * and finishes at once.
 */
package com.allerix.bridge;

import android.os.Bundle;

public class PendingIntentActivityBridge extends AbstractPendingIntentActivityBridge {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distributeActivityPendingIntent(getIntent());
        finish();
    }
}
