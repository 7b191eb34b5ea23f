package com.norbelor.multiaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calsario.channel.ChannelManager;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.whitelist.PluginEnvironment;
import com.norbelor.multiaccount.service.PagerService;
import com.norbelor.multiaccount.support.ad.AdManager;
import com.norbelor.multiaccount.support.stats.CrashHandler;
import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.ChannelConfig;
import com.norbelor.multiaccount.util.PackageHelper;

/**
 * The application: PluginApplication starts the plugin framework in every process; the start-up of
 * the app itself runs in its default process only.
 */
public class App extends PluginApplication {

    /**
     * Set from attachBaseContext on.
     */
    public static App getApp() {
        return (App) appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isDefaultProcess(this)) {
            // start-up of the default process
            // the ads: their sources, image cache and the app's own ad kinds
            AdManager.init(this);
            // the channel SDK: the ids of ChannelConfig, then those of its own assets/hola.conf
            ChannelManager.getInstance().init(this, ChannelConfig.getPidFromAssets(this),
                    ChannelConfig.getLcFromAssets(this), PackageHelper.getPackageVersionCode(this, getPackageName()));
            ChannelManager.getInstance().loadAssetConfig(this);
            new CrashHandler().init(this);
            StatsReporter.reportActivate(this);
            // the activation again when the SDK gets the user id, which it asks for after the key config
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    StatsReporter.reportActivate(context);
                }
            }, new IntentFilter("com.norbelor.analysis.action.DEVICE_ID_CHANGE"));
            // the heartbeat
            startService(new Intent(this, PagerService.class));
        }
    }

    /**
     * The default process is named after the package; the plugin processes add ":Plugin<n>".
     */
    public boolean isDefaultProcess(Context context) {
        return context.getPackageName().equals(PluginEnvironment.getProcessName());
    }
}
