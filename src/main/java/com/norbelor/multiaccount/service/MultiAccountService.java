package com.norbelor.multiaccount.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.norbelor.multiaccount.IMultiAccountService.ServiceStub;
import com.norbelor.multiaccount.util.CertificateUtils;
import com.norbelor.multiaccount.util.LauncherKey;
import com.dralerio.droidplugin.g.PluginManagerClient;

public class MultiAccountService extends Service implements ServiceConnection {
    private ServiceStub binder = new MultiAccountBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        connectToPlugin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectFromPlugin();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

    final void connectToPlugin() {
        if (!PluginManagerClient.getInstance().isConnected()) {
            PluginManagerClient.getInstance().removeServiceConnection(this);
            PluginManagerClient.getInstance().addServiceConnection(this);
        }
    }

    private void disconnectFromPlugin() {
        PluginManagerClient.getInstance().removeServiceConnection(this);
    }

    final boolean isCallerAllowed() {
        int callingUid = Binder.getCallingUid();
        String pkg = getPackageManager().getNameForUid(callingUid);

        return getPackageName().equals(pkg)
                || ("com.norbelor.launcher".equals(pkg)
                    && isLauncherSigned(this, pkg));
    }

    private boolean isLauncherSigned(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg,
                    PackageManager.GET_SIGNATURES);

            if (info != null && info.signatures != null) {
                for (int i = 0; i < info.signatures.length; i++) {
                    String key = CertificateUtils.getPublicKey(info.signatures[i]
                            .toByteArray());

                    // "" is the answer for a certificate without a key to read, never a match.
                    if (key.length() > 0 && key.equals(LauncherKey.getLauncherPublicKey())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
}
