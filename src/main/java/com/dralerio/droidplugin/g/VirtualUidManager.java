package com.dralerio.droidplugin.g;

/**
 * The plugin manager client under the name the bridges and broadcast forwarders use: every call,
 * and the singleton that getInstance returns, are PluginManagerClient's.
 */
public class VirtualUidManager extends PluginManagerClient {

    private VirtualUidManager() {
    }
}
