/*
 * Broadcast receiver of the cloned test app that logs each received action into MainActivity.CALLS
 * as "net <action>".
 */
package com.example.clone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.CALLS.add("net " + intent.getAction());
    }
}
