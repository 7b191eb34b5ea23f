/*
 * Checks that PluginEnvironment makes a clone's package context report the host package. After
 * setPackageName, the context's base and op package names are the host's, while its content
 * resolver keeps the clone's name. setOpPackageName rewrites the op package name of the
 * application's base context.
 */
package com.dralerio.whitelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginEnvironmentTest {

    @Test
    public void pluginContextLooksLikeTheHostPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo clone = new PackageInfo();
        clone.packageName = "com.example.clone";
        // The clone must be known to the shadow package manager, or createPackageContext cannot
        // build a context for it.
        shadowOf(app.getPackageManager()).installPackage(clone);
        Context plugin = app.createPackageContext("com.example.clone", 0);

        PluginEnvironment.setPackageName(plugin, "com.example.clone");
        assertEquals("com.norbelor.multiaccount", plugin.getBasePackageName());
        assertEquals("com.norbelor.multiaccount", ReflectionHelpers.getField(plugin, "mOpPackageName"));
        assertEquals("com.example.clone",
                ReflectionHelpers.getField(plugin.getContentResolver(), "mPackageName"));

        PluginEnvironment.setOpPackageName("com.example.clone");
        assertEquals("com.example.clone", ReflectionHelpers.getField(app.getBaseContext(), "mOpPackageName"));
    }
}
