package com.dralerio.droidplugin.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralerio.droidplugin.core.PluginProcessClient;
import com.dralerio.droidplugin.ipc.BroadcastOptions;
import com.dralerio.helper.LogHelper;

/**
 * The stub receiver of each ":Plugin<n>" process. BroadcastCenter sends it the broadcasts meant for
 * a clone's receiver in that process; the clone's receiver runs in its place.
 */
public class ReceiverStub extends BroadcastReceiver {

    /**
     * Runs the clone's receiver with the original intent, on this broadcast's result, which starts
     * as the result state the sender handed on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setExtrasClassLoader(getClass().getClassLoader());
        String name = intent.getStringExtra("com.dralerio.droidplugin.peceiver");
        BroadcastOptions options = intent.getParcelableExtra("com.dralerio.droidplugin.broadcast.param");
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) PluginProcessClient.getInstance().load(
                    intent.getStringExtra("com.dralerio.droidplugin.target.receiver.packagename"),
                    intent.getStringExtra("com.dralerio.droidplugin.target.receiver.processname")).loadClass(name).newInstance();
            receiver.setPendingResult(getPendingResult());
            if (options != null && options.ordered) {
                receiver.setResult(options.resultCode, options.resultData, options.resultExtras);
            }
            receiver.onReceive(context, intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent"));
        } catch (Exception e) {
            LogHelper.e("ReceiverStub", "no receiver %s", e, name);
        }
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
