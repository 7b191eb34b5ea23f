/*
 * Implements the manager's calls inside the service. It keeps installed packages and their
 * launcher class names in two maps and fills them from the stored records when built. A single
 * background thread adds to them: it copies a host APK, writes the record, then broadcasts
 * PACKAGE_ADDED. Deletion removes the entries under the same lock, kills the package's processes,
 * drops its folder and broadcasts PACKAGE_REMOVED. Activity, service, broadcast and process calls
 * find the target in the stored PackageInfo where needed and pass the calling pid to the service's
 * activity manager.
 */
package com.dralerio.droidplugin.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralerio.droidplugin.g.IInstallCallback;
import com.dralerio.droidplugin.utils.StreamUtils;
import com.dralerio.helper.LogHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plugin manager's work. Each installed app has a folder in the private "Plugin" folder with a
 * copy of its APK and its record: the PackageInfo (pointing at the copy) and the launcher
 * activity, marshalled by Parcel. The records are read back when the service starts.
 */
class PluginManagerBinder extends PluginManager.ManagerStub {
    private static final String TAG = PluginManagerBinder.class.getSimpleName();
    /**
     * Name of the record file inside each package's folder; a folder without it is ignored at
     * start.
     */
    private static final String RECORD = "package.dat";
    /**
     * The recorded PackageInfo carries these component lists and metadata, and every lookup here
     * reads them: find on activities, services and receivers.
     */
    private static final int RECORD_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;

    final PluginManagerService service;
    private final File pluginDir;
    /**
     * Keyed by package name and guarded by the object's lock.
     */
    private final Map<String, PackageInfo> packages = new HashMap<String, PackageInfo>();
    /**
     * Holds null for a package without a launcher activity, and getLaunchIntentForPackage turns
     * that into a null intent.
     */
    private final Map<String, String> launchers = new HashMap<String, String>();
    // installs run one after another, off the caller's thread
    private final ExecutorService installer = Executors.newSingleThreadExecutor();

    PluginManagerBinder(PluginManagerService service) {
        this.service = service;
        pluginDir = PluginManagerService.pluginDir(service);
        // listFiles gives null when the folder is missing, and the loop condition then treats that
        // as empty.
        File[] dirs = pluginDir.listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            if (new File(dirs[i], RECORD).exists()) {
                // Runs in the constructor before the object is handed out, so it fills the maps
                // without taking the lock.
                readRecord(new File(dirs[i], RECORD));
            }
        }
    }

    @Override
    public synchronized List<PackageInfo> getInstalledPackages(int flags) {
        // Returns a copy, so callers can iterate while an install or delete changes the map.
        return new ArrayList<PackageInfo>(packages.values());
    }

    @Override
    public synchronized PackageInfo getPackageInfo(String packageName, int flags) {
        return packages.get(packageName);
    }

    @Override
    public synchronized Intent getLaunchIntentForPackage(String packageName) {
        String launcher = launchers.get(packageName);
        if (launcher == null) {
            return null;
        }
        // Rebuilds the launch intent from the stored class name, e.g. package "a.b" with launcher
        // "a.b.Main" gives a MAIN/LAUNCHER intent for that component.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(packageName, launcher);
    }

    @Override
    public void installPackageFromSys(final PackageInfo hostInfo, final IInstallCallback callback) {
        // Returns at once; the copy happens later on the installer thread, and the callback hears
        // the result.
        installer.execute(new Runnable() {
            @Override
            public void run() {
                // Only the package name is taken from hostInfo; the recorded info is read again
                // from the host's PackageManager.
                install(hostInfo.packageName, callback);
            }
        });
    }

    /**
     * Copies the host's APK of the package, records it, then tells the app (PACKAGE_ADDED) and the
     * caller. A package the host doesn't have ends in onFinished(pkg, false).
     */
    private void install(String packageName, IInstallCallback callback) {
        boolean success = false;
        try {
            callback.onStarted(packageName);
            PackageManager pm = service.getPackageManager();
            // Throws NameNotFoundException for a package the host lacks, which ends in the catch
            // and onFinished(pkg, false).
            PackageInfo info = pm.getPackageInfo(packageName, RECORD_FLAGS);
            File apk = PluginManagerService.apkFile(service, packageName);
            File dir = apk.getParentFile();
            dir.mkdirs();
            copy(new File(info.applicationInfo.sourceDir), apk, packageName, callback);
            // Must happen before writeRecord, so the stored record and the map point at the copy
            // rather than the host's APK.
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            Intent launch = pm.getLaunchIntentForPackage(packageName);
            String launcher = launch != null ? launch.getComponent().getClassName() : null;
            writeRecord(new File(dir, RECORD), info, launcher);
            // The copy and file writes run outside the lock, so queries are not blocked during a
            // long copy.
            synchronized (this) {
                packages.put(packageName, info);
                launchers.put(packageName, launcher);
            }
            service.sendBroadcast(new Intent("com.dralerio.doirplugin.PACKAGE_ADDED", Uri.parse("package:" + packageName)));
            success = true;
        } catch (Exception e) {
            LogHelper.e(TAG, "install %s failed", e, packageName);
        }
        // Runs on success and on failure alike; a caller that has died only gets logged.
        try {
            callback.onFinished(packageName, success);
        } catch (RemoteException e) {
            LogHelper.e(TAG, "install %s: the caller is gone", e, packageName);
        }
    }

    private static void copy(File from, File to, String packageName, IInstallCallback callback) throws IOException, RemoteException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            long total = from.length();
            long done = 0;
            // Starting at -1 makes the first computed value, even 0, get reported.
            int reported = -1;
            byte[] buffer = new byte[64 * 1024];
            int count;
            // Stops at end of stream, when read returns -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                done += count;
                // With a 200 KB file and full 64 KB reads, done reaches 65536, 131072, 196608 and
                // 204800, giving 32, 64, 96 and 100, and each is reported once.
                int progress = (int) (done * 100 / total);
                if (progress != reported) {
                    reported = progress;
                    callback.onProgress(packageName, progress);
                }
            }
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    private static void writeRecord(File file, PackageInfo info, String launcher) throws IOException {
        Parcel parcel = Parcel.obtain();
        OutputStream out = null;
        try {
            // The PackageInfo comes first and the launcher string second; readRecord reads them
            // back in that order.
            info.writeToParcel(parcel, 0);
            parcel.writeString(launcher);
            out = new FileOutputStream(file);
            out.write(parcel.marshall());
        } finally {
            StreamUtils.closeQuietly(out);
            parcel.recycle();
        }
    }

    private void readRecord(File file) {
        Parcel parcel = Parcel.obtain();
        DataInputStream in = null;
        try {
            // The whole record is read into memory at once, sized by the file's length.
            byte[] data = new byte[(int) file.length()];
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is reset before reading
            // the PackageInfo.
            parcel.setDataPosition(0);
            PackageInfo info = PackageInfo.CREATOR.createFromParcel(parcel);
            packages.put(info.packageName, info);
            // A null launcher written by writeString comes back as null.
            launchers.put(info.packageName, parcel.readString());
        } catch (Exception e) {
            // A corrupt record is logged and skipped, and the other folders still load.
            LogHelper.e(TAG, "unreadable record %s", e, file);
        } finally {
            StreamUtils.closeQuietly(in);
            parcel.recycle();
        }
    }

    /**
     * Drops the package's folder and record, then tells the app (PACKAGE_REMOVED).
     */
    @Override
    public boolean deletePackage(String packageName, int flags) {
        synchronized (this) {
            // A package that isn't installed returns false without touching processes or files.
            if (packages.remove(packageName) == null) {
                return false;
            }
            launchers.remove(packageName);
        }
        // Processes running the package are killed before its APK copy is deleted.
        service.getActivityManager().killProcessesForPackage(packageName);
        delete(new File(pluginDir, packageName));
        service.sendBroadcast(new Intent("com.dralerio.doirplugin.PACKAGE_REMOVED", Uri.parse("package:" + packageName)));
        return true;
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that still has entries.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * The other host packages that share the user id of the installed package.
     */
    @Override
    public String[] getRelevantPackages(String packageName) {
        PackageInfo info = getPackageInfo(packageName, 0);
        // Uses the uid recorded at install, which came from the host's PackageManager; an unknown
        // package gives no list.
        String[] shared = info != null ? service.getPackageManager().getPackagesForUid(info.applicationInfo.uid) : null;
        List<String> others = new ArrayList<String>();
        for (int i = 0; shared != null && i < shared.length; i++) {
            // Only the queried name is dropped, e.g. a uid shared by "a", "b" and "c", queried for
            // "a", gives ["b", "c"]; an unknown package gives an empty array.
            if (!shared[i].equals(packageName)) {
                others.add(shared[i]);
            }
        }
        return others.toArray(new String[others.size()]);
    }

    /**
     * Starts an installed app's activity, named by the intent's component, through the activity
     * manager.
     */
    @Override
    public boolean startActivityByService(Intent intent, IBinder token, int requestCode, Bundle extras) {
        // Only the intent's component decides the target, so an implicit intent finds nothing and
        // the call returns false.
        ActivityInfo target = resolveActivityInfo(0, intent, 0);
        if (target != null) {
            return service.getActivityManager().startActivity(intent, target, token, requestCode, extras);
        }
        LogHelper.w(TAG, "startActivityByService: %s is no installed activity", intent.getComponent());
        return false;
    }

    private static <T extends ComponentInfo> T find(T[] infos, String className) {
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (infos[i].name.equals(className)) {
                return infos[i];
            }
        }
        return null;
    }

    /**
     * The installed activity that the intent's component names.
     */
    @Override
    public ActivityInfo resolveActivityInfo(int userId, Intent intent, int flags) {
        // An intent without a component, or naming a package not installed here, resolves to null.
        ComponentName component = intent.getComponent();
        PackageInfo info = component != null ? getPackageInfo(component.getPackageName(), 0) : null;
        return info != null ? find(info.activities, component.getClassName()) : null;
    }

    @Override
    public ActivityInfo selectStubActivityInfo(ActivityInfo targetInfo, Intent intent, IBinder token, int requestCode) {
        // The calling pid is read on the binder thread handling the call; a call from inside this
        // process gets this process's pid.
        return service.getActivityManager().resolveActivity(Binder.getCallingPid(), 0, targetInfo, intent, token, requestCode);
    }

    /**
     * Starts the stub service that runs the installed service the intent names, with the intent.
     */
    @Override
    public boolean startServiceByService(Intent intent) {
        ComponentName component = intent.getComponent();
        PackageInfo info = component != null ? getPackageInfo(component.getPackageName(), 0) : null;
        ServiceInfo target = info != null ? find(info.services, component.getClassName()) : null;
        if (target == null) {
            LogHelper.w(TAG, "startServiceByService: %s is no installed service", component);
            return false;
        }
        // The stub service is chosen for the calling pid, and the stub intent names it directly.
        ServiceInfo stub = service.getActivityManager().resolveService(Binder.getCallingPid(), 0, target);
        Intent stubIntent = new Intent().setClassName(stub.packageName, stub.name);
        // The original intent and the target's ServiceInfo ride along as extras for the stub to
        // read.
        stubIntent.putExtra("com.dralerio.droidplugin.OldIntent", intent);
        stubIntent.putExtra("target_info", target);
        // startService returns null when the stub service can't be found, which becomes false.
        return service.startService(stubIntent) != null;
    }

    @Override
    public int dealPendingActivityIntent(int type, int pid, IBinder token, Bundle extras) {
        return service.getActivityManager().dealPendingIntent(type, pid, token, extras);
    }

    @Override
    public int broadcastIntent(int userId, Intent intent, String resolvedType, Bundle options, String[] requiredPermissions) {
        return service.getActivityManager().sendBroadcast(userId, intent, resolvedType, null, options, requiredPermissions);
    }

    /**
     * The calling process runs the package; the manager watches its client for the process's death.
     */
    @Override
    public void onProcessBound(String stubProcess, String targetProcess, String packageName, int vuid, IBinder client) {
        // Read once so both activity-manager calls get the same pid.
        int pid = Binder.getCallingPid();
        service.getActivityManager().onProcessBound(pid, vuid, stubProcess, targetProcess, packageName, client, 0);
        // Registers the client with the activity manager for the same pid and vuid; that client is
        // the binder the manager watches for the process's death.
        service.getActivityManager().registerCallback(pid, vuid, null, client);
    }

    @Override
    public void onActivityCreated(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) {
        service.getActivityManager().onActivityCreated(Binder.getCallingPid(), vuid, pluginActivity, stubActivity, token);
    }

    @Override
    public void onActivityDestroyed(ActivityInfo pluginActivity, ActivityInfo stubActivity, IBinder token, int vuid) {
        service.getActivityManager().onActivityDestroyed(Binder.getCallingPid(), vuid, pluginActivity, stubActivity, token);
    }

    @Override
    public boolean sendResult(IBinder who, int resultCode, Intent data) {
        return service.getActivityManager().sendResult(who, resultCode, data);
    }

    /**
     * The receivers of the installed apps that the intent reaches, with the filter that matched, as
     * each app's stored APK declares them; an intent with a component reaches that receiver alone.
     */
    @Override
    public List<ResolveInfo> queryIntentReceivers(int userId, Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        ComponentName component = intent.getComponent();
        // A resolved type given by the caller wins over the intent's own type.
        String type = resolvedType != null ? resolvedType : intent.getType();
        for (PackageInfo info : getInstalledPackages(0)) {
            // With an explicit component, packages other than its own are skipped before their
            // APKs are parsed.
            if (component != null && !component.getPackageName().equals(info.packageName)) {
                continue;
            }
            PackageParser.Package parsed;
            try {
                // Each call parses every remaining APK, so the cost grows with the number of
                // installed apps; an APK that fails to parse is logged and skipped.
                parsed = new PackageParser().parsePackage(new File(info.applicationInfo.sourceDir), 0);
            } catch (Exception e) {
                LogHelper.e(TAG, "unreadable APK of %s", e, info.packageName);
                continue;
            }
            for (PackageParser.Activity receiver : parsed.receivers) {
                // A receiver the parser finds but the record lacks is skipped, so every result
                // carries recorded info.
                ActivityInfo receiverInfo = find(info.receivers, receiver.className);
                if (receiverInfo == null) {
                    continue;
                }
                // An explicit component matches by class name alone, so no filter, priority or
                // match is set.
                if (component != null) {
                    if (component.getClassName().equals(receiver.className)) {
                        ResolveInfo resolved = new ResolveInfo();
                        resolved.activityInfo = receiverInfo;
                        result.add(resolved);
                    }
                    continue;
                }
                for (PackageParser.ActivityIntentInfo filter : receiver.intents) {
                    // The tag string is only the filter's log tag; match returns a negative value
                    // when any part of the intent fails.
                    int match = filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), TAG);
                    if (match >= 0) {
                        ResolveInfo resolved = new ResolveInfo();
                        resolved.activityInfo = receiverInfo;
                        resolved.filter = filter;
                        resolved.priority = filter.getPriority();
                        resolved.match = match;
                        result.add(resolved);
                        // Stops at the first matching filter, so each receiver appears at most
                        // once, carrying that filter's priority.
                        break;
                    }
                }
            }
        }
        return result;
    }
}
