package com.norbelor.multiaccount.support.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.MainActivity;
import com.norbelor.multiaccount.util.FileUtils;
import com.norbelor.multiaccount.util.PrefUtils;
import com.norbelor.multiaccount.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final App app = App.getApp();

    @Before
    public void setUp() {
        // the start installs the handler once a JVM, for the app of the first test: this test's app gets its own
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread.setDefaultUncaughtExceptionHandler(null);
        new CrashHandler().init(app);
        // the process is not ended (Robolectric's killProcess only records it)
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
    }

    // an uncaught exception of the main thread, handed to the default handler as the process does;
    // the start of the main screen that follows, or null
    private Intent crash() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                new IllegalStateException("crashed", new NullPointerException("cause")));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void crashWritesTheLogAndRestartsTheMainScreen() throws Exception {
        Intent restart = crash();

        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        String log = FileUtils.readFileToString(new File(StoragePaths.getLauncherExternalStoreBase("crash.log")));
        assertTrue(log, log.startsWith("Ver: ") && log.contains("IllegalStateException: crashed"));
    }

    @Test
    public void atMostFiveRestartsAfterTheFirstCrashOfFiveMinutes() {
        for (int i = 0; i < 6; i++) {
            assertNotNull("crash " + i, crash());
        }
        assertNull(crash());
        // five minutes after the first
        PrefUtils.setLongPref(app, "pref_last_exception_time", System.currentTimeMillis() - 300000L);
        assertNotNull(crash());
    }
}
