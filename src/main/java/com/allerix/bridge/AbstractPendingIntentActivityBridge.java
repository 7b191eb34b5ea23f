/*
 * Unpacks a pending-intent launch that arrives as an Intent carrying a wrapped original Intent
 * plus type, flags, options and caller details in extras, and routes it back into the plugin
 * system. distributeActivityPendingIntent flattens those extras into one Bundle and hands it to
 * dealIntent. dealIntent branches on caller details. With a caller and a non-negative request
 * code, the plugin manager handles it using the caller's token. With a negative request code, the
 * fill-in intent and masked flags are applied and a plugin target is started through a stub
 * activity. Without a caller, the original intent is started through the plugin manager's service.
 */
package com.allerix.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.os.ParcelBinder;
import com.dralerio.droidplugin.g.PluginManagerClient;
import com.dralerio.helper.LogHelper;

public abstract class AbstractPendingIntentActivityBridge extends Activity {

    /**
     * Missing type or flags extras read as 0. A result is requested only when the calling-info
     * bundle is present. A RemoteException from dealIntent is printed and swallowed.
     */
    public void distributeActivityPendingIntent(Intent intent){
        int type =intent.getIntExtra("com.allerix.bridge.pending.get.type", 0);
        int flag =intent.getIntExtra("com.allerix.bridge.pending.get.flags", 0);

        Bundle options =intent.getBundleExtra("com.allerix.bridge.pending.get.options");
        Bundle callingInfo=intent.getBundleExtra("com.allerix.bridge.pending.calling.info");

        Intent originalIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        LogHelper.i("AbstractPendingIntentActivityBridge", "onCreate getBundle:" + ((options != null) ? options.toString() : "null"));
        // Calling-info entries are merged at the top level, so dealIntent can read the calling.*
        // keys directly. Options stay nested under their own key.
        Bundle bundle = new Bundle();
        bundle.putInt("com.allerix.bridge.pending.get.flags", flag);
        if (callingInfo != null) {
            bundle.putAll(callingInfo);
        }
        if (options != null) {
            bundle.putBundle("com.allerix.bridge.pending.get.options", options);
        }
        boolean needRequestResult = false;
        if (callingInfo != null) {
            needRequestResult = true;
        }
        try {
            dealIntent(type, originalIntent, bundle, needRequestResult);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

    }


    /**
     * Does nothing when the original intent is null, for example when the OldIntent extra was
     * absent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void dealIntent(int type, Intent intent, Bundle bundle, boolean needRequestResult) throws RemoteException {
        if (intent == null || bundle == null) {
            return;
        }
        // The caller token is taken out before the bundle is logged or passed on; it travels
        // separately as an IBinder.
        ParcelBinder token = bundle.getParcelable("com.allerix.bridge.pending.calling.activity.token");
        bundle.remove("com.allerix.bridge.pending.calling.activity.token");
        LogHelper.i("AbstractPendingIntentActivityBridge", "dealIntent intent:" + intent.toString() + " calling bundle:" + bundle.toString());
        if (needRequestResult) {
            LogHelper.i("AbstractPendingIntentActivityBridge", "dealIntent requestCode:" + bundle.getInt("com.allerix.bridge.pending.calling.requestcode"));
            // The original intent is stored back in the bundle so the manager receives it, and the
            // no-result branch below reads it again as the target.
            bundle.putParcelable("com.dralerio.droidplugin.OldIntent", intent);
            // This unboxing throws a NullPointerException when the requestcode key is absent, and
            // the RemoteException handler in the caller does not catch that.
            int requestCode = (Integer)bundle.get("com.allerix.bridge.pending.calling.requestcode");
            if (requestCode >= 0) {
                // With a non-negative request code but no token, nothing is dispatched.
                if (token != null) {
                    PluginManagerClient.getInstance().dealPendingActivityIntent(type, bundle.getInt("com.allerix.bridge.pending.calling.pid"), token.getIbinder(), bundle);
                }
            } else {
                //target activity can start place activity with no-result
                Bundle options = bundle.getBundle("com.allerix.bridge.pending.get.options");
                int modifyFillIn = (int) bundle.get("com.allerix.bridge.pending.get.flags");
                Intent targetIntent = bundle.getParcelable("com.dralerio.droidplugin.OldIntent");
                Intent fillDownIntent = bundle.getParcelable("com.allerix.bridge.pending.calling.fillinintent");
                Bundle compatibleOptions = (Bundle) bundle.get("com.allerix.bridge.pending.calling.options");
                int flagMask = (Integer)bundle.get("com.allerix.bridge.pending.calling.flagsmask");
                int flagsValues = (Integer)bundle.get("com.allerix.bridge.pending.calling.flagsvalues");
                // Copies fields from the fill-in intent into the target as allowed by the
                // FILL_IN_* bits in the stored flags.
                targetIntent.fillIn(fillDownIntent, modifyFillIn);
                // The mask selects which target flags are replaced by flagsValues. Example: mask
                // 0x10000000|FILL_IN_ACTION, values 0x10000000, current 0x4 gives mask 0x10000000,
                // current stays 0x4, result 0x10000004.
                flagMask &= ~(Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);
                int curFlags = targetIntent.getFlags();
                curFlags &= ~flagMask;
                flagsValues &= flagMask;
                targetIntent.setFlags(flagsValues | curFlags);
                // When resolution yields null, nothing is launched.
                ActivityInfo info = PluginManagerClient.getInstance().resolveActivityInfo(-2, targetIntent, 0);

                if (info != null) {

                    IBinder callerToken = token != null ? token.getIbinder() : null;

                    // Only targets in plugin packages are started; any other resolved target is
                    // dropped here.
                    if (PluginManagerClient.getInstance().isPluginPackage(info.packageName)) {
                        // The stub activity stands in for the plugin activity; the real target
                        // rides along in the OldIntent extra.
                        ActivityInfo activityInfo = PluginManagerClient.getInstance().selectStubActivityInfo(info, targetIntent, callerToken, requestCode);
                        ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                        Intent newIntent = new Intent();
                        LogHelper.i("AbstractPendingIntentActivityBridge", "Activity Replace %s/%s by %s/%s", info.packageName, info.name, componentName.getPackageName(), componentName.getShortClassName());
                        newIntent.setComponent(componentName);
                        newIntent.putExtra("com.dralerio.droidplugin.OldIntent", targetIntent);
                        newIntent.addFlags(activityInfo.launchMode);
                        newIntent.setAction(info.name);
                        newIntent.setType(String.valueOf(targetIntent.hashCode()));
                        if (requestCode >= 0) {
                            LogHelper.w("AbstractPendingIntentActivityBridge", "dealIntent,startActivityForResult fail");
                        } else {
                            LogHelper.i("AbstractPendingIntentActivityBridge", "dealIntent,startActivity successfull");
                            // Options come from the get.options bundle, not from the
                            // calling.options value read above.
                            startActivity(newIntent, options);
                        }
                    }
                }

            }
        } else {
            // Without caller details the intent is marked as a new task before being started
            // through the plugin manager's service. getInt makes a missing request code 0. The
            // from_notification flag is passed in separate extras.
            IBinder callerToken = token != null ? token.getIbinder() : null;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle extras = new Bundle();
            extras.putBoolean("from_notification", true);

            PluginManagerClient.getInstance().startActivityByService(intent, callerToken, bundle.getInt("com.allerix.bridge.pending.calling.requestcode"), extras);
        }
    }
}
