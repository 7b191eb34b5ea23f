package com.norbelor.multiaccount;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dralerio.droidplugin.g.PluginManagerClient;
import com.norbelor.multiaccount.config.AppActions;

/**
 * Started by home-screen shortcuts and the launcher binder: launches the clone named by
 * extra_package_name, once the plugin manager is connected, and finishes.
 */
public class DispatchActivity extends Activity implements ServiceConnection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PluginManagerClient.getInstance().isConnected()) {
            launch();
        } else {
            PluginManagerClient.getInstance().addServiceConnection(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PluginManagerClient.getInstance().removeServiceConnection(this);
        launch();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        PluginManagerClient.getInstance().removeServiceConnection(this);
        super.onDestroy();
    }

    private void launch() {
        String pkg = getIntent().getStringExtra("extra_package_name");
        if (pkg != null) {
            AppActions.doStartActivity(this, pkg);
        }
        finish();
    }
}
