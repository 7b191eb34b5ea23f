/*
 * Launches ShareProxyActivity as the system would, through an alias named magic.share_ plus a
 * package or magic.share_remain.apps. Fake host apps are installed in the shadow package manager
 * and cloned with MainScreenTest.clone. A share either launches the clone at once, shows a picker
 * dialog, or just finishes. A launch shows up as a stub activity whose extra carries the clone's
 * intent, which launchedClone unwraps and checks. Pending main-looper work is run after each step
 * before anything is checked.
 */
package com.qihoo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dralerio.droidplugin.R;
import com.norbelor.multiaccount.App;
import com.norbelor.multiaccount.MainScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareProxyActivityTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // the host's part of the bind that the app's start asked for
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a host app with a SEND activity of each name, then its clone if asked
    private void hostApp(String pkg, boolean clone, String... activities) throws Exception {
        // A minimal package whose label is the last segment of its name, for example "chat" for
        // com.example.chat. The label is what the picker rows show.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        // An empty apk file gives sourceDir a path that exists on disk.
        new FileOutputStream(apk).close();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        for (String name : activities) {
            ComponentName send = new ComponentName(pkg, pkg + "." + name);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
            // Each named activity accepts SEND with text/plain, which makes it a share target of
            // that package.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }
        if (clone) {
            MainScreenTest.clone(app, pkg);
            // Idling lets the cloning finish before the share starts.
            idle();
        }
    }

    // the share as the system hands it to the alias
    private ShareProxyActivity share(String alias, Intent send) {
        // Targeting the alias under this app is how the share names the package it wants.
        send.setAction(Intent.ACTION_SEND).setComponent(new ComponentName(app, alias));
        // setup takes the activity through create, start and resume, so its decision is made
        // before idle.
        ShareProxyActivity activity = Robolectric.buildActivity(ShareProxyActivity.class, send).setup().get();
        idle();
        return activity;
    }

    // the clone's intent that the stub launch carries
    private Intent launchedClone(String cloneActivity) {
        Intent stub = shadowOf(app).getNextStartedActivity();
        // Launches of a clone go through the stub component. The original intent rides in the
        // OldIntent extra.
        assertEquals("com.dralerio.droidplugin.stub.ActivityStub$P0Standard", stub.getComponent().getClassName());
        Intent target = stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        assertEquals(cloneActivity, target.getComponent().getClassName());
        return target;
    }

    @Test
    public void aliasSharesIntoTheClone() throws Exception {
        hostApp("com.facebook.katana", true, "Composer");

        ShareProxyActivity activity = share("magic.share_com.facebook.katana",
                new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));

        // One clone with a single SEND handler is launched straight away: the activity finishes
        // and no dialog is shown.
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("hello", launchedClone("com.facebook.katana.Composer").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void remainListsTheOtherClonesAndLaunchesThePick() throws Exception {
        hostApp("com.example.chat", true, "Send");
        hostApp("com.example.notes", true, "Send");
        // mail is installed but not cloned.
        hostApp("com.example.mail", false, "Send");
        hostApp("com.instagram.android", true, "Share");

        ShareProxyActivity activity = share("magic.share_remain.apps",
                new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            labels.add(((TextView) rows.getView(i, null, dialog.getListView()).findViewById(R.id.app_label)).getText().toString());
        }
        // Only chat and notes appear: mail has no clone, and the cloned instagram package is left
        // out of this list as well.
        assertEquals(List.of("chat", "notes"), labels);

        // Row 1 is notes, so its Send activity is launched with the shared text.
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("hello", launchedClone("com.example.notes.Send").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void severalHandlersOfOnePackageAreOffered() throws Exception {
        // One cloned package with two SEND handlers.
        hostApp("com.tencent.mm", true, "Chat", "Moments");

        share("magic.share_com.tencent.mm", new Intent().setType("text/plain"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title names the app's clone, and the list has one row per handler.
        assertEquals("Share to WeChat clone", shadowOf(dialog).getTitle().toString());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Nothing is launched until a row is picked.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherLaunchesFinishAtOnce() throws Exception {
        // A launch by class name instead of an alias shares nothing and finishes.
        assertTrue(share(ShareProxyActivity.class.getName(), new Intent()).isFinishing());
        // an alias whose app is not there
        assertTrue(share("magic.share_com.tencent.mm", new Intent()).isFinishing());

        assertNull(ShadowDialog.getLatestDialog());
        // Neither launch shows a dialog or starts anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dockerPathsThatDontExistLoseTheirDockerPart() throws Exception {
        hostApp("com.instagram.android", true, "Share");
        // A docker path that exists, next to one that doesn't.
        File real = new File(app.getCacheDir(), "docker/real.png");
        real.getParentFile().mkdirs();
        real.createNewFile();
        Uri gone = Uri.fromFile(new File(app.getCacheDir(), "docker/gone.png"));
        Intent send = new Intent().setType("image/png").putExtra(Intent.EXTRA_STREAM, gone);
        ClipData clip = ClipData.newRawUri(null, gone);
        clip.addItem(new ClipData.Item(Uri.fromFile(real)));
        send.setClipData(clip);

        share("magic.share_com.instagram.android", send);

        Intent target = launchedClone("com.instagram.android.Share");
        // The missing docker path loses its docker folder, both in EXTRA_STREAM and in the clip's
        // first item.
        Uri fixed = Uri.fromFile(new File(app.getCacheDir(), "gone.png"));
        assertEquals(fixed, target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(fixed, target.getClipData().getItemAt(0).getUri());
        // The existing docker file is passed on unchanged.
        assertEquals(Uri.fromFile(real), target.getClipData().getItemAt(1).getUri());
    }
}
