/*
 * Runs off the caller's thread and asks each process in its list to end itself through that
 * process's PluginClient binder. List entries must be ProcessRegistry.ProcessItem, or the cast
 * fails. An entry with no binder is skipped. A RemoteException from one kill call is printed and
 * the loop moves on, so one failing process does not stop the rest.
 */
package com.dralerio.droidplugin.manager;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralerio.droidplugin.core.PluginClient;
import com.dralerio.helper.LogHelper;

import java.util.List;

class KillProcessThread extends Thread {
    final PluginActivityManager owner;

    final List mKillList;

    KillProcessThread(PluginActivityManager manager, List list) {
        owner = manager;
        mKillList = list;
    }

    @Override
    public void run() {
        for (int i = 0; i < mKillList.size(); i++) {
            IBinder binder = ((ProcessRegistry.ProcessItem) mKillList.get(i)).getBinder();
            if (binder != null) {
                PluginClient client = PluginClient.ClientStub.asInterface(binder);
                LogHelper.i(PluginActivityManager.TAG, "start kill process pItem.pid:" + ((ProcessRegistry.ProcessItem) mKillList.get(i)).getPid() + "  pItem.pkg:" + ((ProcessRegistry.ProcessItem) mKillList.get(i)).getPackageName());
                try {
                    client.kill();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
