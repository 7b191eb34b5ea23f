package com.mobvista.msdk.out;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Mobvista ad SDK (no registry serves it): the wall screen. Without fill it has no
 * offer to list, so it closes at once.
 */
public class MvWallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
