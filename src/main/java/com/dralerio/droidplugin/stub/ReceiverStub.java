package com.dralerio.droidplugin.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The stub receiver of each ":Plugin<n>" process. BroadcastCenter sends it the broadcasts meant for
 * a clone's receiver in that process; the clone's receiver runs in its place.
 */
public class ReceiverStub extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static class P0 extends ReceiverStub {
    }

    public static class P1 extends ReceiverStub {
    }

    public static class P2 extends ReceiverStub {
    }

    public static class P3 extends ReceiverStub {
    }

    public static class P4 extends ReceiverStub {
    }

    public static class P5 extends ReceiverStub {
    }

    public static class P6 extends ReceiverStub {
    }

    public static class P7 extends ReceiverStub {
    }

    public static class P8 extends ReceiverStub {
    }

    public static class P9 extends ReceiverStub {
    }
}
