package com.dralerio.droidplugin.env;

import com.dralerio.droidplugin.core.PluginConstants;

public final class PackageEnv {

    /**
     * The package of the plugin app hosted by this process, null in the host.
     */
    public static String getDefaultPackageName() {
        return PluginConstants.PACKAGE_NAME;
    }
}
