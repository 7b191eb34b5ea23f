package com.norbelor.multiaccount.support.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.DisplayUtils;
import com.norbelor.multiaccount.MainActivity;
import com.norbelor.multiaccount.config.AppActions;
import com.norbelor.multiaccount.util.NotificationHelper;
import com.norbelor.multiaccount.util.PackageHelper;
import com.norbelor.multiaccount.util.StoragePaths;
import com.norbelor.multiaccount.util.PrefUtils;
import com.norbelor.multiaccount.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches any uncaught exception thrown by the app. It reports the exception, writes a crash log and
 * then restarts or closes the app.
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context appContext;
    /**
     * Holds the handler that was installed before init, so that destroy can put it back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void init(Context context) {
        // The passed context is ignored; the application object is used instead.
        this.appContext = App.getApp();

        // The check compares classes, not instances, so any CrashHandler already installed blocks
        // a second one. That second instance then keeps a null defaultHandler.
        try {
            // 1. Obtain the default handler
            Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            // 2. Check to not override the same handler
            if (currentHandler != null && currentHandler.getClass().equals(CrashHandler.class)) {
                // do nothing, reuse the crash handler
                return;
            }
            // 3. Store the default handler to pass on after providing own handling
            defaultHandler = currentHandler;
            // 4. Set the default handler
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            Log.e("UnexpectedExceptionHandler", "Error while setting the default uncaught exception handler", e);
        }
    }

    /**
     * Nothing is restored unless init stored a non-null previous handler.
     */
    public void destroy() {
        try {
            if (defaultHandler != null) {
                // Reset the default handler as current handler
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                defaultHandler = null;
            }
        } catch (Exception e) {
            Log.e("UnexpectedExceptionHandler", "Error while setting the default uncaught exception handler", e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // If any step before the kill throws, the kill is skipped and only the error is logged.
        try {
            // Handle exception and restart
            // Do not allow restart if too close consecutive exceptions occurred.

            StatsReporter.handleException(appContext, exception);
            // cancel notifications before the process is killed
            NotificationHelper.cancelAllNotificationBeforeKilled(appContext);

            if (!TextUtils.isEmpty(AppActions.mLastOpenApp)) {
                // Flushed immediately because the process is killed a few lines below.
                StatsReporter.reportStat("D0L", AppActions.mLastOpenApp, true);
            }
            // Building the report also writes crash.log, which FeedbackSender later attaches to
            // feedback.
            StatsReporter.reportStat("DZZ", buildCrashReport(exception), true);
            if (shouldRestartApp()) {
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else {
                if (appContext instanceof Activity) {
                    ((Activity) appContext).finish();
                }
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit code 10 applies only if killProcess returns.
            System.exit(10);
        } catch (Throwable throwable) {
            Log.e("UnexpectedExceptionHandler", "Unexpected error", throwable);
        }
    }

    /**
     * Builds the stack trace text of the exception and its causes and writes it to the crash log.
     */
    private static String buildCrashReport(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Each cause is also printed on its own, so cause traces appear both nested in the first
        // trace and separately.
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String report = stringWriter.toString();
        try {
            // The prefix looks like "Ver: 42, process: name, crash: ", and the stack text follows
            // it.
            String prefix = "Ver: " + PackageHelper.getPackageVersionCode(App.getApp(), "com.norbelor.multiaccount")
                    + ", process: " + DisplayUtils.getProcessName(App.getApp())
                    + ", crash: ";
            File lastCrashfile = new File(StoragePaths.getLauncherExternalStoreBase("crash.log"));
            FileUtils.writeStringToFile(lastCrashfile, prefix + report, false);
        } catch (Throwable ignore) {
        }
        Log.e("UnexpectedExceptionHandler", "Unexpected exception caught in handler: " + report);
        return new StringBuilder(report).toString();
    }

    /**
     * Do not restart the app if too close consecutive exceptions occurred.
     *
     * @return true if should restart or false if not.
     */
    private boolean shouldRestartApp() {
        // Only the default process is ever restarted.
        if (App.getApp().isDefaultProcess(App.getApp())) {
            long lastExceptionTime = PrefUtils.getLongPref(appContext, "pref_last_exception_time", -1L);
            // The five-minute window (300000 ms) is measured from the time stored by
            // resetCrashCounter, and only a reset moves that time. Crashes inside the window raise
            // the count to 1 through 5 and restart each time. The sixth returns false without
            // saving, so restarts stay blocked until the window ends.
            if (lastExceptionTime >= 0) {
                long dt = System.currentTimeMillis() - lastExceptionTime;
                // dt > 0 sends a clock that was set back into the reset branch.
                if (dt > 0 && dt < 300000L) {
                    int exceptCount = PrefUtils.getIntPref(appContext, "pref_exception_count", 0) + 1;
                    if (exceptCount > 5) {
                        return false;
                    }
                    PrefUtils.setIntPref(appContext, "pref_exception_count", exceptCount);
                } else {
                    resetCrashCounter();
                }
            } else {
                resetCrashCounter();
            }
            return true;
        }
        return false;
    }

    private void resetCrashCounter() {
        PrefUtils.setLongPref(appContext, "pref_last_exception_time", System.currentTimeMillis());
        PrefUtils.setIntPref(appContext, "pref_exception_count", 0);
    }
}
