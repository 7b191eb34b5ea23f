package com.norbelor.multiaccount.service;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.norbelor.multiaccount.DispatchActivity;
import com.norbelor.multiaccount.MainActivity;
import com.norbelor.multiaccount.IMultiAccountService.ServiceStub;
import com.norbelor.multiaccount.config.PackageListManager;
import com.dralerio.droidplugin.g.PluginManagerClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class MultiAccountBinder extends ServiceStub {

    final MultiAccountService service;

    MultiAccountBinder(MultiAccountService service) {
        this.service = service;
    }

    @Override
    public int getVersion() {
        if (!service.isCallerAllowed()) {
            return -1;
        }

		return 1;
	}

    @Override
    public List<String> queryInstalledApps() {
        if (!service.isCallerAllowed()) {
            return null;
        }

        if (!PluginManagerClient.getInstance().isConnected()) {
            service.connectToPlugin();
            return null;
        }

        try {
            List<PackageInfo> packages = PluginManagerClient.getInstance().getInstalledPackages(0);
		    List<String> apps = new ArrayList<>();
            Set<String> ignorePackages = PackageListManager.getIgnoredPackages();

            if(packages != null && packages.size() > 0) {
			    for (PackageInfo pkg : packages) {
                    if(!ignorePackages.contains(pkg.packageName)) {
                        apps.add(pkg.packageName);
                    }
			    }
		    }

		    return apps;
        } catch (RemoteException e) {
            return null;
        }
	}

    @Override
    public boolean startThirdPartyActivity(String pkgName) {
        if (!service.isCallerAllowed()) {
            return false;
        }

        Intent intent = new Intent(service, DispatchActivity.class);
        intent.putExtra("extra_package_name", pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);

        return true;
    }

	@Override
	public boolean startMainActivity(int jump, Bundle args) {
        if (!service.isCallerAllowed()) {
            return false;
        }

		Intent intent = new Intent(service, MainActivity.class);
		intent.putExtra("extra_jump", jump);

        if(args != null) {
            intent.putExtras(args);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		service.startActivity(intent);
        return true;
	}
}
