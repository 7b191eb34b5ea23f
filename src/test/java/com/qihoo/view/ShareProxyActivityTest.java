package com.qihoo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.g.a_2;
import com.dralerio.droidplugin.g.b;
import com.norbelor.multiaccount.App;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        new FileOutputStream(apk).close();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        for (String name : activities) {
            ComponentName send = new ComponentName(pkg, pkg + "." + name);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        }
        if (clone) {
            final CountDownLatch finished = new CountDownLatch(1);
            b.getInstance().installPackageFromSys(info, new a_2.a_3() {
                @Override
                public void onStarted(String pkg) {
                }

                @Override
                public void onProgress(String pkg, int progress) {
                }

                @Override
                public void onFinished(String pkg, boolean success) {
                    finished.countDown();
                }
            });
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            idle();
        }
    }

    // the share as the system hands it to the alias
    private ShareProxyActivity share(String alias, Intent send) {
        send.setAction(Intent.ACTION_SEND).setComponent(new ComponentName(app, alias));
        ShareProxyActivity activity = Robolectric.buildActivity(ShareProxyActivity.class, send).setup().get();
        idle();
        return activity;
    }

    @Test
    public void remainListsTheOtherClones() throws Exception {
        hostApp("com.example.chat", true, "Send");
        hostApp("com.example.notes", true, "Send");
        hostApp("com.example.mail", false, "Send");
        hostApp("com.instagram.android", true, "Share");

        share("magic.share_remain.apps",
                new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListAdapter rows = dialog.getListView().getAdapter();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            labels.add(((TextView) rows.getView(i, null, dialog.getListView()).findViewById(R.id.app_label)).getText().toString());
        }
        assertEquals(List.of("chat", "notes"), labels);
    }

    @Test
    public void severalHandlersOfOnePackageAreOffered() throws Exception {
        hostApp("com.tencent.mm", true, "Chat", "Moments");

        share("magic.share_com.tencent.mm", new Intent().setType("text/plain"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Share to WeChat clone", shadowOf(dialog).getTitle().toString());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherLaunchesFinishAtOnce() throws Exception {
        assertTrue(share(ShareProxyActivity.class.getName(), new Intent()).isFinishing());
        // an alias whose app is not there
        assertTrue(share("magic.share_com.tencent.mm", new Intent()).isFinishing());

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
