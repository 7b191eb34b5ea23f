/*
 * UI tests for the main grid and the add screen, run with real installs through the plugin client.
 * Each test starts StubServer and stops it in tearDown. hostApp registers fake host apps and clone
 * installs one as a plugin. waitUntil pumps the main looper while polling, because scanning and
 * installing run on worker threads. cells and rows turn the grid and the add screen's lists into
 * package names, so tests can click rows, long-press cells and check toasts, dialogs, broadcasts
 * and started activities.
 */
package com.norbelor.multiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.dralerio.droidplugin.g.IInstallCallback;
import com.dralerio.droidplugin.g.PluginManagerClient;
import com.norbelor.multiaccount.appinfo.AppInfo;
import com.norbelor.multiaccount.config.PackageListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StubServer.stop();
    }

    // a host app with a small APK file and a launcher activity, under its own user id
    public static void hostApp(Context context, String pkg, int uid) throws Exception {
        hostApp(context, pkg, uid, 3);
    }

    // the same with an APK file of the given size
    public static void hostApp(Context context, String pkg, int uid, int size) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // The APK is written into the cache directory as <package>.apk, filled with zero bytes,
        // and it replaces any file left by an earlier call for the same package.
        File apk = new File(context.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // Registering the package gives it no activities. The next steps add <package>.Main with a
        // MAIN/LAUNCHER filter so that launch-intent lookups resolve to it.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    // the main looper runs while the app's worker threads scan and install
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // 400 rounds with a 25 ms sleep give the workers about 10 seconds. The looper is idled
        // before each check so that results they post to the main thread are applied.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.app_grid);
    }

    // the grid's cells: package names, "wall" and "-" for blank cells
    private static List<String> cells(Activity main) {
        List<String> cells = new ArrayList<String>();
        Adapter adapter = grid(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppInfo info = (AppInfo) adapter.getItem(i);
            // A null item is a blank cell, and the wall is marked by appWall rather than by a
            // package.
            cells.add(info == null ? "-" : info.appWall ? "wall" : info.packageInfo.packageName);
        }
        return cells;
    }

    private Activity mainScreen(final int apps) throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clone cells come before the wall, so the wall's index equals the number of clones once
        // the screen has loaded them.
        waitUntil(() -> cells(main).indexOf("wall") == apps);
        return main;
    }

    // a clone made as the add screen makes it
    public static void clone(Context context, String pkg) throws Exception {
        // Idling first lets the client's pending bind complete before the install call.
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        PluginManagerClient.getInstance().installPackageFromSys(context.getPackageManager().getPackageInfo(pkg, 0), new IInstallCallback.Stub() {
            @Override
            public void onStarted(String pkg) {
            }

            @Override
            public void onProgress(String pkg, int progress) {
            }

            @Override
            public void onFinished(String pkg, boolean success) {
                done.countDown();
            }
        });
        // Only completion is awaited, not success.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    // the add screen's rows, recommended panel first: package name -> row view
    private static List<View> rows(Activity add) {
        List<View> rows = new ArrayList<View>();
        ViewGroup panel = (ViewGroup) add.findViewById(R.id.panel_recommend);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Panel children without a tag are not app rows and are skipped.
            if (panel.getChildAt(i).getTag() != null) {
                rows.add(panel.getChildAt(i));
            }
        }
        ListView list = (ListView) add.findViewById(R.id.all_apps);
        // The ListView's adapter counts headers and footers, so the loop runs from the header
        // count up to the count minus the footers. Each row is built fresh by getView with no
        // recycled view.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<String>();
        for (View row : rows) {
            names.add(((AppInfo) row.getTag()).packageInfo.packageName);
        }
        return names;
    }

    private static View row(Activity add, String pkg) {
        List<View> rows = rows(add);
        // A package with no row gives index -1, and get then throws an IndexOutOfBoundsException.
        return rows.get(names(rows).indexOf(pkg));
    }

    private Activity addScreen() throws Exception {
        final Activity add = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        // The add screen counts as ready once add_app_content is visible.
        waitUntil(() -> add.findViewById(R.id.add_app_content).getVisibility() == View.VISIBLE);
        return add;
    }

    private static boolean ticked(View row) {
        return ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void addingTwoAppsFromTheAddScreenPutsTwoCellsOnTheGrid() throws Exception {
        hostApp(app, "com.example.chat", 10071);
        hostApp(app, "com.example.notes", 10072);
        hostApp(app, "org.telegram.messenger", 10073);
        hostApp(app, "com.example.banking", 10074);
        // the remote lists, fetched on an earlier run
        PackageListManager.getFobiddenPackages(app, true);
        final Activity main = mainScreen(0);
        // With no clones, the grid already holds 18 cells: the wall followed by blanks.
        assertEquals(18, cells(main).size());

        final Activity add = addScreen();
        // the white list's app in the recommended panel, the black list's one left out
        assertEquals(List.of("org.telegram.messenger", "com.example.chat", "com.example.notes"), names(rows(add)));
        row(add, "com.example.chat").performClick();
        // The test waits for the checkbox to tick, then expects the success message as the latest
        // toast.
        waitUntil(() -> ticked(row(add, "com.example.chat")));
        assertEquals(app.getString(R.string.global_install_successful), ShadowToast.getTextOfLatestToast());
        row(add, "org.telegram.messenger").performClick();
        waitUntil(() -> cells(main).indexOf("wall") == 2);
        // Here chat, cloned first, takes the first cell and telegram the second, both ahead of the
        // wall, and the grid stays at 18 cells.
        assertEquals(List.of("com.example.chat", "org.telegram.messenger", "wall"), cells(main).subList(0, 3));
        assertEquals(18, cells(main).size());

        // a ticked app asks, then its clone goes
        row(add, "com.example.chat").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the clone: the wall moves back to index 1 and the client
        // no longer knows chat.
        waitUntil(() -> cells(main).indexOf("wall") == 1);
        assertNull(PluginManagerClient.getInstance().getPackageInfo("com.example.chat", 0));
        assertFalse(ticked(row(add, "com.example.chat")));
    }

    @Test
    public void addingAnAppAddsWhatItDependsOn() throws Exception {
        hostApp(app, "com.facebook.orca", 10081);
        hostApp(app, "com.facebook.katana", 10082);
        final Activity add = addScreen();

        row(add, "com.facebook.orca").performClick();
        // Only orca is clicked, yet the test waits for katana's row to tick and expects katana to
        // be installed as a plugin too.
        waitUntil(() -> ticked(row(add, "com.facebook.katana")));
        assertTrue(ticked(row(add, "com.facebook.orca")));
        assertTrue(PluginManagerClient.getInstance().isPluginPackage("com.facebook.katana"));
    }

    @Test
    public void gridKeepsWholeRowsAndAtLeastSix() throws Exception {
        for (int i = 0; i < 15; i++) {
            // Creates fifteen apps, com.example.appa to com.example.appo with uids 10100 to 10114,
            // each cloned before the main screen opens.
            hostApp(app, "com.example.app" + (char) ('a' + i), 10100 + i);
            clone(app, "com.example.app" + (char) ('a' + i));
        }
        // The expected sizes fit rows of three. 15 clones and the wall make 16 cells, padded to
        // 18, plus one blank row gives 21. With one clone fewer, 15 cells already fill whole rows,
        // and one blank row gives 18, which equals the six-row minimum seen with no clones.
        Activity main = mainScreen(15);
        // 15 clones and the wall, then blanks to whole rows and one blank row more
        assertEquals(21, cells(main).size());

        // The delete goes straight through the client, and the open grid must refresh without any
        // action on the screen.
        PluginManagerClient.getInstance().deletePackage("com.example.appa", 0, null);
        waitUntil(() -> cells(main).indexOf("wall") == 14);
        assertEquals(18, cells(main).size());
    }

    // the list of the newest popup window
    private ListView popupList() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The last view in the shadow window manager is the newest window, which is searched depth
        // first for its ListView; the result is null if it holds none.
        return findList(views.get(views.size() - 1));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private void longPress(Activity main, int position, int item) {
        GridView grid = grid(main);
        View cell = grid.getAdapter().getView(position, null, grid);
        // The long-click listener is called directly with a freshly built cell. The looper is
        // idled after it and again after the item click so that the popup and its action both run.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        popupList().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressSendsAShortcutAndDeletes() throws Exception {
        hostApp(app, "com.example.chat", 10071);
        hostApp(app, "com.example.notes", 10072);
        clone(app, "com.example.chat");
        clone(app, "com.example.notes");
        final Activity main = mainScreen(2);
        // The test does not fix the cell order, so the shortcut is checked against whichever
        // package sits first.
        String first = cells(main).get(0);
        String second = cells(main).get(1);

        // Item 1 of the popup makes the shortcut and item 0 deletes, and the rest of this test
        // relies on that.
        longPress(main, 0, 1);
        Intent shortcut = null;
        // The loop keeps the last INSTALL_SHORTCUT broadcast among all sent ones, so shortcut
        // stays null if none was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            shortcut = "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()) ? sent : shortcut;
        }
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, DispatchActivity.class), open.getComponent());
        assertEquals(first, open.getStringExtra("extra_package_name"));

        longPress(main, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> cells(main).indexOf("wall") == 1);
        // After the first clone is deleted, the second moves into cell 0.
        assertEquals(second, cells(main).get(0));
    }

    // a stub activity of a plugin process, carrying the clone's launch intent
    private void assertStubLaunch(String pkg) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each call checks the next launch. The
        // stub's OldIntent extra must hold the clone's launch intent for <package>.Main.
        Intent stub = shadowOf(app).getNextStartedActivity();
        assertTrue(stub.getComponent().getClassName().startsWith("com.dralerio.droidplugin.stub.ActivityStub$P"));
        Intent clone = stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        assertEquals(new ComponentName(pkg, pkg + ".Main"), clone.getComponent());
    }

    @Test
    public void aCellAndAShortcutLaunchTheClone() throws Exception {
        hostApp(app, "com.example.chat", 10071);
        clone(app, "com.example.chat");
        Activity main = mainScreen(1);

        // no network, no ad: the clone starts at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        grid(main).performItemClick(null, 0, 0);
        assertStubLaunch("com.example.chat");

        Intent shortcut = new Intent(app, DispatchActivity.class).putExtra("extra_package_name", "com.example.chat");
        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class, shortcut).setup().get();
        // DispatchActivity must finish itself and start the same stub launch for the package named
        // in extra_package_name.
        assertTrue(dispatch.isFinishing());
        assertStubLaunch("com.example.chat");
    }
}
