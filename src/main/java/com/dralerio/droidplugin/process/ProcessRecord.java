package com.dralerio.droidplugin.process;

/**
 * What the manager knows of one plugin process that acquired a record: its pid, the package it
 * runs, the kind of component that started it and the provider it came through.
 */
public class ProcessRecord {
    public final int pid;
    public String packageName;
    public int type;
    public String provider;

    ProcessRecord(int pid, String packageName, int type, String provider) {
        this.pid = pid;
        this.packageName = packageName;
        this.type = type;
        this.provider = provider;
    }
}
